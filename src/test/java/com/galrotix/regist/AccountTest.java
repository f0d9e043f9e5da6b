/*
 * Checks the account flows around the login screen against the `server` fake that `AppTestBase`
 * provides: logging in with a stored token, registering the device, switching environments, forced
 * logout and the protocol page. `restartApp` imitates a new process. It drops the queued started
 * activities, the in-memory user and the IM connection, then runs `Application.onCreate` again,
 * while saved preferences survive. Most tests log in, change server or stored state, then restart
 * or open a screen, and observe the result through Robolectric shadows: started intents, popups
 * and toasts.
 */
package com.galrotix.regist;

import android.os.Build;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galrotix.AppTestBase;
import com.galrotix.MainActivity;
import com.galrotix.MyApplication;
import com.galrotix.actionbar.UserNeedLogoutDlg;
import com.galrotix.bean.AppUserInfo;
import com.galrotix.doctor.R;
import com.galrotix.home.chart.ConversationListActivity;
import com.galrotix.home.product.ProductActivity;
import com.galrotix.util.Common;
import com.galrotix.util.Common4Server;
import com.galrotix.util.PreferenceHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs around the login screen: stored-token login, device registration, environments,
 *  forced logout and the protocol page. */
public class AccountTest extends AppTestBase {

    /** The process ends and the app starts again: memory is gone, the saved preferences stay. */
    private static void restartApp() {
        // `getNextStartedActivity` removes each intent it returns, so the empty loop empties the
        // queue. Without it, a later `waitForStarted` could match a screen that was started before
        // the restart.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // screens started before do not count
        }
        // A fresh `AppUserInfo` clears the in-memory login state, as a new process would have.
        AppUserInfo.setInstance(new AppUserInfo());
        // Disconnecting first means the `CONNECTED` check in the cold-start test can only pass
        // through a new connection made after the restart.
        RongIMClient.getInstance().disconnect();
        ((MyApplication) app()).onCreate();
    }

    /**
     * The first login leaves a token in preferences. After the restart, the login screen must move
     * on to the conversation list by itself.
     */
    @Test
    public void aColdStartLogsInWithTheStoredToken() {
        login(ADMIN, ADMIN_PASSWORD);
        restartApp();
        LoginActivity login = openLoginScreen();
        waitForStarted(login, ConversationListActivity.class);
        // The password field stays empty, which shows the login used the stored token and not
        // typed credentials.
        assertEquals("", text(login, R.id.editText_passwd));
        AppUserInfo user = AppUserInfo.getInstance();
        assertTrue(user.isLogin());
        assertEquals("悦颜美容示范店", user.getShopName()); // getDetailUserInfo
        assertEquals("doctor_2001", user.getIMId()); // getRongIMToken
        // The IM client is connected again without any user action.
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED,
                RongIMClient.getInstance().getCurrentConnectionStatus());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsLeavesTheLoginScreenAndChecksForUpdates() {
        login(ADMIN, ADMIN_PASSWORD);
        // The popup from the first login is kept so the wait below accepts only a newer, showing
        // popup; without it, the old popup could satisfy the wait.
        final PopupWindow firstOffer = shadowOf(app()).getLatestPopupWindow();
        server.reset(); // the server has ended every session
        restartApp();
        final LoginActivity login = openLoginScreen();
        waitFor("update offer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
                return popup != null && popup != firstOffer && popup.isShowing();
            }
        });
        // With the rejected token the user stays on an unfinished login screen and is not logged
        // in.
        assertFalse(login.isFinishing());
        assertFalse(AppUserInfo.getInstance().isLogin());
    }

    @Test
    public void theDeviceIsRegisteredOnceForTheCurrentInterfaceInfo() throws Exception {
        login(ADMIN, ADMIN_PASSWORD); // a first start: nothing stored
        // On a first start, the current interface info is saved to preferences, and the server
        // records the device under its id with the build model.
        assertEquals(Common4Server.getStrCurrentInterfaceInfo(), PreferenceHelper.getIntefaceInfo(app(), ""));
        JSONObject devices = server.record("devices");
        assertEquals(Build.MODEL, devices.getJSONObject(Common4Server.getDeviceId()).getString("model"));

        // The server's device record is deleted, then the app restarts. An empty `devices` record
        // afterwards shows that no second registration happened, because the stored interface info
        // already matches.
        devices.remove(Common4Server.getDeviceId());
        restartApp();
        waitForStarted(openLoginScreen(), ConversationListActivity.class);
        assertEquals(0, server.record("devices").length());
    }

    @Test
    public void fiveTapsOnTheLogoOpenTheEnvironmentsAndTheChoiceAppliesAfterARestart() throws Exception {
        LoginActivity login = openLoginScreen();
        for (int i = 0; i < 5; i++)
            click(login, R.id.img_logo);
        // The fifth tap on the logo starts the environment screen.
        EnvSetActivity env = start(EnvSetActivity.class, waitForStarted(login, EnvSetActivity.class));
        assertTrue(env.findViewById(R.id.layout_envDev).isShown());
        assertEquals("注意：此安装包使用的是融云开发环境YOUR_RONG_CLOUD_DEV_APP_KEY", text(env, R.id.tv_rongAppKey));
        click(env, R.id.layout_envDev);
        assertEquals("需要重启App，环境设置才能生效", ShadowToast.getTextOfLatestToast());
        ImageView devIcon = (ImageView) env.findViewById(R.id.layout_envDev).findViewWithTag("img");
        // The drawable's resource id on the dev row marks that row as the selected environment.
        assertEquals(R.mipmap.btn_skin_new, shadowOf(devIcon.getDrawable()).getCreatedFromResId());
        // The choice is saved as `_dev` but only applies after a restart, as the toast above says.
        assertEquals("_dev", PreferenceHelper.getEnvSet(app(), ""));

        restartApp();
        openLoginScreen();
        // After the restart, both the properties web host and the server host resolve to the dev
        // environment's values.
        assertEquals("http://localhost:8090", Common.getPropertiesURL(app(), "webHost"));
        assertEquals("http://localhost:8090", Common4Server.getHost());
    }

    @Test
    public void anEndedSessionShowsTheLogoutNoticeWhichLeadsToTheLoginScreen() {
        login(ADMIN, ADMIN_PASSWORD);
        server.reset(); // e.g. the account logged in on another device
        ProductActivity products = start(ProductActivity.class); // any screen that asks the server
        UserNeedLogoutDlg notice = start(UserNeedLogoutDlg.class, waitForStarted(products, UserNeedLogoutDlg.class));
        assertEquals("下线通知", text(notice, R.id.textView_title));
        assertEquals("您的账号在另一台设备上登录，您被迫下线", text(notice, R.id.textView_tip));

        click(notice, R.id.textView_cancel);
        assertTrue(notice.isFinishing());
        assertFalse(AppUserInfo.getInstance().isLogin());
        // Logout leaves `accessToken` as an empty string rather than removing it; the `null`
        // default would show a removal.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app()).getString("accessToken", null));
        MainActivity main = start(MainActivity.class, waitForStarted(notice, MainActivity.class));
        // `MainActivity`, reached from the notice, at once starts the login screen for a result.
        ShadowActivity.IntentForResult gate = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), gate.intent.getComponent().getClassName());
    }

    @Test
    public void theProtocolLinkShowsTheServersProtocolPage() throws Exception {
        LoginActivity login = openLoginScreen();
        click(login, R.id.tv_protocol);
        RegistProtocolActivity page = start(RegistProtocolActivity.class, waitForStarted(login, RegistProtocolActivity.class));
        String url = shadowOf((WebView) page.findViewById(R.id.wv_protocol)).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:8090/page/protocol.html", url);
        // The loaded URL is fetched directly to check that the server really serves the page with
        // the expected heading.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = connection.getInputStream();
        // The `\A` delimiter makes `Scanner` return the whole stream as one token.
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(html.contains("用户注册协议"));
    }
}
