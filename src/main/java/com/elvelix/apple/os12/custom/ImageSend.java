package com.elvelix.apple.os12.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvelix.apple.os12.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Preview of the attachment above the input: an image or a recorded sound, with a close button.
 * It is hidden while empty. ImageSentCallback hears true when an attachment is set and false when
 * it is cleared.
 */
public class ImageSend extends FrameLayout implements View.OnClickListener {
    /**
     * Longest side a gallery image is decoded to.
     */
    private static final int MAX_SIZE = 1024;
    private ImageView im;
    private Bitmap bitmap;
    private byte[] bytes;
    private ImageSentCallback imageSentCallback;

    public ImageSend(Context context) {
        super(context);
        init();
    }

    public ImageSend(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageSend(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        im = new ImageView(getContext());
        // A small thumbnail: adjustViewBounds keeps the picture's shape within 150 dp.
        im.setAdjustViewBounds(true);
        im.setMaxWidth((int) (150 * density));
        im.setMaxHeight((int) (150 * density));
        im.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(im, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        ImageView imClose = new ImageView(getContext());
        imClose.setImageResource(R.drawable.close);
        imClose.setOnClickListener(this);
        int size = (int) (24 * density);
        addView(imClose, new LayoutParams(size, size, Gravity.TOP | Gravity.END));

        setVisibility(GONE);
    }

    public void setImageSentCallback(ImageSentCallback imageSentCallback) {
        this.imageSentCallback = imageSentCallback;
    }

    /**
     * Loads an image file, scaled down so its longest side is at most MAX_SIZE.
     */
    public void setImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(path, options);
        if (bm != null) setImage(bm);
    }

    public void setImage(final Bitmap bm) {
        // Glide's submit() hands its bitmap over on a worker thread; views change on the main one.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(() -> setImage(bm));
            return;
        }
        // One attachment at a time: an image replaces a sound.
        bitmap = bm;
        bytes = null;
        im.setImageBitmap(bm);
        show();
    }

    /**
     * Reads the recorded file into memory, so a later recording to the same path does not change
     * it.
     */
    public void setSound(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            bytes = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        bitmap = null;
        im.setImageResource(R.drawable.im_sound);
        show();
    }

    private void show() {
        setVisibility(VISIBLE);
        if (imageSentCallback != null) imageSentCallback.imageSentCallback(true);
    }

    public void onHide() {
        bitmap = null;
        bytes = null;
        im.setImageDrawable(null);
        setVisibility(GONE);
        if (imageSentCallback != null) imageSentCallback.imageSentCallback(false);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public void onClick(View v) {
        onHide();
    }

    public interface ImageSentCallback {
        void imageSentCallback(boolean attachmentShown);
    }
}
