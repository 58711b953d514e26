/*
 * Shows one conversation thread from a Realm store as a scrolling message list, with a top bar, a
 * compose and media area run by MediaControler, and a banner ad. The owner must call
 * setThreadMessage before the fragment is created, because onCreate, onViewCreated and onDestroy
 * all read the thread. onViewCreated wires the header and the controller, then a delayed task
 * builds the list, restores any saved draft into the compose area and marks the thread read.
 * onDestroy writes unsent text back as a draft, so the two form a round trip. Item taps record a
 * position and view id that the later touch callbacks consume and clear.
 */
package com.elvelix.apple.os12.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.example.mymy.AdBanner;
import com.google.android.gms.ads.AdSize;
import com.elvelix.apple.os12.ActivityShowMms;
import com.elvelix.apple.os12.MainActivity;
import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.adapter.AdapterMessageContent;
import com.elvelix.apple.os12.custom.AvatarMessage;
import com.elvelix.apple.os12.custom.list.MyListMessage;
import com.elvelix.apple.os12.dialog.DialogCopy;
import com.elvelix.apple.os12.item.ItemMessage;
import com.elvelix.apple.os12.item.ItemThreadMessage;
import com.elvelix.apple.os12.item.MessageHelper;
import com.elvelix.apple.os12.item.ThreadHelper;
import com.elvelix.apple.os12.media.MediaControler;
import com.elvelix.apple.os12.until.GetMessage;
import com.elvelix.apple.os12.until.Untils;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Objects;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

public class FragmentMessage extends BaseFragment implements View.OnClickListener, MyListMessage.RecyclerTouchCallBack {

    private Realm realm;
    private MyListMessage lv;
    private AdapterMessageContent messageAdapter;
    private LinearLayout llMore;
    private ImageView imNext;
    private ItemThreadMessage threadMessage;
    private MediaControler mediaTab;

    private RelativeLayout rlTop;
    private Unregistrar unregistrar;

    /**
     * Live Realm query of this thread's messages. It is null until createRv runs, which is why the
     * keyboard, send and touch callbacks check it before use.
     */
    private RealmResults<ItemMessage> arr;

    /**
     * Adapter position of the last tapped item, written by the adapter callback and read by
     * onAction.
     */
    private int pos;
    /**
     * Which part of the tapped item was hit: 1 and 2 select actions in onAction, and 0 means none.
     * It is reset to 0 after each action so an old tap is not replayed by a later gesture.
     */
    private int idView;
    /**
     * Created with the fragment and used only to delay createRv. onDestroy clears every pending
     * message on it.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the keyboard opens, the media tab is told and the list jumps to the newest message
        // so it stays visible above the keyboard. The registration is undone in onDestroy.
        unregistrar = KeyboardVisibilityEvent.registerEventListener(Objects.requireNonNull(getActivity()), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen) {
                    mediaTab.tabEdt();
                    if (lv != null && arr != null) {
                        lv.scrollToPosition(arr.size() - 1);
                    }
                }
            }
        });


        Context context = getContext();
        if (context != null) {
            // Clears the notification posted for this thread. The long thread id is narrowed to
            // int, so only its low 32 bits are used.
            Untils.removeNotification(context, (int) threadMessage.getThreadId());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((AdBanner) view.findViewById(R.id.view_bn)).addAds(AdSize.SMART_BANNER);

        Untils.setBackground(getContext(), view);

        rlThread = view.findViewById(R.id.rl_thread);
        llMore = view.findViewById(R.id.ll_more);
        imNext = view.findViewById(R.id.im_next);

        rlTop = view.findViewById(R.id.rl_tab_message);
        Untils.startAnim(getContext(), rlTop, R.anim.rl_message_show);

        view.findViewById(R.id.im_back).setOnClickListener(this); // click back fragment
        view.findViewById(R.id.ll_info).setOnClickListener(this);// click fragment information
        view.findViewById(R.id.ll_call).setOnClickListener(this);// call

        TextView tvName = view.findViewById(R.id.tv_name); // name screen

        // Shows the contact name when one is set and non-empty. Otherwise it shows the raw number,
        // so a thread with no matching contact still gets a title.
        if (threadMessage.getName() != null && !threadMessage.getName().isEmpty()) {
            tvName.setText(threadMessage.getName());// find contact success -> setData name contact
        } else {
            tvName.setText(threadMessage.getNumber());// not find contact -> setData number
        }

        AvatarMessage avatarMessage = view.findViewById(R.id.im_name);
        avatarMessage.setImage(threadMessage.getUriPhoto(), threadMessage.getName());
        avatarMessage.setOnClickListener(this); // action -> toggle more options

        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // The Realm instance belongs to the activity and is shared with it. The fragment never
            // closes it, and it stays null if there is no activity.
            realm = mainActivity.getRealm();
        }

        lv = view.findViewById(R.id.rv_message);
        lv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        lv.setRecyclerTouchCallBack(FragmentMessage.this);

        // The list is built 500 ms after the view is created. createRv reads rlTop.getHeight(),
        // which is 0 until layout has run. The runnable also runs after this method returns, so
        // mediaTab is assigned by the time createRv uses it. The thread is marked read in Realm
        // and in the system store only after the list exists. onDestroy cancels it if the screen
        // is left first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                createRv();
                ThreadHelper.readThread(realm, threadMessage);
                GetMessage.readAllThreadMessage(getContext(), threadMessage.getThreadId());
            }
        }, 500);

        // Sending scrolls to the newest message. An effect hides the top bar while it plays and
        // shows it again afterwards.
        mediaTab = new MediaControler(FragmentMessage.this, view, new MediaControler.MediaTabResult() { // interface tab Media
            @Override
            public void onSentClick() { // call when click send message
                if (lv != null && arr != null) {
                    lv.scrollToPosition(arr.size() - 1); // scroll to latest message
                }
            }

            @Override
            public void showEffect(boolean hide) {
                if (hide) {
                    rlTop.setVisibility(View.INVISIBLE);
                } else {
                    rlTop.setVisibility(View.VISIBLE);
                }
            }
        });

        // Gives the controller the thread id and number that new messages are sent to.
        mediaTab.setThreadId(threadMessage.getThreadId());
        mediaTab.setArrNum(threadMessage.getNumber());
    }

    private void createRv() {

        // A draft saved by onDestroy is moved into the compose area and then deleted from Realm
        // before the list query runs, so it is restored only once.
        ItemMessage itemMessage = MessageHelper.getMessageDraft(realm, threadMessage.getThreadId());

        if (itemMessage != null) {
            mediaTab.setMessageDraft(itemMessage);
            MessageHelper.delMessage(realm, itemMessage);
        }

        arr = MessageHelper.getAllMessageWithThreadId(realm, threadMessage.getThreadId()); // get arr message with id thread message

        // Passes the top bar's height, measured after layout. An item click stores its position
        // and view id for onAction. An effect press forwards the effect id and touch point to the
        // controller's page view.
        messageAdapter = new AdapterMessageContent(arr, true, rlTop.getHeight(), new AdapterMessageContent.MessageClickResult() {
            @Override
            public void onItemMessageClick(int position, int idView) {
                pos = position;
                FragmentMessage.this.idView = idView;
            } // get position when clicked item
            @Override
            public void onEffectAction(int effect, int x, int y) {
                mediaTab.getPageView().action(effect, x, y); // run action effect, when press button display effect
            }
        });

        lv.setAdapter(messageAdapter); // setData adapter for view

        // Scrolls to the last index; for example, 12 messages scroll to position 11.
        lv.scrollToPosition(arr.size() - 1);// scroll to latest message

        // Fires on every change to the live results, including new, received and deleted messages,
        // and scrolls to the end each time. onDestroy removes it.
        arr.addChangeListener(new OrderedRealmCollectionChangeListener<RealmResults<ItemMessage>>() {
            @Override
            public void onChange(@NonNull RealmResults<ItemMessage> collection, @NonNull OrderedCollectionChangeSet changeSet) {
                lv.scrollToPosition(arr.size() - 1);// messages changed -> scroll to latest message
            }
        });
    }

    /**
     * The type picks the dialog's variant. Delete works only when the app is the default SMS app.
     * It removes the row from the system store first and then from Realm, and the Realm delete
     * also triggers arr's change listener.
     */
    private void showDialogCopy(int type, ItemMessage itemMessage) {
        if (getContext() != null) {
            DialogCopy dialogCopy = new DialogCopy(getContext(), R.style.AppTheme, type, itemMessage, new DialogCopy.CopyResult() {
                @Override
                public void delMessage(ItemMessage itemMessage) {
                    if (Untils.checkDefaultApp(getContext())) {
                        GetMessage.delContentMessage(getContext(), itemMessage.getId()); // delete data for system
                        MessageHelper.delMessage(realm, itemMessage);// delete data from Realm
                    }
                }
            });
            dialogCopy.show();
        }
    }

    public void setThreadMessage(ItemThreadMessage threadMessage) {
        this.threadMessage = threadMessage;
    }

    @Override
    public void onStop() {
        super.onStop();

        ((MainActivity) Objects.requireNonNull(getActivity())).onBack(1);

        Untils.startAnim(getContext(), rlTop, R.anim.rl_message_hide);// hide top bar
    }

    @Override
    public void onClick(View view) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            switch (view.getId()) {
                case R.id.im_back:
                    Untils.closeKeyboard(mainActivity, mediaTab.getEdt());
                    mainActivity.onBackPressed();
                    break;
                case R.id.im_name:
                    // The avatar toggles the options row. If the row is hidden, it fades in and
                    // the arrow rotates down; otherwise onGoneLlMore closes it.
                    if (llMore.getVisibility() == View.GONE) {
                        llMore.setVisibility(View.VISIBLE);
                        Untils.startAnim(getContext(), llMore, android.R.anim.fade_in, false);
                        Untils.startAnim(getContext(), imNext, R.anim.rotate_down, false);
                    } else {
                        onGoneLlMore();
                    }

                    break;
                case R.id.ll_info:
                    // Opening info first closes the options row and the keyboard, then pushes
                    // FragmentInfo for the same thread and plays this screen's exit animation.
                    onGoneLlMore();
                    Untils.closeKeyboard(mainActivity, mediaTab.getEdt());
                    FragmentInfo fragmentInfo = new FragmentInfo();
                    fragmentInfo.setThreadMessage(threadMessage);
                    mainActivity.showFragment(fragmentInfo, true, 1);
                    onExit(R.anim.exit_1);
                    break;
                case R.id.ll_call:
                    onGoneLlMore();
                    Untils.callNumber(getActivity(), threadMessage.getNumber());
                    break;
            }
        }
    }

    @Override
    public void onMove(float x) {
        // Any horizontal swipe over the list closes the options row before the swipe offset is
        // applied.
        onGoneLlMore();
        // messageAdapter stays null until createRv runs, so swipes in the first 500 ms only close
        // the options row, and onUp skips it too.
        if (messageAdapter != null) {
            messageAdapter.setSwipe(x);
        }
    }

    @Override
    public void onUp() {
        if (messageAdapter != null) {
            messageAdapter.onEnd();
        }
    }

    @Override
    public void onActionEnd() {
        idView = 0;
    }

    @Override
    public void onAction(boolean isOpen, boolean showDialog) {
        // The size check skips a position that no longer exists, for example when pos is 5 but a
        // deletion has left 5 messages.
        if (arr != null && arr.size() > pos) {
            ItemMessage itemMessage = arr.get(pos);
            if (itemMessage != null) {
                switch (idView) {
                    // Id 1 opens ActivityShowMms with the message id and thread id when the
                    // gesture opens the item. A dialog request shows the copy dialog with the
                    // message's MMS type.
                    case 1:
                        if (isOpen) {
                            Intent intent = new Intent(getContext(), ActivityShowMms.class);
                            intent.putExtra("data", itemMessage.getId());
                            intent.putExtra("data1", itemMessage.getThreadId());
                            startActivity(intent);
                        }
                        if (showDialog) {
                            showDialogCopy(itemMessage.getTypeMMS(), itemMessage);
                        }
                        break;
                    // Id 2 never opens a screen; it only shows the copy dialog, with type 0. Any
                    // other id does nothing.
                    case 2:
                        if (showDialog) {
                            showDialogCopy(0, itemMessage);
                        }
                        break;
                }
            }
        }
        idView = 0; //reset ID view
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 expects a Bitmap in the "data" extra and shows a short error toast when
        // the extras are missing. Request code 1 loads the returned content URI as a bitmap
        // instead.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                if (data.getExtras() != null) {
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");// get image bitmap
                    mediaTab.setImageResult(bitmap);// return image
                } else {
                    Toast.makeText(getContext(), "error", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 1) {
                if (data != null && getContext() != null) {
                    // submit() starts the load without a view target, so the image reaches the
                    // media tab only through onResourceReady. On a failed load nothing is passed
                    // on.
                    Glide.with(getContext())
                            .asBitmap()
                            .load(data.getData())
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    mediaTab.setImageResult(resource);// return image
                                    return false;
                                }
                            }).submit();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked. Code 1 opens the recorder, code 2 opens the
        // media tab, and any other code takes a picture. A denial does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 1:
                    mediaTab.showDialogRecorder();
                    break;
                case 2:
                    mediaTab.showTabMedia();
                    break;
                default:
                    Untils.takePic(FragmentMessage.this);
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Text still in the compose box is saved as a new Realm message for this thread with the
        // draft type. createRv reads that draft back and removes it when the thread is opened
        // again.
        String st = mediaTab.getEdt().getText().toString();
        if (!st.isEmpty()) {
            // keep unsent text as a draft message (type 3)
            ItemMessage itemMessage = new ItemMessage();
            itemMessage.setBody(st);
            itemMessage.setThreadId(threadMessage.getThreadId());
            itemMessage.setType(Telephony.Sms.MESSAGE_TYPE_DRAFT);
            MessageHelper.putMessage(realm, itemMessage);
        }
        // Cleanup runs before super.onDestroy. It stops keyboard events, cancels a createRv that
        // has not run yet, and detaches the list listener so Realm changes no longer reach the
        // list.
        unregistrar.unregister();
        handler.removeCallbacksAndMessages(null);
        if (arr != null) {
            arr.removeAllChangeListeners();
        }
        super.onDestroy();
    }

    /**
     * Closes the options row only when it is visible, fading it out and rotating the arrow back.
     * Calling it when the row is already hidden has no effect, so swipes and button handlers can
     * call it freely.
     */
    private void onGoneLlMore() {
        if (llMore.getVisibility() == View.VISIBLE) {
            Untils.startAnim(getContext(), llMore, android.R.anim.fade_out, true);
            Untils.startAnim(getContext(), imNext, R.anim.rotate_right, false);
        }
    }
}
