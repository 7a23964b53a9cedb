/*
 * Binds the toolbar, tab layout, pager, search icon and container of InstagramFragment from its
 * layout in the constructor, and unbind clears them again. The search icon is looked up once and
 * serves both as the mInsSearch field and as the view whose debounced clicks call the fragment's
 * onClick.
 */
package net.dorvodex.android.dorvodex.instagram;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cc.calmenix.android_firewall.R;

import net.dorvodex.android.dorvodex.base.BaseFragment_ViewBinding;

public class InstagramFragment_ViewBinding extends BaseFragment_ViewBinding
{
    private InstagramFragment target;

    /**
     * Kept only so that unbind can remove the search icon's click listener.
     */
    private View view2131296581;

    @UiThread
    public InstagramFragment_ViewBinding(final InstagramFragment target, View source)
    {
        super(target, source);

        this.target = target;

        View view;
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.ins_toolbar, "field 'mToolbar'", Toolbar.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.ins_tab_layout, "field 'mTabLayout'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.ins_view_pager, "field 'mViewPager'", ViewPager.class);
        // One lookup serves both the field and the click binding; castView then checks that the
        // view is an ImageView and throws otherwise.
        view = Utils.findRequiredView(source, R.id.ins_search, "field 'mInsSearch' and method 'onClick'");
        target.mInsSearch = Utils.castView(view, R.id.ins_search, "field 'mInsSearch'", ImageView.class);
        view2131296581 = view;
        // Debouncing stops a quick double tap from starting InsSearchActivity twice.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onClick(p0);
            }
        });
        target.mInsGroupLl = Utils.findRequiredViewAsType(source, R.id.ins_group_ll, "field 'mInsGroupLl'", LinearLayout.class);
    }

    @Override
    public void unbind()
    {
        InstagramFragment target = this.target;
        // Calling unbind twice throws, because the first call has already nulled target.
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mToolbar = null;
        target.mTabLayout = null;
        target.mViewPager = null;
        target.mInsSearch = null;
        target.mInsGroupLl = null;

        // The listener is removed before the view reference is dropped, so the view no longer
        // calls back into the fragment.
        view2131296581.setOnClickListener(null);
        view2131296581 = null;

        super.unbind();
    }
}
