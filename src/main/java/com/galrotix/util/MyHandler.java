/*
 * Base main-thread Handler for subclasses; mActivity.get() returns null once the activity has been
 * collected, so subclasses check it before use.
 */
package com.galrotix.util;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * 主线程 Handler，只弱引用所属的 Activity，Activity 销毁后不再处理消息。
 */
public class MyHandler extends Handler {

    protected WeakReference<Activity> mActivity;

    public MyHandler(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
    }
}
