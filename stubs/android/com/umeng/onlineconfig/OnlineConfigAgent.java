// Plain stand-in for Umeng's online-config SDK (com.umeng.onlineconfig), which no registry serves.
package com.umeng.onlineconfig;

import android.content.Context;

/** The stand-in has no online parameters to fetch; the app reads its settings from its assets. */
public class OnlineConfigAgent {

    private static final OnlineConfigAgent instance = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return instance;
    }

    public void updateOnlineConfig(Context context) {
    }
}
