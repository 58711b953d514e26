/*
 * Builds a three-page pager whose pages are a paint, an emoji and a contact fragment, each given
 * the matching result callback stored in this adapter. The setters need to run before a page is
 * first built, because getItem hands the callback to a fragment only when it creates it; the
 * adapter never passes a later callback to a page that already exists.
 */
package com.elvelix.apple.os12.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elvelix.apple.os12.fragment.media.FragmentContact;
import com.elvelix.apple.os12.fragment.media.FragmentEmoji;
import com.elvelix.apple.os12.fragment.media.FragmentPaint;

public class AdapterMedia extends FragmentPagerAdapter {

    private FragmentEmoji.EmojiResult emojiResult;
    private FragmentContact.ContactResult contactResult;

    private FragmentPaint.PaintResult paintResult;

    public void setEmojiResult(FragmentEmoji.EmojiResult emojiResult) {
        this.emojiResult = emojiResult;
    }

    public void setContactResult(FragmentContact.ContactResult contactResult) {
        this.contactResult = contactResult;
    }

    public void setPaintResult(FragmentPaint.PaintResult paintResult) {
        this.paintResult = paintResult;
    }


    public AdapterMedia(FragmentManager fm) {
        super(fm);
    }

    /**
     * Position 0 builds the paint page and 1 the emoji page; any other position, which with
     * getCount is only 2, builds the contact page. A callback that was never set reaches the
     * fragment as null.
     */
    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0: {
                FragmentPaint paint = new FragmentPaint();
                paint.setPaintResult(paintResult);
                return paint;
            }
            case 1: {
                FragmentEmoji emoji = new FragmentEmoji();
                emoji.setEmojiResult(emojiResult);
                return emoji;
            }
            default: {
                FragmentContact contact = new FragmentContact();
                contact.setContactResult(contactResult);
                return contact;
            }
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
