// Plain stand-in for the IM service's UI kit (io.rong.imkit), which no registry serves.
package io.rong.imkit;

import android.content.Context;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

/** Entry point of the stand-in IM kit: connects through RongIMClient and keeps the user infos. */
public class RongIM {

    private static RongIM instance;
    private UserInfo currentUserInfo;
    private final java.util.Map<String, UserInfo> userInfoCache = new java.util.HashMap<String, UserInfo>();

    public static void init(Context context) {
        if (instance == null) {
            instance = new RongIM();
        }
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }

    public void logout() {
        currentUserInfo = null;
        RongIMClient.getInstance().disconnect();
    }
}
