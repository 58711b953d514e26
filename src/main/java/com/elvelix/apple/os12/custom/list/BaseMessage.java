/*
 * An abstract row for one message in a conversation list. It is a vertical LinearLayout whose init
 * builds a date header, an image row, a text row, two error icons, two time labels and a retry
 * label, but adds only the date header itself. Subclasses must place the remaining views.
 * setItemMessage fills these views from an ItemMessage, and startEffect either plays a bounce,
 * tada or pulse animation, blurs the text, or passes the request to the ViewChildClick listener.
 * Touches on the image or text report the child id to that listener, and clicks on the retry label
 * replay the stored typeMode. Swipe movement is left to subclasses through onChangeSwipe and
 * onEnd.
 */
package com.elvelix.apple.os12.custom.list;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Handler;
import android.provider.Telephony;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.item.ItemMessage;
import com.elvelix.apple.os12.until.ImageAndSound;
import com.elvelix.apple.os12.until.ShareMessage;
import com.elvelix.apple.os12.until.Untils;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

public abstract class BaseMessage extends LinearLayout implements View.OnTouchListener, View.OnClickListener {
    DateMessage dateLayout;
    LinearLayout llIm, llTv;
    SelectableRoundedImageView im;
    TextBlur tvContent;
    TextView tvTime, tvTimeIm, tvTry;
    ViewChildClick viewChildClick;
    ImageView imErrorIm, imErrorTv;
    /**
     * Horizontal offset of the current swipe, written and read by subclass swipe code such as
     * MeMessage.
     */
    float swipeValue;
    /**
     * Width in pixels given to the time labels, read from a dimension once in init.
     */
    int sizeTime;
    Handler handler;
    ShareMessage share;
    /**
     * When true, the retry label is kept hidden and an image is drawn square instead of at its own
     * aspect ratio.
     */
    boolean isSample;

    /**
     * Effect mode of the bound message, 0 until setItemMessage runs; onClick replays it and the
     * default branch of startEffect forwards it.
     */
    private int typeMode;

    public BaseMessage(Context context) {
        super(context);
        init();
    }

    public BaseMessage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseMessage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint({"ResourceType", "ClickableViewAccessibility"})
    public void init() {
        share = new ShareMessage(getContext());
        typeMode = 0;
        isSample = false;
        setOrientation(LinearLayout.VERTICAL);
        handler = new Handler();

        sizeTime = (int) getResources().getDimension(R.dimen.size_tv_time_message);
        setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.padding_bottom_message));
        dateLayout = new DateMessage(getContext());
        addView(dateLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        llIm = new LinearLayout(getContext());
        llIm.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        llIm.setPadding(0, 0, 0, 5);


        im = new SelectableRoundedImageView(getContext());
        // onTouch reports ids 1 and 2 to onChildClick so the listener can tell the image from the
        // text.
        im.setId(1);
        im.setOnTouchListener(this);
        im.setScaleType(ImageView.ScaleType.CENTER_CROP);
        im.setCornerRadiiDP(15, 15, 15, 15);
        im.setOval(false);

        imErrorIm = new ImageView(getContext());
        imErrorIm.setImageResource(R.drawable.ic_error);

        tvTimeIm = new TextView(getContext());
        tvTimeIm.setTextColor(getResources().getColor(R.color.colorContentThread));
        tvTimeIm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tvTimeIm.setGravity(Gravity.CENTER_HORIZONTAL);

        llTv = new LinearLayout(getContext());
        llTv.setPadding(0, 0, 0, 5);
        tvContent = new TextBlur(getContext());
        tvContent.setId(2);
        // Caps text width at five-ninths of the screen, e.g. a 1080 px wide screen gives 600 px.
        tvContent.getTvContent().setMaxWidth(getResources().getDisplayMetrics().widthPixels * 5 / 9);
        tvContent.setOnTouchListener(this);
        // Text size comes from the ShareMessage setting and is read only here, so a later change
        // needs a new view.
        tvContent.getTvContent().setTextSize(TypedValue.COMPLEX_UNIT_SP, share.getTextSize());

        imErrorTv = new ImageView(getContext());
        imErrorTv.setImageResource(R.drawable.ic_error);

        tvTime = new TextView(getContext());
        tvTime.setTextColor(getResources().getColor(R.color.colorContentThread));
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tvTime.setGravity(Gravity.CENTER_HORIZONTAL);

        tvTry = new TextView(getContext());
        tvTry.setId(3);
        tvTry.setOnClickListener(this);
        tvTry.setText(getResources().getString(R.string.tv_try));
        tvTry.setTextColor(getResources().getColor(R.color.color_edit));
        tvTry.setTypeface(tvTry.getTypeface(), Typeface.BOLD);
        tvTry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }

    /**
     * Shows only the rows the message has content for. A null or empty body hides the text row,
     * and typeMMS 0 hides the image row. idChoose lists message ids whose date header should be
     * visible.
     */
    public void setItemMessage(ItemMessage itemMessage, ArrayList<Long> idChoose) {
        typeMode = itemMessage.getTypeMode();
        if (itemMessage.getBody() == null || itemMessage.getBody().isEmpty()) {
            llTv.setVisibility(GONE);
        } else {
            llTv.setVisibility(VISIBLE);
            tvContent.setText(itemMessage.getBody(), itemMessage.getTypeMode());
        }

        if (itemMessage.getTypeMMS() == 0) {
            llIm.setVisibility(GONE);
        } else {
            llIm.setVisibility(VISIBLE);
            Bitmap bitmap;
            // typeMMS 1 decodes the attached bytes; any other nonzero value shows the bundled
            // sound picture.
            if (itemMessage.getTypeMMS() == 1)
                bitmap = ImageAndSound.byteToBitmap(itemMessage.getDataMMS());
            else
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_sound);
            int h = bitmap.getHeight();
            int w = bitmap.getWidth();
            int wW = (int) getResources().getDimension(R.dimen.width_mms);
            // Relies on the subclass having already added im with LinearLayout params in init;
            // otherwise there are no params to change here.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) im.getLayoutParams();
            lp.width = wW;
            // Height keeps the bitmap's aspect ratio, e.g. width 600 and a 400x300 bitmap give
            // 600*300/400 = 450; samples are always square.
            if (!isSample)
                lp.height = wW * h / w;
            else
                lp.height = wW;

            im.setLayoutParams(lp);
            im.setImageBitmap(bitmap);
        }

        // A failed message shows the error icon on both rows.
        if (itemMessage.getType() == Telephony.Sms.MESSAGE_TYPE_FAILED) {
            imErrorTv.setVisibility(VISIBLE);
            imErrorIm.setVisibility(VISIBLE);
        } else {
            imErrorTv.setVisibility(GONE);
            imErrorIm.setVisibility(GONE);
        }
        // The same formatted time goes to both rows, since either may be the visible one.
        String time = Untils.longToHour(itemMessage.getDate());
        tvTime.setText(time);
        tvTimeIm.setText(time);

        // The retry label shows for any mode other than 0 and 4, and never in sample rows.
        if (itemMessage.getTypeMode() != 0 && !isSample && itemMessage.getTypeMode() != 4)
            tvTry.setVisibility(VISIBLE);
        else
            tvTry.setVisibility(GONE);

        // Mode 4 is the blurred mode; any other mode clears a blur left on this view by an earlier
        // binding.
        if (itemMessage.getTypeMode() != 4)
            tvContent.clearBlur();

        // The date header is shown only when the message id appears in idChoose; the first match
        // returns, so later steps must stay above this loop.
        for (long idC : idChoose) {
            if (itemMessage.getId() == idC) {
                dateLayout.setDate(itemMessage.getDate());
                dateLayout.setVisibility(VISIBLE);
                return;
            }
        }
        dateLayout.setVisibility(GONE);
    }


    /**
     * vx is a horizontal offset in pixels; MeMessage reacts only to negative, leftward values.
     */
    public abstract void onChangeSwipe(float vx);

    public abstract void onEnd();

    public void setViewChildClick(ViewChildClick viewChildClick) {
        this.viewChildClick = viewChildClick;
    }

    public void setSample(boolean sample) {
        isSample = sample;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (viewChildClick != null)
            viewChildClick.onChildClick(v.getId());

        if (v == tvContent)
            tvContent.touchMe();
        return false;
    }

    /**
     * Effects 1 to 3 animate the whole row and hide the retry label as INVISIBLE, keeping its
     * space, until the animation ends. Effect 4 only blurs. Any other value goes to the listener,
     * and only that branch uses x and y.
     */
    public void startEffect(final int choosenEffect, int x, int y) {
        // Stops any running view animation before the next effect starts.
        this.clearAnimation();
        final int padding = (int) getResources().getDimension(R.dimen.padding_start_anim_message);
        switch (choosenEffect) {
            case 1:
                if (!isSample)
                    tvTry.setVisibility(INVISIBLE);
                tvContent.clearBlur();
                YoYo.with(Techniques.BounceIn).duration(700).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        if (!isSample)
                            tvTry.setVisibility(VISIBLE);
                    }
                }).playOn(this);
                break;
            case 2:
                if (!isSample)
                    tvTry.setVisibility(INVISIBLE);
                tvContent.clearBlur();
                // Padding on all sides gives Tada room to move; onEnd restores the usual
                // bottom-only padding.
                setPadding(padding, padding, padding, (int) getResources().getDimension(R.dimen.padding_bottom_message));
                YoYo.with(Techniques.Tada).duration(1000).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        if (!isSample)
                            tvTry.setVisibility(VISIBLE);
                        setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.padding_bottom_message));
                    }
                }).playOn(this);
                break;
            case 3:
                if (!isSample)
                    tvTry.setVisibility(INVISIBLE);
                tvContent.clearBlur();
                setPadding(padding, padding, padding, (int) getResources().getDimension(R.dimen.padding_bottom_message));
                YoYo.with(Techniques.Pulse).duration(2000).onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        if (!isSample)
                            tvTry.setVisibility(VISIBLE);
                        setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.padding_bottom_message));
                    }
                }).playOn(this);
                break;
            case 4:
                // Blurs at once with no animation, and the retry label is left as it was.
                tvContent.setBlur();
                break;
            default:
                // Passes typeMode, not choosenEffect, together with x and y.
                if (viewChildClick != null)
                    viewChildClick.onClickEffect(typeMode, x, y);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The retry label passes -1, -1 because a click has no touch point.
        startEffect(typeMode, -1, -1);
    }


    public void setTextColor(int color) {
        tvContent.getTvContent().setTextColor(color);
    }

    public void setBubble(int res) {
        tvContent.setBackgroundResource(res);
    }

    public interface ViewChildClick {
        void onChildClick(int type);

        void onClickEffect(int typeMode, int x, int y);
    }
}
