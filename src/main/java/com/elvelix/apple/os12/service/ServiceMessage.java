/*
 * A started service that shows a pop-up for an incoming message as an overlay window drawn over
 * other apps. onStartCommand loads the thread and message from Realm by the ids in the intent and
 * fills the name and body views. It then adds the window unless the thread is hidden. The pop-up
 * goes away after 15 s, on any click, or once a drag scrolls it near the top, which first opens
 * ActivitySentFast for the thread. The viewHasShow flag keeps addView and removeView paired. On
 * Oreo and later the service also registers the MMS and sent receivers for its lifetime.
 */
package com.elvelix.apple.os12.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelix.apple.os12.ActivitySentFast;
import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.broadcast.BroadcastMms;
import com.elvelix.apple.os12.broadcast.ContentObserverMessage;
import com.elvelix.apple.os12.broadcast.ReceiverSent;
import com.elvelix.apple.os12.custom.ScrollViewExt;
import com.elvelix.apple.os12.item.ItemMessage;
import com.elvelix.apple.os12.item.ItemThreadMessage;
import com.elvelix.apple.os12.item.MessageHelper;
import com.elvelix.apple.os12.item.ThreadHelper;
import com.elvelix.apple.os12.until.ShareMessage;

import io.realm.Realm;

public class ServiceMessage extends Service implements View.OnClickListener {
    private View mView;
    private RelativeLayout rlPopup;
    private ScrollViewExt scrollView;
    /**
     * True while mView is attached to the WindowManager. addView and removeView check it, so
     * neither can run twice in a row.
     */
    private boolean viewHasShow;
    private WindowManager manager;
    private WindowManager.LayoutParams params;
    private ContentObserverMessage contentObserver;
    private BroadcastMms mmsBroadcast;
    private ReceiverSent mySentReceiver;
    private TextView tvName,tvContent;
    private Handler handler;
    /**
     * The last thread id taken from onStartCommand. The scroll listener puts it into the
     * ActivitySentFast intent.
     */
    private long threadId;
    /**
     * Auto-dismiss task. addView posts it with a 15000 ms delay and removeView cancels it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            removeView();
        }
    };
    /**
     * The last scroll offset, which update() reads to decide whether to snap back.
     */
    private int y;
    /**
     * touchDown arms this flag and the scroll listener clears it, so each touch can open the
     * activity at most once.
     */
    private boolean flagStartActivityResent;


    @SuppressLint("InflateParams")
    @Override
    public void onCreate() {
        super.onCreate();
        contentObserver = new ContentObserverMessage(this);
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,true,contentObserver);
        // The receivers are registered in code only from API 26 up. onDestroy unregisters them
        // under the same version check, so the two checks must stay in step.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            mmsBroadcast = new BroadcastMms();
            mySentReceiver = new ReceiverSent();
            reBroadcast(mmsBroadcast,new String[]{"MMS_RECEIVER"});
            reBroadcast(mySentReceiver,new String[]{
                    "START_SMS",
                    "START_MMS",
                    "com.klinker.android.send_message.REFRESH",
                    "com.klinker.android.messaging.MMS_SENT"});
        }
        handler = new Handler();
        LayoutInflater inflater = (LayoutInflater)getApplicationContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The pop-up view and its window params are built once here and reused for every message
        // shown.
        if(inflater != null){
            mView = inflater.inflate(R.layout.layout_popup,null);
            mView.setOnClickListener(this);
            manager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// Check if its Android Oreo or higher
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }
            // Not focusable and not touch-modal, so touches outside the pop-up and keyboard focus
            // go to the app underneath.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            params.gravity = Gravity.TOP;
            params.format = PixelFormat.TRANSLUCENT;
            initView();
        }
    }


    private void initView(){
        scrollView = mView.findViewById(R.id.scroll);
        // The bottom of the scroll view is the pop-up's resting position. Scrolling up from there
        // is the gesture that opens the activity.
        scollToBottom();
        scrollView.setScrollViewListener(new ScrollViewExt.ScrollViewListener() {
            @Override
            public void onScrollChanged(int scrollY) {
                y = scrollY;
                // Scale is (1 - scrollY / height_view_scoll) * 0.07 + 1. At scrollY 0 the pop-up
                // is drawn at 1.07, and it shrinks to 1.0 when scrollY equals that dimension.
                float f = scrollY/getResources().getDimension(R.dimen.height_view_scoll);
                f = 1-f;
                f = f*0.07f+1;
                rlPopup.setScaleY(f);
                rlPopup.setScaleX(f);
                // A dragged pop-up counts as opened once it is within 100 px of the top.
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Service
                // context.
                if(scrollY < 100 && flagStartActivityResent){
                    Intent intent = new Intent(ServiceMessage.this, ActivitySentFast.class);
                    intent.putExtra("thread_id",threadId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // Cleared at once so that the scroll events that follow do not start the
                    // activity again. The window is removed only when the fade-out ends.
                    flagStartActivityResent = false;
                    Animation animation = AnimationUtils.loadAnimation(ServiceMessage.this,android.R.anim.fade_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            removeView();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    rlPopup.startAnimation(animation);
                }
            }

            @Override
            public void update() {
                // Below 100 the opening path above takes over, so only offsets of 100 or more are
                // snapped back to the bottom.
                if(y >= 100){
                    scollToBottom();
                }
            }

            @Override
            public void touchDown() {
                if(!flagStartActivityResent){
                   flagStartActivityResent = true;
                }
            }
        });
        // Assigned after the listener is set, but the listener reads rlPopup only when a scroll
        // arrives.
        rlPopup = mView.findViewById(R.id.rl_popup);
        mView.findViewById(R.id.imLayoutClose).setOnClickListener(this);
        tvName = mView.findViewById(R.id.tvLayoutName);
        tvContent = mView.findViewById(R.id.tvLayoutContent);
    }

    private void scollToBottom(){
        // Posted so that the scroll runs after layout, when the content height is known.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    private void addView(){
        ShareMessage message = new ShareMessage(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            // Without the overlay permission on API 23 and up, the message is dropped without
            // showing anything.
            if(!Settings.canDrawOverlays(this)) return;
        }
        // Skips the show when a pop-up is already up or ShareMessage reports the activity as
        // running.
        if(!viewHasShow && !message.isActivityRun()){
            scollToBottom();
            manager.addView(mView,params);
            viewHasShow = true;
            handler.postDelayed(runnable,15000);
        }
    }

    private void removeView(){
        if(viewHasShow){
            // Restores the same flag set that onCreate uses before the window is detached.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            manager.removeView(mView);
            viewHasShow = false;
            // Cancels any pending timer, so that the next show gets its own full 15 s.
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null){
            // Both ids default to -1, and the pop-up is shown only when both are present.
            long sms_id = intent.getLongExtra("key_sms_id",-1);
            threadId = intent.getLongExtra("thread_id",-1);
            if(sms_id != -1 && threadId != -1){
                // The instance is closed after addMessage, so both items are read while it is
                // still open.
                Realm realm = Realm.getDefaultInstance();
                ItemThreadMessage threadMessage = ThreadHelper.getThreadMessage(realm,threadId);
                ItemMessage newMessage = MessageHelper.getMessage(realm,threadId, sms_id);
                if(newMessage != null && threadMessage != null && !threadMessage.getHide()){
                    addMessage(threadMessage,newMessage);
                }
                realm.close();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void addMessage(ItemThreadMessage threadMessage, ItemMessage newMessage){
        // Falls back to the number when the thread has no contact name.
        if(threadMessage.getName().isEmpty()){
            tvName.setText(threadMessage.getNumber());
        }else {
            tvName.setText(threadMessage.getName());
        }
        // A null body leaves the text from the previous message in tvContent.
        if(newMessage.getBody()!= null){
            // Any MMS type other than 0 or 3 shows fixed placeholder text instead of the body.
            if(newMessage.getTypeMMS() != 0 && newMessage.getTypeMMS() != 3){
                tvContent.setText("This is mms Messenger");
            }else {
                tvContent.setText(newMessage.getBody());
            }
        }
        addView();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    /**
     * Puts every action into one filter, so one receiver gets all of them through a single
     * registration.
     */
    private void reBroadcast(BroadcastReceiver br, String[] action){
        IntentFilter intentFilter = new IntentFilter();
        for(String s : action){
            intentFilter.addAction(s);
        }
        registerReceiver(br,intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the overlay window before the observer and receivers are released.
        removeView();
        getContentResolver().unregisterContentObserver(contentObserver);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            unregisterReceiver(mmsBroadcast);
            unregisterReceiver(mySentReceiver);
        }
    }

    @Override
    public void onClick(View view) {
        // Serves both the pop-up body and the close icon, so a tap anywhere dismisses the pop-up.
        removeView();
    }
}
