// Plain stand-in for the IM vendor's demo app context (cn.rongcloud.im), which no registry serves.
package cn.rongcloud.im;

import android.content.Context;

/** Holds the application context that the IM screens use once the IM connection is up. */
public class SealAppContext {

    private static SealAppContext instance;
    private Context context;

    public static void init(Context context) {
        getInstance().context = context;
    }

    public static SealAppContext getInstance() {
        if (instance == null) {
            instance = new SealAppContext();
        }
        return instance;
    }
}
