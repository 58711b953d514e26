/*
 * Drives a picker of four bubble effects shown next to a preview message. The constructor dims
 * every label to 0.6 alpha and listens on the four send icons. In onClick the label alpha serves
 * as the selection state: the first tap on an icon selects its row and plays the effect on the
 * preview, and a second tap on the same icon passes the effect code to the callback.
 */
package com.elvelix.apple.os12.media.effect;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.custom.list.MeMessage;
import com.elvelix.apple.os12.item.ItemMessage;
import com.elvelix.apple.os12.media.EffectClass;
import com.elvelix.apple.os12.until.Untils;

import java.util.ArrayList;

/**
 * Index i of tv and im refers to the same row, so the two id arrays must list their views in
 * matching order.
 */
public class EffectBubble implements View.OnClickListener {
    private MeMessage meView;
    private TextView[] tv;
    private ImageView [] im;
    private EffectClass.EffectResult effectResult;
    private String strEffect;

    public EffectBubble(View view,EffectClass.EffectResult effectResult){
        this.effectResult = effectResult;
        meView = view.findViewById(R.id.me_view);
        meView.setSample(true);
        int [] id = new int[]{R.id.tv_1,R.id.tv_2,R.id.tv_3,R.id.tv_4};
        tv = new TextView[id.length];
        for (int i=0;i<id.length;i++){
            tv[i] = view.findViewById(id[i]);
            tv[i].setAlpha(0.6f);
        }
        id = new int[]{R.id.im_sent_1,R.id.im_sent_2,R.id.im_sent_3,R.id.im_sent_4};
        im = new ImageView[id.length];
        for (int i=0;i<id.length;i++){
            im[i] = view.findViewById(id[i]);
            im[i].setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        for (int i=0;i<im.length;i++){
            if(im[i].getId() == view.getId()){
                // Only the selected row has alpha 1, so a tap on an unselected row selects it. A
                // tap on the already-selected row falls through to the send branch.
                if(tv[i].getAlpha() < 1){
                    tv[i].setAlpha(1f);
                    im[i].setImageResource(R.drawable.ic_sent);
                    // The code is the row number after "@&", so row index 0 gives "@&1" and index
                    // 3 gives "@&4".
                    strEffect = "@&"+(i+1);
                    // Moves the preview message view under the chosen label so that the effect
                    // plays beside that row.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) meView.getLayoutParams();
                    params.addRule(RelativeLayout.BELOW,tv[i].getId());
                    meView.setLayoutParams(params);
                    meView.startEffect(Untils.getTypeMode(strEffect),-1,-1);
                }else {
                    // strEffect still holds the code set by the earlier tap that selected this
                    // row.
                    effectResult.effectResult(strEffect);
                }
            }else {
                // Every other row is reset to dimmed with the unselected icon, so at most one row
                // is selected at a time.
                tv[i].setAlpha(0.6f);
                im[i].setImageResource(R.drawable.ic_cycle);
            }
        }

    }

    public void setMessage(ItemMessage itemMessage){
        // The preview is given an empty id list on each call.
        meView.setItemMessage(itemMessage,new ArrayList<Long>());
    }

}
