/*
 * Drawing panel made of a PaintView canvas, a size seek bar, seven colour squares backed by a
 * colour list saved through ShareMessage, and a colour picker for redefining a square. Tapping a
 * square makes it the single chosen colour, sets the pen colour, saves the list and schedules the
 * colour bar to collapse after three seconds. A long press opens the picker, and the done button
 * writes the picked colour into that square. The send button, or a result from ActivityPaint,
 * delivers a Bitmap to the registered PaintResult. setPaintResult must be called before the view
 * is created, because onViewCreated hands the listener to the PaintView.
 */
package com.elvelix.apple.os12.fragment.media;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.elvelix.apple.os12.ActivityPaint;
import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.custom.paint.ColorView;
import com.elvelix.apple.os12.custom.paint.PaintView;
import com.elvelix.apple.os12.custom.paint.TvDone;
import com.elvelix.apple.os12.item.ItemColor;
import com.elvelix.apple.os12.until.ImageAndSound;
import com.elvelix.apple.os12.until.ShareMessage;
import com.elvelix.apple.os12.until.Untils;
import com.skydoves.colorpickerpreference.ColorEnvelope;
import com.skydoves.colorpickerpreference.ColorListener;
import com.skydoves.colorpickerpreference.ColorPickerView;

import java.util.ArrayList;
import java.util.Objects;

public class FragmentPaint extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    private PaintResult paintResult;

    public void setPaintResult(PaintResult paintResult) {
        this.paintResult = paintResult;
    }

    private PaintView paintLayout;
    private ColorView sqChoose;
    private ColorView[] squeColors;
    private LinearLayout llColor;
    /**
     * Main-thread handler used only to delay and cancel the collapse runnable.
     */
    private Handler handler;
    // Collapses the colour bar back into the chosen-colour swatch
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (getContext() != null) {
                Untils.startAnim(getContext(), sqChoose, R.anim.fake_in, false);
                Untils.startAnim(getContext(), llColor, R.anim.v_color_out, true);
            }
        }
    };
    private ArrayList<ItemColor> arrColor;
    private TvDone tvDone;
    private ShareMessage share;
    /**
     * Index of the square last long-pressed. The tv_done branch writes the picked colour into this
     * slot.
     */
    private int posLongClick;

    private ColorPickerView colorPickerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull makes creation fail at once if the fragment has no context.
        share = new ShareMessage(Objects.requireNonNull(getContext()));
        arrColor = share.getArrColor();
        handler = new Handler();
    }

    @Override
    public void onResume() {
        // Re-reads the saved colours on every resume and reapplies the chosen one to its square,
        // the swatch and the pen. It uses squeColors, so it depends on onViewCreated having run
        // first. The list must hold at least seven entries because it is indexed by square.
        super.onResume();
        arrColor.clear();
        arrColor.addAll(share.getArrColor());
        for (ColorView sq : squeColors) sq.setChoose(false);
        for (int i = 0; i < squeColors.length; i++) {
            if (arrColor.get(i).isChoose()) {
                squeColors[i].setChoose(true);
                squeColors[i].setColor(arrColor.get(i).getColor());
                sqChoose.setColor(arrColor.get(i).getColor());
                paintLayout.getMyPaint().setColor(arrColor.get(i).getColor());
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paint, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        paintLayout = view.findViewById(R.id.paint_layout);
        paintLayout.setPaintResult(paintResult);
        paintLayout.setSeekBar((SeekBar) view.findViewById(R.id.sb_size));
        llColor = view.findViewById(R.id.ll_color);
        sqChoose = view.findViewById(R.id.choose_color);
        sqChoose.setChoose(true);
        sqChoose.setOnClickListener(this);
        // The seven squares map by position onto the first seven saved colours, so square i pairs
        // with arrColor entry i.
        int[] id = new int[]{R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5, R.id.c6, R.id.c7};
        squeColors = new ColorView[id.length];
        for (int i = 0; i < id.length; i++) {
            squeColors[i] = view.findViewById(id[i]);
            squeColors[i].setOnClickListener(this);
            squeColors[i].setOnLongClickListener(this);
            squeColors[i].setColor(arrColor.get(i).getColor());
            squeColors[i].setChoose(arrColor.get(i).isChoose());
            if (arrColor.get(i).isChoose()) {
                sqChoose.setColor(arrColor.get(i).getColor());
                paintLayout.getMyPaint().setColor(arrColor.get(i).getColor());
            }
        }
        view.findViewById(R.id.rl_open).setOnClickListener(this);
        view.findViewById(R.id.im_paint_sent).setOnClickListener(this);

        colorPickerView = view.findViewById(R.id.colorPickerView);
        colorPickerView.setColorListener(new ColorListener() {
            @Override
            public void onColorSelected(final ColorEnvelope envelope) {
                paintResult.onPaintTouch();
                int c = envelope.getColor();
                // Color.rgb rebuilds the colour from its red, green and blue parts, which forces
                // full opacity. For example, half-transparent 0x80FF0000 becomes 0xFFFF0000.
                tvDone.setColor(Color.rgb(Color.red(c), Color.green(c), Color.blue(c)));
            }
        });
        tvDone = view.findViewById(R.id.tv_done);
        tvDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The default branch catches any clicked id not listed below, which here means the
            // seven colour squares. The loop clears every selected entry and selects the one whose
            // id matches, so exactly one stays chosen.
            default: {
                for (int i = 0; i < squeColors.length; i++) {
                    if (arrColor.get(i).isChoose()) {
                        arrColor.get(i).setChoose(false);
                        squeColors[i].setChoose(false);
                    }
                    if (squeColors[i].getId() == v.getId()) {
                        arrColor.get(i).setChoose(true);
                        squeColors[i].setChoose(true);
                        sqChoose.setColor(arrColor.get(i).getColor());
                        paintLayout.getMyPaint().setColor(arrColor.get(i).getColor());
                    }
                }
                share.putArrColor(arrColor);
                // Removing before posting restarts the three-second collapse timer instead of
                // queuing a second collapse.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 3000);
                break;
            }
            case R.id.tv_done: {
                tvDone.setVisibility(View.GONE);
                colorPickerView.setVisibility(View.GONE);
                // Undoes what onLongClick did: every square is enabled and fully opaque again
                // before the selection moves to the long-pressed slot.
                for (int i = 0; i < squeColors.length; i++) {
                    squeColors[i].setAlpha(1);
                    squeColors[i].setEnabled(true);
                    if (arrColor.get(i).isChoose()) {
                        arrColor.get(i).setChoose(false);
                        squeColors[i].setChoose(false);
                    }
                }
                arrColor.get(posLongClick).setChoose(true);
                squeColors[posLongClick].setChoose(true);
                // The new colour is written to both the view and the list, so that
                // share.putArrColor saves it.
                squeColors[posLongClick].setColor(tvDone.getColor());
                arrColor.get(posLongClick).setColor(tvDone.getColor());
                sqChoose.setColor(tvDone.getColor());
                paintLayout.getMyPaint().setColor(tvDone.getColor());
                share.putArrColor(arrColor);
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 3000);
                break;
            }
            case R.id.im_paint_sent: {
                paintResult.onPaintImage(paintLayout.getBitmap());
                break;
            }
            case R.id.choose_color: {
                handler.postDelayed(runnable, 3000);
                Untils.startAnim(getContext(), sqChoose, R.anim.fake_out, true);
                Untils.startAnim(getContext(), llColor, R.anim.v_color_in, false);
                break;
            }
            case R.id.rl_open: {
                // Uses request code 1. onActivityResult doesn't check the code and treats any
                // returned intent carrying a "data" byte array as an image.
                startActivityForResult(new Intent(getContext(), ActivityPaint.class), 1);
                break;
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Cancels a pending collapse so the colour bar stays open while the picker is shown.
        handler.removeCallbacks(runnable);
        for (int i = 0; i < squeColors.length; i++) {
            // All squares are disabled while the picker is open. The pressed one stays fully
            // opaque and seeds the done button with its current colour, while the others are
            // dimmed to 30%.
            squeColors[i].setEnabled(false);
            if (v.getId() == squeColors[i].getId()) {
                posLongClick = i;
                tvDone.setColor(arrColor.get(i).getColor());
                colorPickerView.setVisibility(View.VISIBLE);
                tvDone.setVisibility(View.VISIBLE);
            } else squeColors[i].setAlpha(0.3f);
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            byte[] b = data.getByteArrayExtra("data");
            if (b != null) {
                Bitmap bm = ImageAndSound.byteToBitmap(b);
                paintResult.onPaintImage(bm);
            }
        }
    }

    public interface PaintResult {
        void onPaintImage(Bitmap bm);

        void onPaintTouch();
    }
}
