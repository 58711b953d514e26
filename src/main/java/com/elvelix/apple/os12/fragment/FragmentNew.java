/*
 * Screen for composing a new message. Device contacts are read on a worker thread, and a Handler
 * message with what == 1 then builds the contact adapter on the main thread and applies any preset
 * number to the recipient field. EdtContact reports back through three callbacks: typed text
 * filters the contacts, a matched number loads that conversation from Realm into the message list,
 * and the final numbers go to the MediaControler. Touch callbacks from the message list drive
 * swipe and click actions on the shown messages, using the position and view id that the message
 * adapter records. Activity results feed camera, gallery and contact-picker output back into the
 * media tab or the recipient field.
 */
package com.elvelix.apple.os12.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvelix.apple.os12.ActivityContact;
import com.elvelix.apple.os12.ActivityShowMms;
import com.elvelix.apple.os12.MainActivity;
import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.adapter.AdapterContact;
import com.elvelix.apple.os12.adapter.AdapterMessageContent;
import com.elvelix.apple.os12.custom.EdtContact;
import com.elvelix.apple.os12.custom.list.MyListMessage;
import com.elvelix.apple.os12.dialog.DialogCopy;
import com.elvelix.apple.os12.item.ItemContact;
import com.elvelix.apple.os12.item.ItemMessage;
import com.elvelix.apple.os12.item.ItemThreadMessage;
import com.elvelix.apple.os12.item.MessageHelper;
import com.elvelix.apple.os12.media.MediaControler;
import com.elvelix.apple.os12.until.GetMessage;
import com.elvelix.apple.os12.until.Untils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

public class FragmentNew extends Fragment implements View.OnClickListener, EdtContact.EdtContactResult, MyListMessage.RecyclerTouchCallBack {
    private View vTitle, vContact;
    private EdtContact edtContact;
    private AdapterContact contactAdapter;
    private AdapterMessageContent messageAdapter;
    private RecyclerView rvContact;
    private MyListMessage rvMessage;
    private ArrayList<ItemContact> arrContact;
    private Unregistrar unregistrar;
    private Handler handler;
    private MediaControler mediaTab;
    /**
     * Messages of the conversation currently shown. Its size is used to scroll to the newest item
     * and to bound pos in onAction.
     */
    private RealmResults<ItemMessage> arrMessage;
    /**
     * Every Realm thread, queried on the first onShowMessage and reused on later calls.
     */
    private RealmResults<ItemThreadMessage> threadMessages;
    private Realm realm;
    /**
     * Preset recipient, set through setNumber. It is read only in handleMessage, so it must be set
     * before the contact load finishes to have any effect.
     */
    private String number;
    /**
     * View id and adapter position of the last clicked message, as recorded by the adapter
     * callback. An idView of 1 or 2 picks the branch in onAction, and 0 means no pending action.
     */
    private int idView, pos;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Realm instance comes from the host MainActivity. This fragment queries it and passes
        // it to MessageHelper.
        MainActivity activity = ((MainActivity) getActivity());
        if (activity != null) {
            realm = activity.getRealm();
        }

        arrContact = new ArrayList<>();
        // The Handler is created on the main thread in onCreate, so handleMessage runs where views
        // and adapters may be touched. The loader thread started in onViewCreated posts what == 1
        // to it once arrContact is filled.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // contacts have been loaded in the background
                if (message.what == 1) {
                    contactAdapter = new AdapterContact(arrContact, new AdapterContact.ContactResult() {
                        @Override
                        public void onItemContactClick(int pos) {
                            edtContact.setTextContact(arrContact.get(pos));
                        }
                    });
                    rvContact.setAdapter(contactAdapter);
                    // For a preset number, the first contact that PhoneNumberUtils.compare treats
                    // as equal is used. If no contact matches, the raw number is put in as text.
                    // In both cases focus moves to the message input.
                    if (number != null && !number.isEmpty()) {
                        for (ItemContact contact : arrContact) {
                            if (PhoneNumberUtils.compare(contact.getNumber(), number)) {
                                edtContact.setTextContact(contact);
                                mediaTab.getEdt().requestFocus();
                                // Returning here skips the raw-number fallback below.
                                return true;
                            }
                        }
                        edtContact.setTextContact(number);
                        mediaTab.getEdt().requestFocus();
                    }
                }
                return true;
            }
        });
        // Registered against the activity here and unregistered in onDestroy. When the keyboard
        // opens, the media tab switches to text entry and a visible conversation is scrolled to
        // its last message, so the keyboard does not cover the newest item.
        unregistrar = KeyboardVisibilityEvent.registerEventListener(Objects.requireNonNull(getActivity()), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen) {
                    mediaTab.tabEdt();
                    if (rvMessage != null && arrMessage != null && rvMessage.getVisibility() == View.VISIBLE) {
                        rvMessage.scrollToPosition(arrMessage.size() - 1);
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Untils.setBackground(getContext(), view);
        vTitle = view.findViewById(R.id.rl_title);
        vContact = view.findViewById(R.id.ll_contact);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.rl_title).setOnClickListener(this);
        view.findViewById(R.id.ll_contact).setOnClickListener(this);

        View imAddContact = view.findViewById(R.id.im_add_contact);
        imAddContact.setOnClickListener(this);

        // The message list starts hidden. EdtContact receives it through setRv below, together
        // with the contact list and the add button.
        rvMessage = view.findViewById(R.id.rv_message);
        rvMessage.setVisibility(View.GONE);
        rvMessage.setRecyclerTouchCallBack(this);
        rvMessage.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        rvContact = view.findViewById(R.id.rv_contact);
        rvContact.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // arrContact is filled off the UI thread. The main thread only reads it after message 1
        // arrives, because the adapter is built in handleMessage.
        new Thread(new Runnable() {
            @Override
            public void run() {
                arrContact.addAll(Untils.getAllContact(getContext()));
                handler.sendEmptyMessage(1);
            }
        }).start();

        edtContact = view.findViewById(R.id.edt_contact);
        edtContact.requestFocus();
        edtContact.setRv(rvMessage, rvContact, imAddContact);
        edtContact.setEdtContactResult(this);

        // After a send, onSentClick scrolls a visible conversation to its newest message and
        // otherwise leaves the screen. showEffect hides the title and contact rows while an effect
        // plays and restores them when it ends.
        mediaTab = new MediaControler(this, view, new MediaControler.MediaTabResult() {
            @Override
            public void onSentClick() {
                if (rvMessage != null && arrMessage != null && rvMessage.getVisibility() == View.VISIBLE) {
                    rvMessage.scrollToPosition(arrMessage.size() - 1);
                } else {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.onBackPressed();
                    }
                }
            }

            @Override
            public void showEffect(boolean showEffect) {
                if (showEffect) {
                    vContact.setVisibility(View.INVISIBLE);
                    vTitle.setVisibility(View.INVISIBLE);
                } else {
                    vContact.setVisibility(View.VISIBLE);
                    vTitle.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            Activity activity = getActivity();
            if (activity != null) {
                // The keyboard is closed before the back press, so it does not stay open over the
                // previous screen.
                Untils.closeKeyboard(activity, edtContact);
                activity.onBackPressed();
            }
        } else if (id == R.id.im_add_contact) {
            // Request code 3 is answered in onActivityResult with the picked contact as JSON.
            startActivityForResult(new Intent(getContext(), ActivityContact.class), 3);
        }
    }

    @Override
    public void textFilter(String content) {
        // The adapter is the one built in handleMessage once contacts have loaded; until then there
        // is nothing to filter.
        if (contactAdapter != null) {
            contactAdapter.filter(content);
        }
    }

    /**
     * Any previous adapter is dropped first, so an unmatched number leaves the list empty rather
     * than showing the last conversation. The first thread whose number matches is then shown, if
     * it has messages.
     */
    @Override
    public void onShowMessage(String number) {
        if (messageAdapter != null) {
            messageAdapter = null;
            rvMessage.setAdapter(null);
        }

        if (threadMessages == null) {
            threadMessages = realm.where(ItemThreadMessage.class).findAll();
        }

        for (ItemThreadMessage threadMessage : threadMessages) {
            if (PhoneNumberUtils.compare(threadMessage.getNumber(), number)) {
                arrMessage = MessageHelper.getAllMessageWithThreadId(realm, threadMessage.getThreadId());

                if (arrMessage != null && arrMessage.size() > 0) {
                    // The header height is passed to the adapter. For example, a 120 px title and
                    // a 90 px contact row give 210.
                    int height = vTitle.getHeight() + vContact.getHeight();
                    messageAdapter = new AdapterMessageContent(arrMessage, true, height, new AdapterMessageContent.MessageClickResult() {
                        @Override
                        public void onItemMessageClick(int pos, int id) {
                            FragmentNew.this.pos = pos;
                            idView = id;
                        }

                        @Override
                        public void onEffectAction(int effect, int x, int y) {
                            mediaTab.getPageView().action(effect, x, y);
                        }
                    });

                    rvMessage.setAdapter(messageAdapter);
                    rvMessage.scrollToPosition(arrMessage.size() - 1);
                }
                // The search stops at the first matching thread, even when that thread has no
                // messages.
                break;
            }
        }
    }

    @Override
    public void onDone(ArrayList<String> arrNum) {
        // The final recipient numbers from EdtContact are handed to the media tab.
        mediaTab.setArrNum(arrNum);
    }

    /**
     * Request code 2 carries a camera thumbnail Bitmap in the "data" extra. Code 1 carries a
     * picked image URI, which Glide decodes. Code 3 carries an ItemContact serialized as JSON in
     * the "data" extra. Results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                if (data != null && data.getExtras() != null) {
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    mediaTab.setImageResult(bitmap);
                } else {
                    Toast.makeText(getContext(), "error", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 1) {
                if (data != null && getContext() != null) {
                    // submit() loads without a view target, and the bitmap arrives in
                    // onResourceReady. Returning false keeps Glide's default handling, and a
                    // failed load does nothing here.
                    Glide.with(getContext()).asBitmap().load(data.getData()).listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            mediaTab.setImageResult(resource);
                            return false;
                        }
                    }).submit();
                }
            } else if (requestCode == 3) {
                if (data != null) {
                    String result = data.getStringExtra("data");
                    if (!result.isEmpty()) {
                        // The TypeToken gives Gson the concrete ItemContact type to build from the
                        // JSON.
                        Type type = new TypeToken<ItemContact>() {
                        }.getType();
                        ItemContact contact = new Gson().fromJson(result, type);
                        edtContact.setTextContact(contact);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removes the keyboard listener added in onCreate, so it no longer calls into this
        // fragment after destruction.
        unregistrar.unregister();
        super.onDestroy();
    }

    @Override
    public void onMove(float x) {
        // The swipe offset is forwarded to the adapter while a message is dragged. onUp then lets
        // the adapter finish the gesture.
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

    /**
     * Acts on the message at pos, and the size check keeps a stale pos from indexing past the
     * list. With idView 1, isOk opens ActivityShowMms with the message id and thread id, and
     * showDialog opens the copy dialog typed by getTypeMMS. With idView 2, only the copy dialog
     * with type 0 can open. idView is reset afterwards, so each action needs a fresh click.
     */
    @Override
    public void onAction(boolean isOk, boolean showDialog) {
        if (arrMessage != null && arrMessage.size() > pos) {
            ItemMessage itemMessage = arrMessage.get(pos);
            if (itemMessage != null) {
                switch (idView) {
                    case 1:
                        if (isOk) {
                            Intent intent = new Intent(getContext(), ActivityShowMms.class);
                            intent.putExtra("data", itemMessage.getId());
                            intent.putExtra("data1", itemMessage.getThreadId());
                            startActivity(intent);
                        }
                        if (showDialog) {
                            showDialogCopy(itemMessage.getTypeMMS(), itemMessage);
                        }
                        break;
                    case 2:
                        if (showDialog) {
                            showDialogCopy(0, itemMessage);
                        }
                        break;
                }
            }
        }
        idView = 0;
    }


    @Override
    public void onActionEnd() {
        // Ends the gesture without acting and clears the recorded view id.
        idView = 0;
    }

    /**
     * A delete from the dialog goes ahead only when Untils.checkDefaultApp passes. The message is
     * then removed from the device store through GetMessage and from Realm through MessageHelper.
     */
    private void showDialogCopy(int type, ItemMessage message) {
        if (getContext() != null) {
            new DialogCopy(getContext(), R.style.AppTheme, type, message, new DialogCopy.CopyResult() {
                @Override
                public void delMessage(ItemMessage item) {
                    if (Untils.checkDefaultApp(getContext())) {
                        GetMessage.delContentMessage(getContext(), item.getId());
                        MessageHelper.delMessage(realm, item);
                    }
                }
            }).show();
        }

    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 1) {
                mediaTab.showDialogRecorder();
            } else if (requestCode == 2) {
                mediaTab.showTabMedia();
            } else {
                Untils.takePic(FragmentNew.this);
            }
        }
    }

}
