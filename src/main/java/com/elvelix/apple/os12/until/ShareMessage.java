/*
 * Wraps one private SharedPreferences file named share_message, with a getter and a putter for
 * each key constant; getters give a default while a key is absent, and putters write with apply,
 * which updates the in-memory values at once and saves to disk later. The swatch list is kept as a
 * Gson JSON string under one key.
 */
package com.elvelix.apple.os12.until;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.item.ItemColor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The app's stored preferences: first-sync flag, whether the app is in front, sound and vibrate,
 * text size, background, bubble style and text colours, coins and the paint swatches.
 */
public class ShareMessage {

    private static final String NAME = "share_message";
    private static final String SYNC = "sync";
    private static final String ACTIVITY_RUN = "activity_run";
    private static final String SOUND = "sound";
    private static final String VIBRATE = "vibrate";
    private static final String TEXT_SIZE = "text_size";
    private static final String BG = "bg";
    private static final String BUBBLE_ME = "bubble_me";
    private static final String BUBBLE_YOU = "bubble_you";
    private static final String COLOR_TEXT_ME = "color_text_me";
    private static final String COLOR_TEXT_YOU = "color_text_you";
    private static final String COIN = "coin";
    private static final String ARR_COLOR = "arr_color";

    /**
     * Every ShareMessage opens the same named file, so instances made in different places read and
     * write the same values.
     */
    private SharedPreferences preferences;

    public ShareMessage(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * True until the first sync from the system store has finished.
     */
    public boolean getSync() {
        // The default true means a fresh install, or cleared app data, reports the first sync as
        // still due.
        return preferences.getBoolean(SYNC, true);
    }

    public void putSync(boolean sync) {
        preferences.edit().putBoolean(SYNC, sync).apply();
    }

    /**
     * True while MainActivity is alive; the popup is not shown then.
     */
    public boolean isActivityRun() {
        return preferences.getBoolean(ACTIVITY_RUN, false);
    }

    public void putFlagActivityRun(boolean run) {
        preferences.edit().putBoolean(ACTIVITY_RUN, run).apply();
    }

    public boolean getEnableSound() {
        return preferences.getBoolean(SOUND, true);
    }

    public void putEnableSound(boolean enable) {
        preferences.edit().putBoolean(SOUND, enable).apply();
    }

    public boolean getEnableVibrate() {
        return preferences.getBoolean(VIBRATE, true);
    }

    public void putEnableVibrate(boolean enable) {
        preferences.edit().putBoolean(VIBRATE, enable).apply();
    }

    /**
     * Message text size in sp.
     */
    public int getTextSize() {
        return preferences.getInt(TEXT_SIZE, 15);
    }

    public void putTextSize(int size) {
        preferences.edit().putInt(TEXT_SIZE, size).apply();
    }

    /**
     * Uri of the background image, or "" for none.
     */
    public String getBg() {
        return preferences.getString(BG, "");
    }

    public void putBg(String uri) {
        preferences.edit().putString(BG, uri).apply();
    }

    public int getBubbleMe() {
        // The stored value is a drawable resource id; with none stored it is bubble_me_1 here and
        // bubble_you_1 for the other side.
        return preferences.getInt(BUBBLE_ME, R.drawable.bubble_me_1);
    }

    public void putBubbleMe(int res) {
        preferences.edit().putInt(BUBBLE_ME, res).apply();
    }

    public int getBubbleYou() {
        return preferences.getInt(BUBBLE_YOU, R.drawable.bubble_you_1);
    }

    public void putBubbleYou(int res) {
        preferences.edit().putInt(BUBBLE_YOU, res).apply();
    }

    public int getColorTextMe() {
        // With nothing stored, own messages get white text and the other side's get black text.
        return preferences.getInt(COLOR_TEXT_ME, Color.WHITE);
    }

    public void putColorTextMe(int color) {
        preferences.edit().putInt(COLOR_TEXT_ME, color).apply();
    }

    public int getColorTextYou() {
        return preferences.getInt(COLOR_TEXT_YOU, Color.BLACK);
    }

    public void putColorTextYou(int color) {
        preferences.edit().putInt(COLOR_TEXT_YOU, color).apply();
    }

    public int getCoin() {
        // Coins start at zero; putCoin overwrites the total, so callers work out the new sum
        // before calling it.
        return preferences.getInt(COIN, 0);
    }

    public void putCoin(int coin) {
        preferences.edit().putInt(COIN, coin).apply();
    }

    /**
     * The seven paint swatches; by default seven colours with the first one chosen.
     */
    public ArrayList<ItemColor> getArrColor() {
        // A null default, not an empty string, tells a list that was never saved apart from a
        // saved one.
        String json = preferences.getString(ARR_COLOR, null);
        if (json == null) {
            ArrayList<ItemColor> arr = new ArrayList<>();
            // Seven swatches in this order; the ones given as hex literals have alpha 0xFF, so
            // they are fully opaque.
            int[] colors = {Color.BLACK, Color.RED, 0xFFFF9500, Color.YELLOW, 0xFF4CD964, 0xFF007AFF, 0xFF8E44AD};
            for (int i = 0; i < colors.length; i++) {
                // Only index 0 gets true, so exactly one swatch starts selected.
                arr.add(new ItemColor(colors[i], i == 0));
            }
            return arr;
        }
        // The anonymous TypeToken subclass keeps the generic type so Gson builds ItemColor
        // objects; the default list above is not written back, so it is rebuilt on each call until
        // putArrColor saves one.
        return new Gson().fromJson(json, new TypeToken<ArrayList<ItemColor>>() {
        }.getType());
    }

    public void putArrColor(ArrayList<ItemColor> arr) {
        preferences.edit().putString(ARR_COLOR, new Gson().toJson(arr)).apply();
    }
}
