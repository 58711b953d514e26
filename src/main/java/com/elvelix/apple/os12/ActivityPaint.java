/*
 * Lets the user draw on a PaintView, pick the brush color from seven swatches, and return the
 * drawing to the caller. The swatch colors and the chosen flag come from ShareMessage as a list of
 * ItemColor. arrColor mirrors squeColors index by index, and each change is handed back with
 * putArrColor. A long click on a swatch opens a color picker and locks drawing and the swatches
 * until Done copies the picked color into that swatch and the brush. Closing and sending first
 * show the interstitial ad if it has loaded.
 */
package com.elvelix.apple.os12;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.elvelix.apple.os12.custom.paint.ColorView;
import com.elvelix.apple.os12.custom.paint.PaintView;
import com.elvelix.apple.os12.custom.paint.TvDone;
import com.elvelix.apple.os12.item.ItemColor;
import com.elvelix.apple.os12.until.ImageAndSound;
import com.elvelix.apple.os12.until.ShareMessage;
import com.skydoves.colorpickerpreference.ColorEnvelope;
import com.skydoves.colorpickerpreference.ColorListener;
import com.skydoves.colorpickerpreference.ColorPickerView;

import java.util.ArrayList;

public class ActivityPaint extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, PaintView.PaintLayoutResult {
    private PaintView paintLayout;
    private ImageView imSent;
    private ShareMessage share;
    private ColorPickerView colorPickerView;
    private TvDone tvDone;
    private ArrayList<ItemColor> arrColor;
    /**
     * Index of the swatch last long-pressed. Done reads it, and Done only becomes visible through
     * onLongClick, which sets it first.
     */
    private int posLongClick;
    /**
     * squeColors[i] displays arrColor.get(i), so the two must always be updated together.
     */
    private ColorView[] squeColors;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_paint);
        share = new ShareMessage(this);
        // The list must hold at least seven entries, one per swatch, or initView throws an
        // IndexOutOfBoundsException.
        arrColor = share.getArrColor();
        initView();


        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.fu));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void initView() {
        findViewById(R.id.rl_close).setOnClickListener(this);
        paintLayout = findViewById(R.id.paint_layout);
        paintLayout.setSeekBar((SeekBar) findViewById(R.id.sb));
        paintLayout.setPaintLayoutResult(this);
        int[] swatchIds = new int[]{
                R.id.c1,
                R.id.c2,
                R.id.c3,
                R.id.c4,
                R.id.c5,
                R.id.c6,
                R.id.c7
        };

        squeColors = new ColorView[swatchIds.length];

        for (int i = 0; i < swatchIds.length; i++) {
            squeColors[i] = findViewById(swatchIds[i]);
            squeColors[i].setOnClickListener(this);
            squeColors[i].setOnLongClickListener(this);
            squeColors[i].setColor(arrColor.get(i).getColor());
            squeColors[i].setChoose(arrColor.get(i).isChoose());

            // The brush takes the color of the flagged entry. If several are flagged the last one
            // wins, and if none is, the paint keeps its current color.
            if (arrColor.get(i).isChoose()) {
                paintLayout.getMyPaint().setColor(arrColor.get(i).getColor());
            }
        }

        imSent = findViewById(R.id.im_sent_big);
        imSent.setOnClickListener(this);

        colorPickerView = findViewById(R.id.colorPickerView);
        // Moving the picker only previews the color on the Done button, and nothing is applied
        // until Done is clicked. The listener uses the tvDone field, which is assigned below
        // during onCreate, before any touch can reach the picker.
        colorPickerView.setColorListener(new ColorListener() {
            @Override
            public void onColorSelected(ColorEnvelope envelope) {
                tvDone.setColor(envelope.getColor());
            }
        });

        tvDone = findViewById(R.id.tv_done);
        tvDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_close:
                showAds();
                onBackPressed();
                break;
            case R.id.tv_done:
                // Undoes the lock from onLongClick: painting and all swatches are enabled again at
                // full opacity.
                paintLayout.setEnableTouch(true);
                tvDone.setVisibility(View.GONE);
                colorPickerView.setVisibility(View.GONE);
                // Every chosen flag is cleared first, so only the edited swatch ends up chosen.
                for (int i = 0; i < squeColors.length; i++) {
                    squeColors[i].setAlpha(1.0f);
                    squeColors[i].setEnabled(true);

                    if (arrColor.get(i).isChoose()) {
                        arrColor.get(i).setChoose(false);
                        squeColors[i].setChoose(false);
                    }
                }
                arrColor.get(posLongClick).setChoose(true);
                squeColors[posLongClick].setChoose(true);
                squeColors[posLongClick].setColor(tvDone.getColor());
                arrColor.get(posLongClick).setColor(tvDone.getColor());
                paintLayout.getMyPaint().setColor(tvDone.getColor());
                share.putArrColor(arrColor);
                break;
            case R.id.im_sent_big:
                showAds();
                // The drawing goes back to the caller as bytes under the "data" extra with
                // RESULT_OK.
                Bitmap bmp = paintLayout.getBitmap();
                Intent intent = new Intent();
                intent.putExtra("data", ImageAndSound.bitmapToByte(bmp));
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                // Only the swatches reach this branch, because no other view with a listener is
                // left. In a single pass each chosen flag is cleared, then the clicked swatch is
                // flagged and its color given to the brush. Clicking c3, for example, leaves only
                // index 2 chosen.
                for (int i = 0; i < squeColors.length; i++) {
                    if (arrColor.get(i).isChoose()) {
                        arrColor.get(i).setChoose(false);
                        squeColors[i].setChoose(false);
                    }
                    if (squeColors[i].getId() == v.getId()) {
                        arrColor.get(i).setChoose(true);
                        squeColors[i].setChoose(true);
                        paintLayout.getMyPaint().setColor(arrColor.get(i).getColor());
                    }
                }
                share.putArrColor(arrColor);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Every swatch is disabled. All but the pressed one are dimmed to 0.3 alpha, and the
        // pressed one seeds the Done preview with its current color.
        for (int i = 0; i < squeColors.length; i++) {
            squeColors[i].setEnabled(false);

            if (v.getId() == squeColors[i].getId()) {
                posLongClick = i;
                tvDone.setColor(arrColor.get(i).getColor());
                colorPickerView.setVisibility(View.VISIBLE);
                tvDone.setVisibility(View.VISIBLE);
            } else {
                squeColors[i].setAlpha(0.3f);
            }
        }
        // Drawing stays locked until Done. Returning true consumes the long click, so no ordinary
        // click follows it.
        paintLayout.setEnableTouch(false);
        return true;
    }

    @Override
    public void onShow() {
        imSent.setVisibility(View.VISIBLE);
        imSent.setEnabled(true);
    }

    @Override
    public void onHide() {
        imSent.setVisibility(View.INVISIBLE);
        imSent.setEnabled(false);
    }

    /**
     * The ad shows only once it has finished loading; otherwise nothing happens and the load is
     * not retried.
     */
    private void showAds() {
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    }
}
