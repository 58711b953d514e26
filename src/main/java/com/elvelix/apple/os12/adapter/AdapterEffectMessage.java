/*
 * Pager adapter with a fixed six pages, each a fresh EffectFragment built without arguments, so
 * the page position does not change the fragment created.
 */
package com.elvelix.apple.os12.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elvelix.apple.os12.media.effect.EffectFragment;

public class AdapterEffectMessage extends FragmentPagerAdapter {


    public AdapterEffectMessage(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return new EffectFragment();
    }

    @Override
    public int getCount() {
        return 6;
    }

}
