/*
 * Drives an effect-picker panel by passing the message to an EffectBubble and an EffectPage built
 * from the same view and callback, and by handling taps on two tab labels and two close icons.
 * setMessage shows the outer layout and puts the page view into sample mode. hideView or a close
 * tap hides the layout again, animated when the fragment still has a context. Tab taps swap which
 * sub-layout is visible and restyle both labels; choosing the page tab also starts the page
 * effect's action. Results and closing are reported through the EffectResult callback.
 */
package com.elvelix.apple.os12.media;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.item.ItemMessage;
import com.elvelix.apple.os12.media.effect.EffectBubble;
import com.elvelix.apple.os12.media.effect.EffectPage;
import com.elvelix.apple.os12.until.Untils;

public class EffectClass implements View.OnClickListener {
    private EffectBubble bubbleEffect;
    private EffectPage pageEffect;
    private RelativeLayout rlAction, rlBubble, rlPage;
    private TextView tvBubble, tvPage;
    /**
     * Passed to both sub-effects as well, so a result from either one goes to the same receiver;
     * onClick also calls closeEffect on it directly.
     */
    private EffectResult effectResult;
    private Fragment fragment;

    /**
     * The view must contain all seven ids looked up below, since listeners are set on most of them
     * without null checks.
     */
    EffectClass(Fragment frm, View v, EffectResult effect) {
        fragment = frm;
        effectResult = effect;

        bubbleEffect = new EffectBubble(v, effect);
        pageEffect = new EffectPage(frm, v, effect);

        rlAction = v.findViewById(R.id.rl_action);
        // A click listener makes the layout clickable, so taps on its background are consumed here
        // instead of reaching views underneath; onClick has no case for this id and does nothing
        // with them.
        rlAction.setOnClickListener(this);

        rlBubble = v.findViewById(R.id.rl_bubble);
        rlPage = v.findViewById(R.id.rl_page);

        tvBubble = v.findViewById(R.id.tv_bubble_action);
        tvBubble.setOnClickListener(this);
        tvPage = v.findViewById(R.id.tv_page_action);
        tvPage.setOnClickListener(this);

        v.findViewById(R.id.im_close).setOnClickListener(this);
        v.findViewById(R.id.im_close_page).setOnClickListener(this);
    }

    public void setMessage(ItemMessage message) {
        rlAction.setVisibility(View.VISIBLE);
        bubbleEffect.setMessage(message);
        pageEffect.setMessage(message);

        // Sample mode stays on while the panel is shown; hideView switches it off.
        pageEffect.getPageView().setSample(true);
    }

    void hideView() {
        // The animation needs a context to load, so without one the layout is just set to GONE.
        if (fragment.getContext() != null)
            Untils.startAnim(fragment.getContext(), rlAction, R.anim.fake_out, true);
        else rlAction.setVisibility(View.GONE);

        pageEffect.getPageView().setSample(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bubble_action:
            case R.id.tv_page_action:
                setBubbleAndPage(v);
                break;
            case R.id.im_close:
            case R.id.im_close_page:
                if (fragment.getContext() != null)
                    Untils.startAnim(fragment.getContext(), rlAction, R.anim.fake_out, true);
                else rlAction.setVisibility(View.GONE);

                // The host is told after the layout starts hiding, so it can update its own state
                // for a closed panel.
                effectResult.closeEffect();
                break;
        }
    }

    /**
     * Shows the sub-layout for the tapped tab, hides the other, and gives the tapped label the
     * pressed background and white text while the other gets the unpressed background and the
     * inactive color. Any id other than tv_bubble_action is treated as the page tab, and onClick
     * only passes the two tab ids.
     */
    private void setBubbleAndPage(View v){
        if (v.getId() == R.id.tv_bubble_action) {
            rlBubble.setVisibility(View.VISIBLE);
            rlPage.setVisibility(View.GONE);

            tvBubble.setBackgroundResource(R.drawable.bg_bubble_press);
            tvPage.setBackgroundResource(R.drawable.bg_page_not_press);

            tvBubble.setTextColor(Color.WHITE);
            tvPage.setTextColor(Color.parseColor("#8f8f8f"));
        } else {
            rlBubble.setVisibility(View.GONE);
            rlPage.setVisibility(View.VISIBLE);

            tvBubble.setBackgroundResource(R.drawable.bg_bubble_not_press);
            tvPage.setBackgroundResource(R.drawable.bg_page_press);

            tvPage.setTextColor(Color.WHITE);
            tvBubble.setTextColor(Color.parseColor("#8f8f8f"));

            // Only the page tab starts an action when selected; picking the bubble tab just
            // switches visibility.
            pageEffect.onAction();
        }
    }

    EffectPage getPageEffect() {
        return pageEffect;
    }

    /**
     * effectResult receives the string produced by the chosen effect; closeEffect is called when
     * either close icon is tapped.
     */
    public interface EffectResult {
        void effectResult(String url);

        void closeEffect();
    }
}
