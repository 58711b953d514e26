/*
 * Lets the user pick one of four text sizes on a seek bar, previews the choice on two text views
 * and stores it through ShareMessage. initView attaches the seek bar listener first and then
 * restores the stored size. Each bar position changes both previews and the size field. Only the
 * end of a drag writes size back to storage, so restoring the bar never saves anything.
 */
package com.elvelix.apple.os12;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvelix.apple.os12.until.ShareMessage;

public class ActivityTextSize extends AppCompatActivity {

    private TextView tvTest;
    private TextView tvDrag;
    /**
     * Last chosen size in sp. initView seeds it with the stored value, so a touch that ends
     * without moving the bar saves that same value back.
     */
    private int size;
    private ShareMessage shareController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_size);
        // Must exist before initView runs, because initView reads the stored size through it.
        shareController = new ShareMessage(ActivityTextSize.this);
        initView();
    }

    private void initView() {
        tvTest = (TextView) findViewById(R.id.tvTextSize);
        tvDrag = (TextView) findViewById(R.id.tvTextSizeDrag);

        final SeekBar seekBar = (SeekBar) findViewById(R.id.seekSize);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Bar progress 0..3 maps to 13 + 2 × progress sp; for example, progress 2 becomes
                // case 3 and gives 17 sp. Any other progress matches no case and leaves both views
                // and size unchanged.
                switch (progress + 1) {
                    case 1:
                        tvTest.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        tvDrag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        size = 13;
                        break;
                    case 2:
                        tvTest.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        tvDrag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        size = 15;
                        break;
                    case 3:
                        tvTest.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        tvDrag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        size = 17;
                        break;
                    case 4:
                        tvTest.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                        tvDrag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                        size = 19;
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when the drag ends, so intermediate positions and the setProgress
                // calls below never reach storage.
                shareController.putTextSize(size);
            }
        });

        int textSize = shareController.getTextSize();
        size = textSize;
        // Reverse of the mapping above: 17 sp gives progress 2. A stored value outside the four
        // sizes leaves the bar where it is.
        switch (textSize) {
            case 13:
                seekBar.setProgress(0);
                break;
            case 15:
                seekBar.setProgress(1);
                break;
            case 17:
                seekBar.setProgress(2);
                break;
            case 19:
                seekBar.setProgress(3);
                break;
        }

        // Applied directly because setProgress to the bar's current position fires no change
        // callback, and because a stored value outside the four sizes must still show.
        tvTest.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tvDrag.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }
}
