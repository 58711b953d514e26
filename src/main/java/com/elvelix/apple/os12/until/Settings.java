package com.elvelix.apple.os12.until;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The MMS settings that klinker's ApnUtils.initDefaultApns stores in the default preferences
 * (mmsc_url, mms_proxy, mms_port). They are read once and kept until a reload is asked for.
 */
public class Settings {

    private static Settings settings;

    private String mmsc;
    private String mmsProxy;
    private String mmsPort;

    private Settings(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        mmsc = preferences.getString("mmsc_url", "");
        mmsProxy = preferences.getString("mms_proxy", "");
        mmsPort = preferences.getString("mms_port", "");
    }

    public static Settings get(Context context) {
        return get(context, false);
    }

    public static synchronized Settings get(Context context, boolean reload) {
        if (settings == null || reload) {
            settings = new Settings(context);
        }
        return settings;
    }

    public String getMmsc() {
        return mmsc;
    }

    public String getMmsProxy() {
        return mmsProxy;
    }

    public String getMmsPort() {
        return mmsPort;
    }
}
