/*
 * A details screen for one conversation thread. It shows the contact's avatar and name, call and
 * edit-contact shortcuts, a silence switch, and a three-column grid of the thread's media. The
 * caller must pass the thread through setThreadMessage before the view is created, and the hosting
 * MainActivity supplies the Realm used for the queries. The Photo and File tabs toggle isPhoto and
 * rebuild the grid from a Realm query on threadId and typeMMS. Tapping a grid cell opens
 * ActivityShowMms with the message id and the thread id. Each time the fragment stops, it calls
 * MainActivity.onBack with 2.
 */
package com.elvelix.apple.os12.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelix.apple.os12.ActivityShowMms;
import com.elvelix.apple.os12.MainActivity;
import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.adapter.AdapterInfoMms;
import com.elvelix.apple.os12.custom.AvatarMessage;
import com.elvelix.apple.os12.item.ItemMessage;
import com.elvelix.apple.os12.item.ItemThreadMessage;
import com.elvelix.apple.os12.item.ThreadHelper;
import com.elvelix.apple.os12.until.Untils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Objects;

public class FragmentInfo extends Fragment implements View.OnClickListener {

    private Realm realm;

    /**
     * Must be set through setThreadMessage before onViewCreated, which reads it at once for the
     * avatar, the name and the silence switch.
     */
    private ItemThreadMessage threadMessage;

    /**
     * True lists messages with typeMMS 1 (Photo tab); false lists typeMMS 2 (File tab). onCreate
     * sets it to true, so the Photo tab always opens first.
     */
    private boolean isPhoto;

    private RecyclerView rv;

    private TextView tvPhoto;
    private TextView tvFile;

    private ImageView imSilent;

    /**
     * The current query result that the adapter shows and that item clicks index into. Each tab
     * switch replaces it.
     */
    private RealmResults<ItemMessage> arr;

    private AdapterInfoMms infoMmsAdapter;

    public void setThreadMessage(ItemThreadMessage threadMessage) {
        this.threadMessage = threadMessage;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Realm comes from the hosting activity, so this fragment must be placed in a
        // MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        if(activity!=null){
            realm = activity.getRealm();
        }
        isPhoto = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Untils.setBackground(getContext(), view);

        view.findViewById(R.id.tv_done).setOnClickListener(this);
        AvatarMessage imInfo = view.findViewById(R.id.im_info);
        imInfo.setImage(threadMessage.getUriPhoto(), threadMessage.getName());

        TextView tvName = view.findViewById(R.id.tv_name_info);
        // Falls back to the phone number when the name is null or empty.
        if (threadMessage.getName() != null && !threadMessage.getName().isEmpty()) {
            tvName.setText(threadMessage.getName());
        } else {
            tvName.setText(threadMessage.getNumber());
        }
        view.findViewById(R.id.im_call).setOnClickListener(this);
        view.findViewById(R.id.ll_contact).setOnClickListener(this);

        tvPhoto = view.findViewById(R.id.tv_photo);
        tvPhoto.setOnClickListener(this);
        tvFile = view.findViewById(R.id.tv_file);
        tvFile.setOnClickListener(this);

        imSilent = view.findViewById(R.id.im_silent);
        imSilent.setOnClickListener(this);
        // Passing false only sets the switch icon from the stored hide flag, without toggling it.
        setSilent(false);
        rv = view.findViewById(R.id.rv);

        // Three columns, scrolling vertically, not reversed.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3,
                GridLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);

        setRV();
    }

    private void setRV() {
        if (isPhoto) {
            tvPhoto.setBackgroundResource(R.drawable.bg_tv_photo_sel);
            tvFile.setBackgroundResource(R.drawable.bg_tv_file_not_sel);
            tvPhoto.setTextColor(Color.WHITE);
            tvFile.setTextColor(getResources().getColor(R.color.color_other));
            // Filters the thread's messages by typeMMS, 1 for the Photo tab and 2 for the File
            // tab. For example, thread 7 on the File tab gets every ItemMessage with threadId 7
            // and typeMMS 2.
            arr = realm.where(ItemMessage.class).equalTo("threadId",
                    threadMessage.getThreadId()).equalTo("typeMMS", 1).findAll();
        } else {
            tvPhoto.setBackgroundResource(R.drawable.bg_tv_photo_not_sel);
            tvFile.setBackgroundResource(R.drawable.bg_tv_file_sel);
            tvFile.setTextColor(Color.WHITE);
            tvPhoto.setTextColor(getResources().getColor(R.color.color_other));
            arr = realm.where(ItemMessage.class).equalTo("threadId",
                    threadMessage.getThreadId()).equalTo("typeMMS", 2).findAll();
        }

        // The old adapter is detached from the list before a new one is built over the new
        // results.
        if (infoMmsAdapter != null) {
            rv.setAdapter(null);
            infoMmsAdapter = null;
        }
        infoMmsAdapter = new AdapterInfoMms(arr, true, new AdapterInfoMms.ItemInfoResult() {
            @Override
            public void onItemClick(int position) {
                // position indexes arr, the same result list this adapter was built from, so a tap
                // maps to the cell that was shown.
                ItemMessage itemMessage = arr.get(position);
                if (itemMessage != null) {
                    Intent intent = new Intent(getContext(), ActivityShowMms.class);
                    intent.putExtra("data", itemMessage.getId());
                    intent.putExtra("data1", itemMessage.getThreadId());
                    startActivity(intent);
                }
            }
        });
        rv.setAdapter(infoMmsAdapter);
    }

    private void setSilent(boolean b) {
        if (b) {
            // With true, the thread's hidden state is flipped through ThreadHelper.hideAndShow
            // first. The icon below is then read back from getHide, so it shows switch_on while
            // the thread is hidden.
            ThreadHelper.hideAndShow(realm, threadMessage);
        }

        if (threadMessage.getHide()) {
            imSilent.setImageResource(R.drawable.switch_on);
        } else {
            imSilent.setImageResource(R.drawable.switch_off);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ((MainActivity) Objects.requireNonNull(getActivity())).onBack(2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_done:
                Objects.requireNonNull(getActivity()).onBackPressed();
                break;

            case R.id.im_call:
                Untils.callNumber(getActivity(), threadMessage.getNumber());
                break;

            case R.id.im_silent:
                setSilent(true);
                break;

            case R.id.ll_contact:
                Untils.contactEdit(getActivity(), threadMessage.getName(), threadMessage.getNumber());
                break;

            case R.id.tv_photo:
                // The grid is rebuilt only when the tab actually changes, so tapping the active
                // tab again does nothing.
                if (!isPhoto) {
                    isPhoto = true;
                    setRV();
                }
                break;

            case R.id.tv_file:
                if (isPhoto) {
                    isPhoto = false;
                    setRV();
                }
                break;
        }
    }
}
