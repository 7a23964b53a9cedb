package net.dorvodex.android.dorvodex.instagram.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import net.dorvodex.android.dorvodex.instagram.FragmentFactory;

/**
 * One page per tab title; the page fragments come from FragmentFactory (MM, WH, XQ).
 */
public class InsViewPagerAdapter extends FragmentPagerAdapter {

    private String[] mTitles;

    public InsViewPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return FragmentFactory.createFragment(position);
    }

    @Override
    public int getCount() {
        return mTitles == null ? 0 : mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
