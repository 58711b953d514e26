package com.elvelix.apple.os12;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

/**
 * The device's SMS radio for runs and tests: the host has no telephony service, which
 * SmsManager.divideMessage needs. Sending itself is recorded by Robolectric's ShadowSmsManager.
 */
@Implements(SmsManager.class)
public class HostSms extends ShadowSmsManager {

    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        ArrayList<String> parts = new ArrayList<>();
        for (int i = 0; i < text.length(); i += 153) {
            parts.add(text.substring(i, Math.min(text.length(), i + 153)));
        }
        return parts;
    }
}
