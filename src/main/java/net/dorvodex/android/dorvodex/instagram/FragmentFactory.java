/*
 * Maps a tab index to a fresh fragment. Index 0 builds MMFragment, 1 builds WHFragment and 2
 * builds XQFragment, while any other index, negative ones included, falls through to the default
 * and returns null.
 */
package net.dorvodex.android.dorvodex.instagram;

import android.support.v4.app.Fragment;

/**
 * Instagram模块中fragment工厂类
 */
public class FragmentFactory
{
    /**
     * 按tab位置生成对应的fragment，位置无效时返回null
     */
    public static Fragment createFragment(int position)
    {
        Fragment fragment = null;

        switch (position)
        {
            case 0:
                fragment = new MMFragment();
                break;
            case 1:
                fragment = new WHFragment();
                break;
            case 2:
                fragment = new XQFragment();
                break;
            default:
                break;
        }
        return fragment;
    }
}
