/*
 * Immutable holder that pairs a tab's title, its fragment and the int ico. The pager adapter reads
 * it to build each page and tab label.
 */
package com.zenlato.adapter;

import android.support.v4.app.Fragment;

public class TabPagerItem {

    private final CharSequence mTitle;
    private final Fragment mFragment;
    private final int ico;

    public TabPagerItem(CharSequence title, Fragment fragment, int ico) {
        mTitle    = title;
        mFragment = fragment;
        this.ico  = ico;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public int getIco() {
        return ico;
    }
}
