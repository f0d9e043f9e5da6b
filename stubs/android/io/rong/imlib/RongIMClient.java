// Plain stand-in for the IM service's client SDK (io.rong.imlib), which no registry serves.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

/** Keeps the connection state of the stand-in IM client; it holds no conversations. */
public class RongIMClient {

    private static final RongIMClient instance = new RongIMClient();
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;

    public static RongIMClient getInstance() {
        return instance;
    }

    /** A non-empty token connects; the callback runs on the main thread, as the SDK's does. */
    public static void connect(final String token, final ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.isEmpty()) {
                    callback.onTokenIncorrect();
                } else {
                    instance.status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
                    // Any non-empty token connects, and the token itself is handed to onSuccess as
                    // the user id, unlike the real SDK, which checks the token with its server and
                    // reports the user id bound to it.
                    callback.onSuccess(token);
                }
            }
        });
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public void disconnect() {
        status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        if (status == ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            // A fixed count of zero in this stub, whatever was received.
            callback.onSuccess(0);
        } else {
            callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
        }
    }

    public enum ErrorCode {
        RC_NET_UNAVAILABLE, RC_CONN_USER_OR_PASSWD_ERROR
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, CONNECTING, DISCONNECTED
        }
    }

    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }
}
