/*
 * Returns an identifier for the device. When the system provides a non-empty ANDROID_ID, that
 * value is used. Otherwise a random UUID is created on first use, saved in the default
 * SharedPreferences under KEY_UUID, and read back on later calls.
 */
package com.galrotix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备唯一标识：优先用 ANDROID_ID，取不到时生成一个 UUID 并保存，之后一直使用它。
 */
public class GeneralDeviceId {

    private static final String KEY_UUID = "deviceUUID";

    public static String getMobileUUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null && !androidId.isEmpty()) {
            return androidId;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String uuid = preferences.getString(KEY_UUID, "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously, so a later call reads the same UUID; it lasts until the
            // app's data is cleared.
            preferences.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }
}
