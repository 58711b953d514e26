/*
 * A preview page showing one sent and one received sample message in one of four bubble styles,
 * chosen by the position argument. newInstance stores the position in the arguments bundle so it
 * survives recreation. onCreate reads the position back and builds a broadcast receiver. While the
 * fragment is resumed, that receiver listens for the action_update_bubble broadcast and recolours
 * either preview's text from the color_me and color_you extras.
 */
package com.elvelix.apple.os12.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.custom.list.MeMessage;
import com.elvelix.apple.os12.custom.list.YouMessage;
import com.elvelix.apple.os12.item.ItemMessage;

import java.util.ArrayList;

public class FragmentBubble extends Fragment {
    /**
     * This key is shared by newInstance, which writes the value, and onCreate, which reads it.
     */
    private static final String ARG_POSITION = "position";

    private int position;

    private MeMessage meView;
    private YouMessage youView;

    public static FragmentBubble newInstance(int position) {
        FragmentBubble fragment = new FragmentBubble();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, position stays 0, so the first bubble style is shown.
            position = getArguments().getInt(ARG_POSITION);
        }

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    int colorMe = intent.getIntExtra("color_me", 0);
                    // 0 is the default for a missing extra, so each side is recoloured only when
                    // its own extra is present and non-zero; a colour value of 0 is ignored too.
                    if (colorMe != 0) {
                        meView.setTextColor(colorMe);
                    }
                    int colorYou = intent.getIntExtra("color_you", 0);
                    if (colorYou != 0) {
                        youView.setTextColor(colorYou);
                    }
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bubble, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        meView = view.findViewById(R.id.me_view);
        youView = view.findViewById(R.id.you_view);

        ItemMessage meItem = new ItemMessage();
        meItem.setBody("I Love You too");
        // The sample types match each view's side: sent for the Me view and inbox for the You
        // view. Each view is given an empty list as its second argument.
        meItem.setType(Telephony.Sms.MESSAGE_TYPE_SENT);
        meView.setItemMessage(meItem, new ArrayList<>());

        ItemMessage youItem = new ItemMessage();
        youItem.setBody("I Love You");
        youItem.setType(Telephony.Sms.MESSAGE_TYPE_INBOX);
        youView.setItemMessage(youItem, new ArrayList<>());

        // Positions outside 0 to 3 match no case, and both views keep whatever bubble they started
        // with.
        switch (position) {
            case 0:
                meView.setBubble(R.drawable.bubble_me_1);
                youView.setBubble(R.drawable.bubble_you_1);
                break;

            case 1:
                meView.setBubble(R.drawable.bubble_me_2);
                youView.setBubble(R.drawable.bubble_you_2);
                break;

            case 2:
                meView.setBubble(R.drawable.bubble_me_3);
                youView.setBubble(R.drawable.bubble_you_3);
                break;

            case 3:
                meView.setBubble(R.drawable.bubble_me_4);
                youView.setBubble(R.drawable.bubble_you_4);
                break;
        }
    }

    /**
     * Built in onCreate, so it already exists when onResume first registers it.
     */
    private BroadcastReceiver receiver;

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            // Registered in onResume and unregistered in onPause, so colour updates reach the
            // previews only while the page is in the foreground. Each registration is paired with
            // exactly one unregistration.
            getContext().registerReceiver(receiver, new IntentFilter("action_update_bubble"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getContext() != null) {
            getContext().unregisterReceiver(receiver);
        }
    }
}
