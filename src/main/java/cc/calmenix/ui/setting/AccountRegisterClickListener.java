/*
 * Click handler for the account panel's login-or-register button. It opens GroupManagerActivity
 * with the panel's application context and ignores the clicked view.
 */
package cc.calmenix.ui.setting;

import android.view.View;

import cc.calmenix.ui.group.GroupManagerActivity;

final class AccountRegisterClickListener implements View.OnClickListener
{
    private AccountView accountView;

    AccountRegisterClickListener(final AccountView accountView)
    {
        this.accountView = accountView;
    }

    @Override public final void onClick(final View view)
    {
        GroupManagerActivity.start(accountView.context);
    }
}
