/*
 * Builds Home's two pages on demand for a ViewPager. The state adapter may destroy a page and
 * later ask for it again, so each call returns a fresh fragment rather than a kept one.
 */
package com.pelveno.reader.pdfviewer.imagetoword.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelveno.reader.pdfviewer.imagetoword.fragments.ConversionsFragment;
import com.pelveno.reader.pdfviewer.imagetoword.fragments.ImagesFragment;

/**
 * Home's pages: 0 is the Conversions list, 1 the Images grid.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {
    private final int numOfTabs;

    public PagerAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.numOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Only position 0 gets the Conversions list; every other position gets a new
        // ImagesFragment.
        if (position == 0) {
            return new ConversionsFragment();
        }
        return new ImagesFragment();
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }
}
