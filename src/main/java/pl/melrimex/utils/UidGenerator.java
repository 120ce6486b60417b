/*
 * Builds uids from the device's ANDROID_ID, read once in the constructor, and the current clock;
 * one instance can call generate any number of times.
 */
package pl.melrimex.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Makes uids of the form "ANDROID_ID;time in ms", so a uid tells which device created it.
 */
public class UidGenerator {
    private final String deviceId;

    public UidGenerator(Context context) {
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String generate() {
        return deviceId + ";" + System.currentTimeMillis();
    }
}
