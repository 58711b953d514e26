/*
 * Pager adapter with numberBubble pages, each a FragmentBubble built from its page index.
 */
package com.elvelix.apple.os12.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elvelix.apple.os12.fragment.FragmentBubble;

public class AdapterBubble extends FragmentPagerAdapter {

    private int numberBubble;

    public AdapterBubble(FragmentManager fm, int numberBubble) {
        super(fm);
        this.numberBubble = numberBubble;
    }


    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the FragmentManager does not already hold a
        // fragment for the position.
        return FragmentBubble.newInstance(position);
    }

    @Override
    public int getCount() {
        return numberBubble;
    }
}
