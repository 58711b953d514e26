/*
 * A base fragment that animates rlThread in or out through Untils.startAnim. rlThread is
 * package-private and never assigned here, so subclasses must set it before onEnter or onExit is
 * called.
 */
package com.elvelix.apple.os12.fragment;

import android.support.v4.app.Fragment;
import android.widget.RelativeLayout;

import com.elvelix.apple.os12.until.Untils;

public class BaseFragment extends Fragment {

    RelativeLayout rlThread;

    public void onExit(int type) {
        Untils.startAnim(getContext(), rlThread, type, true);
    }

    public void onEnter(int type) {
        Untils.startAnim(getContext(), rlThread, type, false);
    }
}
