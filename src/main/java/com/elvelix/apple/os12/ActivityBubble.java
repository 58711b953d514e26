/*
 * Lets the user choose a chat bubble style by paging, and choose text colours for both sides,
 * saving each choice through ShareMessage. Paging to a page stores that page's pair of bubble
 * drawables. When the screen opens, the stored "me" drawable decides the starting page. Each
 * colour picker broadcasts the live colour on the action_update_bubble intent while the user
 * drags, and saves the colour when the drag ends.
 */
package com.elvelix.apple.os12;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.github.vivchar.viewpagerindicator.ViewPagerIndicator;
import com.elvelix.apple.os12.adapter.AdapterBubble;
import com.elvelix.apple.os12.until.ShareMessage;
import com.madrapps.pikolo.HSLColorPicker;
import com.madrapps.pikolo.listeners.OnColorSelectionListener;

public class ActivityBubble extends AppCompatActivity {
    private Intent intent;
    private ShareMessage share;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bubble);

        share = new ShareMessage(this);

        // Both pickers reuse this one intent, so each broadcast also carries whichever colour
        // extra the other picker last put on it.
        intent = new Intent("action_update_bubble");

        initView();
    }

    private void initView() {
        ViewPager viewPager = findViewById(R.id.vp);
        // The adapter is built with 4 pages, matching the four cases in the page listener and in
        // the start-page switch below.
        AdapterBubble bubbleAdapter = new AdapterBubble(getSupportFragmentManager(), 4);
        viewPager.setAdapter(bubbleAdapter);


        ViewPagerIndicator viewPagerIndicator = findViewById(R.id.view_pager_indicator);
        viewPagerIndicator.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page index stores a matching me/you pair, so page 2 saves bubble_me_3 and
                // bubble_you_3. An index outside 0 to 3 saves nothing.
                switch (position) {
                    case 0:
                        share.putBubbleMe(R.drawable.bubble_me_1);
                        share.putBubbleYou(R.drawable.bubble_you_1);
                        break;
                    case 1:
                        share.putBubbleMe(R.drawable.bubble_me_2);
                        share.putBubbleYou(R.drawable.bubble_you_2);
                        break;
                    case 2:
                        share.putBubbleMe(R.drawable.bubble_me_3);
                        share.putBubbleYou(R.drawable.bubble_you_3);
                        break;
                    case 3:
                        share.putBubbleMe(R.drawable.bubble_me_4);
                        share.putBubbleYou(R.drawable.bubble_you_4);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // The listener is already registered, so a page change made here goes through
        // onPageSelected and saves again the pair that was just read.
        switch (share.getBubbleMe()) {
            case R.drawable.bubble_me_1:
                viewPager.setCurrentItem(0);
                break;
            case R.drawable.bubble_me_2:
                viewPager.setCurrentItem(1);
                break;
            case R.drawable.bubble_me_3:
                viewPager.setCurrentItem(2);
                break;
            // Any stored value other than the first three drawables, bubble_me_4 included, opens
            // the fourth page.
            default:
                viewPager.setCurrentItem(3);
                break;
        }

        final HSLColorPicker colorPickerMe = findViewById(R.id.colorPicker_me);
        colorPickerMe.setColorSelectionListener(new OnColorSelectionListener() {
            @Override
            public void onColorSelected(int color) {
                // This fires repeatedly during a drag, so receivers see the colour change live
                // while nothing is stored yet.
                intent.putExtra("color_me", color);
                sendBroadcast(intent);
            }

            @Override
            public void onColorSelectionStart(int color) {

            }

            @Override
            public void onColorSelectionEnd(int color) {
                // Only the colour at the end of a drag is persisted.
                share.putColorTextMe(color);
            }
        });

        final HSLColorPicker colorPickerYou = findViewById(R.id.colorPicker_you);
        colorPickerYou.setColorSelectionListener(new OnColorSelectionListener() {
            @Override
            public void onColorSelected(int color) {
                // Same pattern as the "me" picker, under the color_you extra.
                intent.putExtra("color_you", color);
                sendBroadcast(intent);
            }

            @Override
            public void onColorSelectionStart(int color) {

            }

            @Override
            public void onColorSelectionEnd(int color) {
                share.putColorTextYou(color);
            }
        });
    }


    @Override
    protected void onStop() {
        super.onStop();
    }
}
