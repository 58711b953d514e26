/*
 * Offers a swipeable set of full-screen effects: a ViewPager of pages, a caption that names the
 * current effect, a preview message and a Page view that plays the effect. Selecting page i gives
 * effect number i+5. That number sets both the code string reported on send and the value passed
 * to Page.action. A click on the send icon hands the current code to the callback, and onAction
 * returns to the first page.
 */
package com.elvelix.apple.os12.media.effect;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.adapter.AdapterEffectMessage;
import com.elvelix.apple.os12.custom.effect.Page;
import com.elvelix.apple.os12.custom.list.MeMessage;
import com.elvelix.apple.os12.item.ItemMessage;
import com.elvelix.apple.os12.media.EffectClass;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class EffectPage implements View.OnClickListener {
    private Page pageView;
    private ViewPager vp;
    private EffectClass.EffectResult effectResult;
    /**
     * Captions are indexed by page position, so the adapter must not yield more than these nine
     * pages.
     */
    private String[] name = new String[]{
            "CONFETTI","HEADLIGHT","BALLOON","CONFETTI","LOVE",
            "FIREWORK","LASER","FIREBALL","FLARES"};
    private TextView tvName;
    private String strEffect;
    private MeMessage meView;

    public EffectPage(Fragment fragment, View view, EffectClass.EffectResult effectResult){
        this.effectResult = effectResult;
        pageView = view.findViewById(R.id.page_view);
        vp = view.findViewById(R.id.vp_effect);
        tvName = view.findViewById(R.id.tv_name_page);
        tvName.setText("SENT WITH "+name[0]);
        // Matches page 0, because onPageSelected does not fire for the page shown first.
        strEffect = "@&5";
        meView = view.findViewById(R.id.me_view_page);
        meView.setSample(true);
        view.findViewById(R.id.im_sent_page).setOnClickListener(this);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Pages 0 to 4 give effects 5 to 9, which become "@&5" to "@&9". Pages 5 to 8 give
                // 10 to 13, which use one hex-style digit, "@&a" to "@&d". Any later page keeps
                // the previous code.
                int effect = i+5;
                if(effect < 10){
                    strEffect = "@&"+effect;
                }else if(effect == 10){
                    strEffect = "@&a";
                }else if(effect == 11){
                    strEffect = "@&b";
                }
                else if(effect == 12){
                    strEffect = "@&c";
                }
                else if(effect == 13){
                    strEffect = "@&d";
                }
                tvName.setText("SENT WITH "+name[i]);

                // Effect 6, on page 1, is centred on the preview message. With x 40 and width 200
                // the centre x is 40 + 100 = 140. All other effects get 0,0.
                if(effect == 6){
                    int x = (int) (meView.getX()+(meView.getWidth()/2));
                    int y = (int) (meView.getY()+(meView.getHeight()/2));
                    pageView.setXY(x,y);
                    pageView.action(effect,-1,-1);
                }else {
                    pageView.action(effect,0,0);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        AdapterEffectMessage adapter=
                new AdapterEffectMessage(fragment.getChildFragmentManager());
        vp.setAdapter(adapter);
        CircleIndicator indicator = view.findViewById(R.id.indicator);
        indicator.setViewPager(vp);
    }

    public void setMessage(ItemMessage itemMessage){
        meView.setItemMessage(itemMessage,new ArrayList<Long>());
    }

    /**
     * Resets to page 0 and replays its effect. The direct call is needed because ViewPager fires
     * no page-selected event when it is already on page 0; from another page that event plays it.
     */
    public void onAction(){
        if (vp.getCurrentItem() == 0) pageView.action(5,-1,-1);
        else vp.setCurrentItem(0);
    }

    public Page getPageView() {
        return pageView;
    }

    @Override
    public void onClick(View view) {
        // Sends whichever code the most recent page selection stored.
        effectResult.effectResult(strEffect);
    }
}
