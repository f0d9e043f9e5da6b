package com.galrotix;

import java.io.File;

/**
 * The app's Application under Robolectric, whose package has no native library directory; Fresco's
 * SoLoader needs one to exist before MyApplication initialises Fresco.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        File nativeDir = new File(getCacheDir(), "lib");
        nativeDir.mkdirs();
        getApplicationInfo().nativeLibraryDir = nativeDir.getPath();
        super.onCreate();
    }
}
