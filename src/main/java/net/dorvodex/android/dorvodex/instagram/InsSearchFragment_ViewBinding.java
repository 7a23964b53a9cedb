/*
 * Binds the views of InsSearchFragment from its inflated layout. The constructor looks up each
 * required view by id, stores it in the fragment's fields and routes clicks on the commit button
 * to the fragment's onClick. unbind reverses this by nulling the fields and detaching the
 * listener, and it may run only once per binding.
 */
package net.dorvodex.android.dorvodex.instagram;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.base.BaseFragment_ViewBinding;

public class InsSearchFragment_ViewBinding extends BaseFragment_ViewBinding
{
    private InsSearchFragment target;

    /**
     * Holds the commit button so that unbind can remove the click listener set on it.
     */
    private View view2131296582;

    @UiThread
    public InsSearchFragment_ViewBinding(final InsSearchFragment target, View source)
    {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type, so a layout mismatch fails at bind time rather than later.
        target.mInsSearchToolbar = Utils.findRequiredViewAsType(source, R.id.ins_search_toolbar, "field 'mInsSearchToolbar'", Toolbar.class);
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.et_ins_input, "field 'mEditText'", EditText.class);
        target.mInsSearchLl = Utils.findRequiredViewAsType(source, R.id.ins_search_ll, "field 'mInsSearchLl'", LinearLayout.class);
        target.mInsSearchRl = Utils.findRequiredViewAsType(source, R.id.ins_search_rl, "field 'mInsSearchRl'", RecyclerView.class);
        target.mLlShowNoData = Utils.findRequiredViewAsType(source, R.id.ll_show_no_data, "field 'mLlShowNoData'", LinearLayout.class);
        view2131296582 = Utils.findRequiredView(source, R.id.ins_search_bt_commit, "method 'onClick'");
        // DebouncingOnClickListener ignores a click that comes right after another one, so a
        // double tap opens the browser once.
        view2131296582.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind()
    {
        InsSearchFragment target = this.target;
        // A second unbind finds target already null and throws IllegalStateException.
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mInsSearchToolbar = null;
        target.mEditText = null;
        target.mInsSearchLl = null;
        target.mInsSearchRl = null;
        target.mLlShowNoData = null;

        view2131296582.setOnClickListener(null);
        view2131296582 = null;

        // The superclass unbind runs last and clears the bindings owned by
        // BaseFragment_ViewBinding.
        super.unbind();
    }
}
