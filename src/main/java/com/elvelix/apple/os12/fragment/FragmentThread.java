/*
 * Shows the list of message threads stored in Realm, newest first, and handles opening, searching,
 * marking read and deleting them. onCreate takes the Realm from MainActivity and builds the
 * date-sorted query that onViewCreated then binds to AdapterThreadMessage, so the query must exist
 * before the view is set up. The adapter reports taps, swipes and swipe open or closed state back
 * through ThreadCallBack, and the header and bottom bar switch between the EDIT, DONE and CANCEL
 * modes through setEdit. Deletions go to the system SMS/MMS provider on a worker thread and are
 * removed from Realm through ThreadHelper on the main thread.
 */
package com.elvelix.apple.os12.fragment;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mymy.AdBanner;
import com.google.android.gms.ads.AdSize;
import com.elvelix.apple.os12.MainActivity;
import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.adapter.AdapterThreadMessage;
import com.elvelix.apple.os12.custom.EdtSearch;
import com.elvelix.apple.os12.dialog.DialogDelete;
import com.elvelix.apple.os12.item.ItemThreadMessage;
import com.elvelix.apple.os12.item.ThreadHelper;
import com.elvelix.apple.os12.until.GetMessage;
import com.elvelix.apple.os12.until.Untils;
import com.omega_r.libs.omegarecyclerview.OmegaRecyclerView;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Objects;

public class FragmentThread extends BaseFragment implements AdapterThreadMessage.ThreadCallBack,
        View.OnClickListener,
        EdtSearch.EDTSearch {
    /**
     * Modes passed to setEdit; each picks tvEdit's label and whether the new and settings icons
     * and the bottom bar are shown.
     */
    private static final int EDIT = 0;
    private static final int DONE = 1;
    private static final int CANCEL = 2;
    private RelativeLayout rlBot;
    private Realm realm;
    private AdapterThreadMessage threadAdapter;
    /**
     * Adapter positions index into this result set, so whenever it is replaced, setRv must rebind
     * the adapter or clicks would read rows from a different list.
     */
    private RealmResults<ItemThreadMessage> arr;
    private OmegaRecyclerView rv;
    private ImageView imNew, imSetting;
    private TextView tvEdit, tvRead, tvDel;
    /**
     * Set by swipeListen; the edit button reads it to decide whether to close an open swipe row
     * instead of toggling selection mode.
     */
    private boolean isSwipeOpen;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there is no activity, realm and arr stay null, and onViewCreated still runs setRv
        // with that null arr.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            realm = mainActivity.getRealm();
        }
        if (realm != null) {
            arr = realm.where(ItemThreadMessage.class)
                    .sort("date", Sort.DESCENDING)
                    .findAll();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_thread, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AdBanner adBanner = (AdBanner) view.findViewById(R.id.view_bn);
        adBanner.addAds(AdSize.SMART_BANNER);

        Untils.setBackground(getContext(), view);

        rlThread = (RelativeLayout) view.findViewById(R.id.rl_thread);

        tvEdit = (TextView) view.findViewById(R.id.tv_edit);
        tvEdit.setOnClickListener(this);
        imNew = (ImageView) view.findViewById(R.id.im_new);
        imNew.setOnClickListener(this);
        imSetting = (ImageView) view.findViewById(R.id.im_setting);
        imSetting.setOnClickListener(this);
        rv = (OmegaRecyclerView) view.findViewById(R.id.rv_thread);
        rv.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL,
                false));
        rv.setNestedScrollingEnabled(false);
        setRv();

        rlBot = (RelativeLayout) view.findViewById(R.id.rl_bot);
        tvRead = (TextView) view.findViewById(R.id.tv_read_all);
        tvDel = (TextView) view.findViewById(R.id.tv_del);
        // Delete starts dimmed and disabled; onItemClick enables it once at least one row is
        // chosen.
        tvDel.setAlpha(0.2f);
        tvDel.setEnabled(false);
        tvDel.setOnClickListener(this);
        tvRead.setOnClickListener(this);

        EdtSearch edtSearch = (EdtSearch) view.findViewById(R.id.edt_search);
        edtSearch.setEdtSearch(this);
    }

    private void setRv() {
        // Runs each time arr is replaced, dropping the old adapter so that only one adapter is
        // bound to the current results.
        if (threadAdapter != null) {
            rv.setAdapter(null);
            threadAdapter = null;
        }
        threadAdapter = new AdapterThreadMessage(arr, true, this);
        rv.setAdapter(threadAdapter);
    }

    @Override
    public void onItemClick(boolean choose, int posChoose) {
        if (choose) {
            threadAdapter.setPosChoose(posChoose);
            if (threadAdapter.getArrChoose().size() != 0) {
                tvRead.setEnabled(false);
                tvDel.setEnabled(true);
                tvRead.setAlpha(0.2f);
                tvDel.setAlpha(1f);
            } else {
                tvDel.setEnabled(false);
                tvRead.setEnabled(true);
                tvDel.setAlpha(0.2f);
                tvRead.setAlpha(1f);
            }
        } else {

            ((MainActivity) Objects.requireNonNull(getActivity()))
                    .showContentMessage(arr.get(posChoose));

            onExit(R.anim.exit_1);
        }
    }

    @Override
    public void onSwipeClick(final boolean swipe, final int pos) {
        // Acts after a 200 ms delay. A true swipe flag hides or shows the row through
        // ThreadHelper; false asks for delete confirmation, but only when Untils.checkDefaultApp
        // passes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipe) {
                    ThreadHelper.hideAndShow(realm, arr.get(pos));
                } else {
                    if (getContext() != null && Untils.checkDefaultApp(getContext())){
                        final DialogDelete dialogDelete = new DialogDelete(getContext(),
                                R.style.AppTheme,
                                new DialogDelete.DialogResult() {
                                    @Override
                                    public void onOk() {
                                        ItemThreadMessage message = arr.get(pos);
                                        if (message != null){
                                            final long idDel = message.getThreadId();
                                            final ContentResolver resolver = getContext().getContentResolver();
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String strUri = "content://mms-sms/conversations/" + idDel;
                                                    Uri uri = Uri.parse(strUri);
                                                    resolver.delete(uri, null, null);
                                                }
                                            }).start();

                                        }
                                        ThreadHelper.delThread(realm, message);
                                    }
                                });
                        dialogDelete.show();
                    }


                }
            }
        }, 200);
    }

    @Override
    public void swipeListen(boolean open) {
        // An open swipe row shows Done in the header; closing it goes back to Edit.
        isSwipeOpen = open;
        if (open) {
            setEdit(DONE);
        } else {
            setEdit(EDIT);
        }
    }

    @Override
    public void searchResult(String s) {
        // An empty query restores the full date-sorted list; otherwise a row matches when name,
        // body or number contains the text, ignoring case, so "ann" matches the name "Joanna".
        // findAllAsync fills its results later, and the adapter is bound to them immediately.
        if (s.isEmpty()) {
            arr = realm.where(ItemThreadMessage.class)
                    .sort("date", Sort.DESCENDING)
                    .findAllAsync();
            setRv();
        } else {
            arr = realm.where(ItemThreadMessage.class)
                    .contains("name", s, Case.INSENSITIVE).or()
                    .contains("body", s, Case.INSENSITIVE).or()
                    .contains("number", s, Case.INSENSITIVE)
                    .sort("date", Sort.DESCENDING)
                    .findAllAsync();

            setRv();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_new:
                ((MainActivity) Objects.requireNonNull(getActivity())).showFragment(new FragmentNew(), true, 2);
                break;
            case R.id.im_setting:
                ((MainActivity) Objects.requireNonNull(getActivity())).showFragment(new FragmentSetting(), true, 3);
                break;
            // With a swipe row open, this closes it and sets DONE; otherwise it toggles selection
            // mode, showing CANCEL with the bottom bar on entry and EDIT on exit.
            case R.id.tv_edit:
                if (isSwipeOpen) {
                    threadAdapter.setCloseSwipe();
                    setEdit(DONE);
                } else {
                    if (threadAdapter.isChoose()) {
                        setEdit(EDIT);
                        threadAdapter.setChoose(false);
                    } else {
                        setEdit(CANCEL);
                        threadAdapter.setChoose(true);
                    }
                }
                break;
            case R.id.tv_del:
                if (getContext() != null && Untils.checkDefaultApp(getContext())) {
                    // The worker loops over its own copy of the chosen ids, independent of later
                    // changes to the adapter's list.
                    final ArrayList<Long> arrDelMessage = new ArrayList<>(threadAdapter.getArrChoose());
                    // Taken here, since the fragment may be gone before the worker ends.
                    final ContentResolver resolver = getContext().getContentResolver();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (long threadId : arrDelMessage) {
                                String strUri = "content://mms-sms/conversations/" + threadId;
                                Uri uri = Uri.parse(strUri);
                                resolver.delete(uri, null, null);
                            }
                        }
                    }).start();
                    // Realm rows are removed on the main thread right away, without waiting for
                    // the provider deletes.
                    ThreadHelper.delThread(realm, arr, threadAdapter.getArrChoose());
                    setEdit(EDIT);
                    threadAdapter.setChoose(false);
                }
                break;
            case R.id.tv_read_all:
                if (getContext() != null && Untils.checkDefaultApp(getContext())) {
                    // Only threads whose read flag is not 1 are marked, both in the provider
                    // through GetMessage and in Realm; the loop walks arr, so during a search only
                    // matching threads are marked.
                    for (ItemThreadMessage thread : arr) {
                        if (thread.getRead() != 1) {
                            GetMessage.readAllThreadMessage(getContext(), thread.getThreadId());
                            ThreadHelper.readThread(realm, thread);
                        }
                    }
                    setEdit(EDIT);
                    threadAdapter.setChoose(false);
                }
                break;
        }
    }

    private void setEdit(int mode) {
        switch (mode) {
            case EDIT:
                tvEdit.setText(getResources().getString(R.string.edit));
                imNew.startAnimation(Untils.anim(imNew, AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in), false));
                imSetting.startAnimation(Untils.anim(imSetting, AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in), false));
                tvEdit.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));

                // The bar slides out only if it is showing, so going back to EDIT from DONE after
                // a swipe does not animate a hidden bar; the alphas are reset so the next CANCEL
                // starts with read-all active and delete dimmed.
                if (rlBot.getVisibility() == View.VISIBLE) {
                    rlBot.startAnimation(Untils.anim(rlBot, AnimationUtils.loadAnimation(getContext(), R.anim.exit_view_bottom), true));
                    tvDel.setAlpha(0.2f);
                    tvRead.setAlpha(1f);
                }
                break;
            case DONE:
                tvEdit.setText(getResources().getString(R.string.done));
                tvEdit.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
                imNew.startAnimation(Untils.anim(imNew, AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out), true));
                imSetting.startAnimation(Untils.anim(imSetting, AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out), true));
                break;
            case CANCEL:
                tvEdit.setText(getResources().getString(R.string.cancel));
                tvEdit.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
                imNew.startAnimation(Untils.anim(imNew, AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out), true));
                imSetting.startAnimation(Untils.anim(imSetting, AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out), true));
                rlBot.startAnimation(Untils.anim(rlBot, AnimationUtils.loadAnimation(getContext(), R.anim.enter_view_bottom), false));
                // On entering selection nothing is chosen yet, so read-all is enabled and delete
                // is disabled.
                tvRead.setEnabled(true);
                tvDel.setEnabled(false);
                break;
        }
    }

    public void setNumberIntent(final String number) {
        // After 200 ms, queries all threads again, ignoring any search filter, newest first, and
        // opens the first whose number PhoneNumberUtils.compare treats as equal, so a number
        // written with or without separators can still match. If none match, FragmentNew opens
        // with the number filled in.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean noMatch = true;
                for (ItemThreadMessage itemThread : realm.where(ItemThreadMessage.class)
                        .sort("date", Sort.DESCENDING).findAll()) {
                    if (PhoneNumberUtils.compare(number, itemThread.getNumber())) {
                        noMatch = false;
                        ((MainActivity) Objects.requireNonNull(getActivity())).showContentMessage(itemThread);
                        onExit(R.anim.exit_1);
                        break;
                    }
                }
                if (noMatch){
                    FragmentNew fragmentNew = new FragmentNew();
                    fragmentNew.setNumber(number);
                    ((MainActivity) Objects.requireNonNull(getActivity())).showFragment(fragmentNew, true, 2);
                }
            }
        }, 200);
    }


    public void setNumberIntent(final long threadId) {
        // Same 200 ms delayed lookup, matching on thread id; if no thread has that id, nothing is
        // opened.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (ItemThreadMessage itemThread : realm.where(ItemThreadMessage.class)
                        .sort("date", Sort.DESCENDING).findAll()) {
                    if (threadId == itemThread.getThreadId()) {
                        ((MainActivity) Objects.requireNonNull(getActivity())).showContentMessage(itemThread);
                        onExit(R.anim.exit_1);
                        break;
                    }

                }

            }
        }, 200);
    }
}
