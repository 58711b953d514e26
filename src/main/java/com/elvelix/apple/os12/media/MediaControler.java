/*
 * Controls a chat composer's bottom bar: the text field, send button, camera and store icons, an
 * attachment preview, a tab area made of one RecyclerView and a ViewPager, and the effect panel.
 * The camera and store icons move a status field between 0 (no tab), 1 (image grid) and 2 (store
 * strip), swapping the adapter and layout manager of the shared RecyclerView. Store entries open
 * paint, emoji or contact pages in the pager, whose results land in the preview or the text field.
 * Sending runs on a background thread that sends one message per number in arrNum through the
 * send_message Transaction and posts codes to a Handler that clears the input, reports a missing
 * data connection or notifies the host. A long press on send opens the effect panel, and its
 * result is sent with the effect string appended to the typed text.
 */
package com.elvelix.apple.os12.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.adapter.AdapterImage;
import com.elvelix.apple.os12.adapter.AdapterMedia;
import com.elvelix.apple.os12.adapter.AdapterMediaTab;
import com.elvelix.apple.os12.custom.ImageSend;
import com.elvelix.apple.os12.custom.effect.Page;
import com.elvelix.apple.os12.dialog.DialogRecorder;
import com.elvelix.apple.os12.fragment.media.FragmentContact;
import com.elvelix.apple.os12.fragment.media.FragmentEmoji;
import com.elvelix.apple.os12.fragment.media.FragmentPaint;
import com.elvelix.apple.os12.item.ItemMessage;
import com.elvelix.apple.os12.item.ItemStore;
import com.elvelix.apple.os12.until.ImageAndSound;
import com.elvelix.apple.os12.until.LoadImageFromGallery;
import com.elvelix.apple.os12.until.Settings;
import com.elvelix.apple.os12.until.Untils;
import com.klinker.android.send_message.ApnUtils;
import com.klinker.android.send_message.Transaction;

import java.util.ArrayList;
import java.util.Objects;

public class MediaControler implements View.OnClickListener, ImageSend.ImageSentCallback, FragmentContact.ContactResult,
        FragmentPaint.PaintResult, View.OnLongClickListener, FragmentEmoji.EmojiResult {
    private ArrayList<ItemStore> arrStore;
    private ArrayList<String> arrImage;
    private ArrayList<String> arrNum;
    private Fragment fragment;
    private RecyclerView rv;
    private EditText edt;
    private ImageView imSent, imCamera, imMedia;
    private Context context;
    private MediaTabResult mediaTabResult;
    private AdapterImage imageAdapter;
    private AdapterMediaTab storeAdapter;
    /**
     * status is 0 for no tab, 1 for the image grid and 2 for the store strip; showTabMedia skips
     * work when the requested tab is already shown. idMedia holds the id of the last tapped icon,
     * because showTabMedia reads it instead of taking a view.
     */
    private int status, idMedia;
    private ImageSend imageSend;
    private ViewPager vp;
    private Settings settings;
    /**
     * -1 means unset; sentMessage turns it into 0 before sending, so 0 is used unless setThreadId
     * supplied a value.
     */
    private long threadId = -1;
    private EffectClass effectClass;

    private Handler handler;

    @SuppressLint("ClickableViewAccessibility")
    public MediaControler(Fragment frm, View v, MediaTabResult mediaTab) {
        fragment = frm;
        // Stored once; later calls use this value, and the sending thread checks it for null
        // before doing anything.
        context = frm.getContext();
        mediaTabResult = mediaTab;

        status = 0;

        v.findViewById(R.id.ll_touch).setOnClickListener(this);
        imSent = v.findViewById(R.id.im_sent);
        imSent.setOnLongClickListener(this);
        imCamera = v.findViewById(R.id.im_camera);
        imMedia = v.findViewById(R.id.im_store);

        imageSend = v.findViewById(R.id.im_image_sent);
        imageSend.setImageSentCallback(this);

        edt = v.findViewById(R.id.edt_chat);
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // As in imageSentCallback, a shown attachment keeps the filled icon.
                if (s.toString().isEmpty() && imageSend.getVisibility() != View.VISIBLE) imSent.setImageResource(R.drawable.ic_sent_void);
                else imSent.setImageResource(R.drawable.ic_sent);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        imSent.setOnClickListener(this);
        imCamera.setOnClickListener(this);
        imMedia.setOnClickListener(this);

        rv = v.findViewById(R.id.rv_bottom);

        vp = v.findViewById(R.id.vp);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping the pager moves the highlight in the store strip to the entry with the
                // same index as the selected page.
                changeArrStore(position);
            }
        });

        // Loads the MMS settings now so they are ready before the first send.
        initSettings();

        // Built with no looper argument, so it uses the constructing thread's looper and its
        // callback runs there, not on the sending thread. Code 1 clears the text and the preview,
        // 3 shows the no-data toast, and anything else (2 is used) calls onSentClick.
        handler = new Handler((Message msg) -> {
            if (msg.what == 1) {
                edt.setText("");
                imageSend.onHide();
            } else if(msg.what == 3){
                Toast.makeText(context, "Not connection mobile data",Toast.LENGTH_SHORT).show();
            }else
                mediaTabResult.onSentClick();
            return true;
        });

        // effectClass is read when this callback fires, by which time the constructor has assigned
        // it. The effect string goes to sentMessage, which appends it to the typed text, and then
        // both the host and the panel are told to hide.
        effectClass = new EffectClass(frm, v, new EffectClass.EffectResult() {
            @Override
            public void effectResult(String url) {
                sentMessage(url);

                mediaTabResult.showEffect(false);
                effectClass.hideView();
            }

            @Override
            public void closeEffect() {
                mediaTabResult.showEffect(false);
            }
        });
    }

    /**
     * With no stored MMSC, default APNs are set up first; once they are done, the listener reloads
     * the settings through Settings.get(context, true).
     */
    private void initSettings() {
        settings = Settings.get(context);
        if (TextUtils.isEmpty(settings.getMmsc())) {
            initApns();
        }
    }

    private void initApns() {
        ApnUtils.initDefaultApns(context, new ApnUtils.OnApnFinishedListener() {
            @Override
            public void onFinished() {
                settings = Settings.get(context, true);
            }
        });
    }

    /**
     * Switches the shared RecyclerView to a horizontal two-row grid and tints the camera icon. The
     * list is built on the first call only: two null entries that stand for the camera and gallery
     * tiles, followed by gallery images appended when loading finishes. On later calls the
     * existing adapter is detached, then attached again after the grid layout manager is set.
     */
    private void setListImage() {
        if (vp.getVisibility() == View.VISIBLE) {
            vp.setVisibility(View.GONE);
        }

        imCamera.setColorFilter(Objects.requireNonNull(context).getResources().getColor(R.color.color_other));
        imMedia.clearColorFilter();

        rv.setVisibility(View.VISIBLE);

        if (arrImage == null) {
            arrImage = new ArrayList<>();

            // the first two slots are the camera and gallery buttons
            arrImage.add(null);
            arrImage.add(null);

            // The callback notifies imageAdapter, which is assigned further down in this method,
            // so it needs the load to finish after that assignment.
            new LoadImageFromGallery(context, arrImages ->  {
                arrImage.addAll(arrImages);
                imageAdapter.notifyDataSetChanged();
            }).execute();
        } else rv.setAdapter(null);

        rv.setLayoutManager(new GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false));

        if (imageAdapter == null) {
            // Position 1 opens the gallery picker. Position 0 takes a photo, first asking for
            // CAMERA with request code 3 on API 23+ if it is missing. Any other position puts that
            // path in the preview; position 2 is the first loaded image.
            imageAdapter = new AdapterImage(arrImage, position -> {
                if (position == 1) {
                    Untils.getPic(fragment);
                } else if (position == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Untils.lacksPermission(context, android.Manifest.permission.CAMERA)) {
                        fragment.requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 3);
                    } else {
                        Untils.takePic(fragment);
                    }
                } else {
                    imageSend.setImage(arrImage.get(position));
                }
            });
        }

        rv.setAdapter(imageAdapter);
    }

    /**
     * Switches the RecyclerView to a horizontal strip of three fixed entries (paint, emoji,
     * contact) and tints the store icon. On later calls changeArrStore(-1) clears the previous
     * highlight without selecting a new entry.
     */
    private void setListStore() {
        imCamera.clearColorFilter();
        imMedia.setColorFilter(Objects.requireNonNull(context).getResources().getColor(R.color.color_other));

        rv.setVisibility(View.VISIBLE);

        if (arrStore == null) {
            arrStore = new ArrayList<>();

            arrStore.add(new ItemStore(R.drawable.ic_paint));
            arrStore.add(new ItemStore(R.drawable.ic_emoji));
            arrStore.add(new ItemStore(R.drawable.ic_contact_store));
        } else {
            changeArrStore(-1);
            rv.setAdapter(null);
        }

        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        if (storeAdapter == null) {
            // A tap highlights the entry, creates the pager adapter on first use and registers
            // this object for contact, paint and emoji results, shows the pager, and moves it to
            // the page with the same index.
            storeAdapter = new AdapterMediaTab(arrStore, position -> {
                changeArrStore(position);

                if (vp.getVisibility() == View.GONE) {
                    if (vp.getAdapter() == null) {
                        AdapterMedia media = new AdapterMedia(fragment.getChildFragmentManager());
                        vp.setAdapter(media);

                        media.setContactResult(MediaControler.this);
                        media.setPaintResult(MediaControler.this);
                        media.setEmojiResult(MediaControler.this);
                    }

                    vp.setVisibility(View.VISIBLE);
                }

                vp.setCurrentItem(position);
            });
        }

        rv.setAdapter(storeAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_store:
            case R.id.im_camera:
                idMedia = v.getId();
                // Storage permission is requested with code 2 only when both write and read are
                // missing; otherwise the tab opens right away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Untils.lacksPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) && Untils.lacksPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    fragment.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                } else {
                    showTabMedia();
                }
                break;
            case R.id.im_sent:
                // With no text and no image or sound attached, the button opens the voice
                // recorder, after asking for storage with code 1 if both permissions are missing.
                // Otherwise the content is sent with no effect string.
                if (edt.getText().toString().isEmpty() && imageSend.getBitmap() == null
                        && imageSend.getBytes() == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Untils.lacksPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && Untils.lacksPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        fragment.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    } else {
                        showDialogRecorder();
                    }
                } else sentMessage("");
                break;
        }
    }

    /**
     * Any idMedia other than the camera icon's, including its starting value 0, opens the store
     * strip. The keyboard is closed before each switch.
     */
    public void showTabMedia() {
        if (idMedia == R.id.im_camera) {
            if (status != 1) {
                Untils.closeKeyboard(context, edt);
                status = 1;
                setListImage();
            }
        } else {
            if (status != 2) {
                Untils.closeKeyboard(context, edt);
                status = 2;
                setListStore();
            }
        }
    }

    public void showDialogRecorder() {
        // The recorded bytes go into the preview as a sound attachment.
        new DialogRecorder(context, R.style.Theme_Dialog, baVoice -> imageSend.setSound(baVoice)).show();
    }

    /**
     * Stops with a toast when there are no numbers. The thread reads the text and attachments
     * before posting code 1, which matters because code 1 clears them on the handler's thread.
     * Content with an image or sound counts as MMS, and an MMS with mobile data off posts code 3
     * and sends nothing.
     */
    private void sentMessage(final String messageEffect) {
        if (arrNum == null || arrNum.size() == 0) {
            Toast.makeText(context, "The phone number is blank or the format is incorrect", Toast.LENGTH_SHORT).show();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    boolean isText = true;

                    String textSent = edt.getText().toString();
                    if (!messageEffect.isEmpty()) textSent += messageEffect;
                    Bitmap bitmap = imageSend.getBitmap();
                    byte[] sound = imageSend.getBytes();

                    if (bitmap != null || sound != null) {
                        isText = false;
                    }

                    if (!isText && !Untils.isMobileDataEnable(context)) {
                        if (handler != null) {
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        if (handler != null) {
                            handler.sendEmptyMessage(1);
                        }

                        for (int i = 0; i < arrNum.size(); i++) {
                            com.klinker.android.send_message.Message message = new com.klinker.android.send_message.Message();
                            message.setAddress(arrNum.get(i));
                            if (!textSent.isEmpty()) {
                                message.setText(textSent);
                            }
                            // A bitmap takes priority, so sound is attached only when no image is
                            // present.
                            if (bitmap != null) {
                                message.setImage(bitmap);
                            } else if (sound != null) {
                                message.addAudio(sound);
                            }

                            com.klinker.android.send_message.Settings sendSettings = new com.klinker.android.send_message.Settings();
                            // The stored MMSC, proxy and port are set only below Lollipop; system
                            // sending is turned on in every case.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                sendSettings.setMmsc(settings.getMmsc());
                                sendSettings.setProxy(settings.getMmsProxy());
                                sendSettings.setPort(settings.getMmsPort());
                            }
                            sendSettings.setUseSystemSending(true);

                            Transaction transaction = new Transaction(context, sendSettings);

                            // The first send switches the unset marker to 0, and every later send
                            // in this controller then uses 0.
                            if (threadId == -1L) threadId = 0;
                            transaction.sendNewMessage(message, threadId);

                            // One broadcast is sent per recipient, with action START_SMS for
                            // text-only content and START_MMS otherwise.
                            if (isText) {
                                context.sendBroadcast(new Intent("START_SMS"));
                            } else context.sendBroadcast(new Intent("START_MMS"));

                            // After 200 ms, code 2 is posted, so the host's onSentClick runs once
                            // for each recipient.
                            try {
                                Thread.sleep(200);
                                if (handler != null) {
                                    handler.sendEmptyMessage(2);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // pause between recipients; MMS needs longer
                            if (i < arrNum.size() - 1) {
                                // For example, an MMS to three numbers waits 12 s after the first
                                // and second sends and none after the last, about 24.6 s in total
                                // including the three 200 ms pauses.
                                try {
                                    if (isText) Thread.sleep(5000);
                                    else Thread.sleep(12000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Clears only the first highlighted entry it finds, since at most one is highlighted at a
     * time. The adapter is notified only when a new position is selected, so -1 just clears the
     * flag.
     */
    private void changeArrStore(int position) {
        for (int i = 0; i < arrStore.size(); i++) {
            if (arrStore.get(i).isChoose()) {
                arrStore.get(i).setChoose(false);
                break;
            }
        }

        if (position >= 0) {
            arrStore.get(position).setChoose(true);
            storeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns to status 0: hides the pager and the RecyclerView and removes both icon tints.
     * Calling it again while already at 0 does nothing.
     */
    public void tabEdt() {
        if (status != 0) {
            status = 0;

            if (vp.getVisibility() == View.VISIBLE)
                vp.setVisibility(View.GONE);

            imCamera.clearColorFilter();
            imMedia.clearColorFilter();

            rv.setVisibility(View.GONE);
        }
    }

    public void setImageResult(Bitmap bmImage) {
        imageSend.setImage(bmImage);
    }

    public interface MediaTabResult {
        void onSentClick();

        void showEffect(boolean show);
    }

    @Override
    public void imageSentCallback(boolean attachmentShown) {
        // The icon is filled while an attachment is shown or text is present, the same rule the
        // text watcher applies.
        if (attachmentShown || !edt.getText().toString().isEmpty()) imSent.setImageResource(R.drawable.ic_sent);
        else imSent.setImageResource(R.drawable.ic_sent_void);
    }

    @Override
    public void contactResult(String body) {
        // The contact text is appended to the existing text, and the cursor is moved to the end.
        String bd = edt.getText().toString();
        bd += body;
        edt.setText(bd);
        edt.setSelection(edt.length());
    }

    @Override
    public void onPaintTouch() {
        // Stops the pager from taking over touches while drawing, so strokes are not read as
        // swipes.
        vp.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onPaintImage(Bitmap bmImage) {
        if (bmImage != null) {
            imageSend.setImage(bmImage);
        }
    }

    @Override
    public void onEmojiImage(Bitmap bmImage) {
        if (bmImage != null) {
            imageSend.setImage(bmImage);
        }
    }

    public void setThreadId(long id) {
        threadId = id;
    }

    /**
     * Replaces the contents of the list in place. The elements are copied, so later changes to the
     * passed list do not affect arrNum.
     */
    public void setArrNum(ArrayList<String> arrNumReplace) {
        if (arrNum == null) {
            arrNum = new ArrayList<>();
        } else arrNum.clear();

        arrNum.addAll(arrNumReplace);
    }

    public void setArrNum(String num) {
        if (arrNum == null) {
            arrNum = new ArrayList<>();
        } else arrNum.clear();

        arrNum.add(num);
    }

    public void setMessageDraft(ItemMessage message) {
        // A null body leaves the current text as it is.
        if (message.getBody() != null) {
            edt.setText(message.getBody());
        }
    }

    public EditText getEdt() {
        return edt;
    }

    @Override
    public boolean onLongClick(View v) {
        // The panel opens only when there is text or an attachment. The preview message gets type
        // 1 with the bitmap converted to bytes for an image, or type 2 with the raw bytes for
        // sound; an image takes priority. Returning true in every case consumes the long press, so
        // no click follows it.
        if (!edt.getText().toString().isEmpty() || imageSend.getBitmap() != null || imageSend.getBytes() != null) {
            Untils.closeKeyboard(context, edt);
            mediaTabResult.showEffect(true);

            ItemMessage message = new ItemMessage();
            if (!edt.getText().toString().isEmpty()){
                message.setBody(edt.getText().toString());
            }

            if (imageSend.getBitmap() != null) {
                message.setTypeMMS(1);
                message.setDataMMS(ImageAndSound.bitmapToByte(imageSend.getBitmap()));
            } else if (imageSend.getBytes() != null) {
                message.setTypeMMS(2);
                message.setDataMMS(imageSend.getBytes());
            }

            effectClass.setMessage(message);
        }
        return true;
    }

    /**
     * The host can reach the effect panel's page view here, for example to control its sample
     * state.
     */
    public Page getPageView(){
        return effectClass.getPageEffect().getPageView();
    }
}
