/*
 * Robolectric tests for the conversation-list screen reached after login, its logout flow, and the
 * sub-conversation list opened by URI. Each test logs in through the base-class helpers and starts
 * an activity. It then drives the activity with clicks, raw key events and permission results.
 * Finally it checks titles, toasts, started activities, local broadcasts and stored preferences.
 * The logout test also calls the local test server over HTTP, which shows the old access token was
 * revoked on the server side and not only forgotten by the app. title reads the custom action-bar
 * title and is shared by both title checks.
 */
package com.galrotix.chart;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galrotix.AppTestBase;
import com.galrotix.bean.AppUserInfo;
import com.galrotix.doctor.R;
import com.galrotix.home.chart.ConversationListActivity;
import com.galrotix.regist.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import cn.rongcloud.im.ui.activity.SealSearchMoreChattingRecordsActivity;
import cn.rongcloud.im.ui.activity.SubConversationListActivtiy;
import io.rong.imkit.fragment.ConversationListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message list that opens after login, its logout, and the sub-conversation list. */
public class ConversationListTest extends AppTestBase {

    /** Logs in; the login screen then opens the message list. */
    private static ConversationListActivity openMessageList() {
        login(ADMIN, ADMIN_PASSWORD);
        return start(ConversationListActivity.class);
    }

    /**
     * The title sits in a custom action-bar view rather than the default title, so its text is
     * fetched from that view's R.id.title. A screen without a custom view would throw a
     * NullPointerException here.
     */
    static String title(AppCompatActivity screen) {
        return ((TextView) screen.getSupportActionBar().getCustomView().findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void messageListShowsTheImListOpensSearchAndExitsOnTheSecondBack() {
        ConversationListActivity list = openMessageList();
        assertEquals("消息列表", title(list));
        assertEquals(View.GONE, list.getSupportActionBar().getCustomView().findViewById(R.id.btn_prv).getVisibility());
        // The conversation list itself is a ConversationListFragment hosted in the
        // conversationlist container.
        assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.conversationlist) instanceof ConversationListFragment);

        click(list, R.id.layout_search);
        waitForStarted(list, SealSearchMoreChattingRecordsActivity.class);

        // onKeyDown is called directly, which tests the activity's own handler without view
        // dispatch. The first press only shows a toast and keeps the activity open. The second
        // press finishes it.
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(list.isFinishing());
    }

    @Test
    public void refusedCameraMicrophoneAndStorageShowTheSettingsHint() {
        // All three permissions are denied beforehand, so opening the list must issue one runtime
        // request with code 100 for exactly those three.
        deny(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        ConversationListActivity list = openMessageList();
        String[] asked = shadowOf(list).getLastRequestedPermission().requestedPermissions;
        assertEquals(100, shadowOf(list).getLastRequestedPermission().requestCode);
        assertEquals(3, asked.length);
        // Answering with three denials runs the activity's result handler. That handler shows a
        // settings hint whose text embeds the app name from resources.
        list.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("在设置-应用-" + list.getString(R.string.app_name) + "-权限中开启相机、录音、存储空间权限，以正常使用App。",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutAsksThenBroadcastsExitClearsTheSavedUserAndOpensLogin() throws Exception {
        ConversationListActivity list = openMessageList();
        // The token is kept before logout so it can be replayed against the server afterwards.
        String oldToken = AppUserInfo.getInstance().getAccessToken();
        final List<String> broadcasts = new ArrayList<String>();
        // A local receiver records every action broadcast under the exit action, so the test can
        // count how many fired.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("EXIT_trt_doctor"));

        // Logout first shows a confirm dialog. Only tapping its OK view carries out the logout.
        click(list, R.id.img_logout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出登录吗？", ((TextView) dialog.findViewById(R.id.textView_tip)).getText().toString());
        dialog.findViewById(R.id.textView_ok).performClick();
        waitForStarted(list, LoginActivity.class);
        // The list prints with a single entry, so the exit broadcast was sent exactly once.
        assertEquals("[EXIT_trt_doctor]", broadcasts.toString());
        // The saved token is overwritten with an empty string rather than removed. If the key were
        // absent, the null default would come back instead.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app()).getString("accessToken", null));
        assertFalse(AppUserInfo.getInstance().isLogin());

        // The server is queried directly with the old token. The \A delimiter makes Scanner return
        // the whole body as one token.
        InputStream in = new URL("http://127.0.0.1:8090/doctor/common/info?accessToken=" + oldToken).openStream();
        JSONObject reply = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        assertEquals("AUTH-1002", reply.getJSONObject("error").getString("code"));
    }

    @Test
    public void subConversationListOpensByItsUriTitledSystemMessages() {
        login(ADMIN, ADMIN_PASSWORD);
        // The URI is resolved through the package manager first, which proves the manifest maps it
        // to SubConversationListActivtiy. The class name is then set explicitly because start
        // builds that class.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.galrotix.doctor/subconversationlist?type=system"));
        assertEquals(SubConversationListActivtiy.class.getName(),
                app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        intent.setClassName(app(), SubConversationListActivtiy.class.getName());
        assertEquals("系统消息", title(start(SubConversationListActivtiy.class, intent)));
    }
}
