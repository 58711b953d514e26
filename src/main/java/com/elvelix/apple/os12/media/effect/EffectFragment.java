/*
 * A Fragment that only inflates fragment_effect. It passes attachToRoot false so that the fragment
 * manager, not the inflater, adds the view to the container.
 */
package com.elvelix.apple.os12.media.effect;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvelix.apple.os12.R;

public class EffectFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_effect,container,false);
    }


}
