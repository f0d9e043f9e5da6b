/*
 * Provides one shared DisplayImageOptions for Universal Image Loader. It shows the same
 * placeholder while loading, for an empty URI and on failure, caches in memory and on disk, and
 * decodes to RGB_565. getDisplayHeadOptions returns this same instance.
 */
package com.galrotix.util;

import android.graphics.Bitmap;

import com.galrotix.doctor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * ImageLoader 的显示选项：头像和普通图片。
 */
public class DisplayImageOptionsMgr {

    private static DisplayImageOptions defaultOptions;

    /** 头像与普通图片用同样的占位图 */
    public static DisplayImageOptions getDisplayHeadOptions() {
        return getDefaultOptions();
    }

    public static DisplayImageOptions getDefaultOptions() {
        if (defaultOptions == null) {
            // Built on first call and reused afterwards; RGB_565 uses 2 bytes per pixel instead of
            // 4 for ARGB_8888 and keeps no alpha.
            defaultOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.pictures_no)
                    .showImageForEmptyUri(R.mipmap.pictures_no)
                    .showImageOnFail(R.mipmap.pictures_no)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return defaultOptions;
    }
}
