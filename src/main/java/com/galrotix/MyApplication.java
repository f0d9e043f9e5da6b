/*
 * Sets up process-wide services once, when the app process starts. It keeps a static application
 * Context, configures Fresco and Universal Image Loader, starts the network helper and the Rong IM
 * client, and finally restores the saved user.
 */
package com.galrotix;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.galrotix.bean.AppUserInfo;
import com.galrotix.util.DisplayImageOptionsMgr;
import com.galrotix.util.NetHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.RongIM;

/**
 * 应用入口：初始化图片库、网络、IM，并恢复保存的登录用户。
 */
public class MyApplication extends Application {

    /**
     * Null until onCreate runs, so getContext() returns null if called before then.
     */
    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the init calls below, so getContext() already returns it while they run.
        mContext = getApplicationContext();

        // 只用 Java 解码，不加载 Fresco 的 native 库
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .experiment().setNativeCodeDisabled(true).build());
        // These default options apply to every displayImage call that passes no options of its
        // own.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(DisplayImageOptionsMgr.getDefaultOptions()).build());
        NetHelper.init();
        RongIM.init(this);
        AppUserInfo.getInstance().initUserInfo(this);
    }
}
