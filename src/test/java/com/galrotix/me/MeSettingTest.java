/*
 * Tests of the settings screen reached from the me tab: the version check and update download,
 * refusing storage during a forced update, logout, and the password change form. Every test opens
 * the screen through openSettings, which opens the me tab, starts settings from its row, and then
 * waits for pending server calls and the main looper. openSettings also keeps the main activity in
 * the main field so the logout test can check that it finishes too. The fake server's records set
 * up versions, and its tables are read back to check what the app stored.
 */
package com.galrotix.me;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.galrotix.AppTestBase;
import com.galrotix.MainActivity;
import com.galrotix.bean.AppUserInfo;
import com.galrotix.doctor.R;
import com.galrotix.me.setting.ModifyPasswdActivity;
import com.galrotix.regist.LoginActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static com.galrotix.me.MeTabTest.openFromMeTab;
import static com.galrotix.me.MeTabTest.openMeTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen of the me tab: version and update, logout, password change. */
public class MeSettingTest extends AppTestBase {

    /**
     * Set by openSettings; the logout test asserts that this main screen finishes along with
     * settings.
     */
    private MainActivity main;

    private MeSettingActivity openSettings() throws InterruptedException {
        main = openMeTab(ADMIN, ADMIN_PASSWORD);
        MeSettingActivity settings = openFromMeTab(main, R.id.layout_setting, MeSettingActivity.class);
        // the me tab's shop-info replies mark the user logged in: let them land first
        joinServerCalls();
        // Idling after joining lets the callbacks those replies posted run before the test
        // inspects the screen.
        ShadowLooper.idleMainLooper();
        return settings;
    }

    private static void waitForNewerVersionText(final MeSettingActivity settings) {
        waitFor("version text", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The row shows this text only once the server's version compares as newer than
                // the installed one.
                return text(settings, R.id.tv_version).equals("更新到最新版本");
            }
        });
    }

    /** Taps the row and then "立即更新" in the popup that the newer server version brings up. */
    private static void acceptUpdate(final MeSettingActivity settings) {
        click(settings, R.id.layout_newVersion);
        waitFor("update popup", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
                // The context check picks the popup belonging to this settings screen, not one
                // left over from an earlier screen.
                return popup != null && popup.isShowing() && popup.getContentView().getContext() == settings;
            }
        });
        // The popup is fetched again after the wait, and the tap on tv_update accepts the update.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_update).performClick();
    }

    @Test
    public void settingsShowNewerVersionAndTheUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
        final MeSettingActivity settings = openSettings();
        waitForNewerVersionText(settings);
        assertEquals("当前版本为  V1.0.0", text(settings, R.id.textView_version));

        acceptUpdate(settings);
        // A one-element array lets the anonymous Callable pass the intent it found back out, since
        // captured locals must be final.
        final Intent[] install = new Intent[1];
        waitFor("installer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes one started intent from the queue, so non-installer intents are
                // skipped until an ACTION_VIEW one appears.
                install[0] = shadowOf(settings).getNextStartedActivity();
                return install[0] != null && Intent.ACTION_VIEW.equals(install[0].getAction());
            }
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The downloaded package must exist with content at this path under external storage.
        File apk = new File(Environment.getExternalStorageDirectory(), "Galrotix_Doctor/update.apk");
        assertTrue(apk.length() > 0);
    }

    @Test
    public void aServerVersionWithATwoDigitPartIsNewer() throws Exception {
        // Installed 1.9.0 against server v1.10.0: the middle parts rank 10 over 9 only when
        // compared as numbers, since as text "1" sorts before "9". The newer-version text
        // therefore shows a numeric comparison that also accepts the leading v.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.9.0";
        server.record("version").put("versionNO", "v1.10.0");
        final MeSettingActivity settings = openSettings();
        waitForNewerVersionText(settings);
    }

    @Test
    public void refusingStorageForAForcedUpdateExitsTheApp() throws Exception {
        // isForced makes the server's version a forced update, so refusing storage cannot simply
        // leave the installed version running.
        server.record("version").put("isForced", true);
        deny(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MeSettingActivity settings = openSettings();
        acceptUpdate(settings);
        String[] asked = shadowOf(settings).getLastRequestedPermission().requestedPermissions;
        // The denial is delivered with request code 100, the code the test expects the screen to
        // handle. It must lead to the permission toast and a MainActivity start whose "exit" extra
        // is true.
        settings.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED});
        waitForToast("在设置-应用-" + settings.getString(R.string.app_name) + "-权限中开启存储空间权限，以正常使用App。");
        assertTrue(waitForStarted(settings, MainActivity.class).getBooleanExtra("exit", false));
    }

    @Test
    public void logoutAsksFirstThenEndsTheSessionAndOpensTheLoginScreen() throws Exception {
        final MeSettingActivity settings = openSettings();
        click(settings, R.id.btn_logout);
        // The logout button only opens a confirm dialog; nothing ends until textView_ok is tapped.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出登录吗？", ((android.widget.TextView) dialog.findViewById(R.id.textView_tip)).getText().toString());
        dialog.findViewById(R.id.textView_ok).performClick();
        // The login screen is started by the main screen, so the wait is on main, not on settings.
        waitForStarted(main, LoginActivity.class);
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
        // The access token is emptied both on the in-memory user and in the server's first account
        // record.
        assertFalse(AppUserInfo.getInstance().isLogin());
        assertEquals("", AppUserInfo.getInstance().getAccessToken());
        JSONArray accounts = server.table("accounts");
        assertEquals("", accounts.getJSONObject(0).getString("accessToken"));
    }

    private static ModifyPasswdActivity openPasswordChange(MeSettingActivity settings) {
        click(settings, R.id.layout_modifyPwd);
        return start(ModifyPasswdActivity.class, waitForStarted(settings, ModifyPasswdActivity.class));
    }

    private static void typePasswords(ModifyPasswdActivity screen, String current, String fresh, String again) {
        ((EditText) screen.findViewById(R.id.editText_currentps)).setText(current);
        ((EditText) screen.findViewById(R.id.editText_newps)).setText(fresh);
        ((EditText) screen.findViewById(R.id.editText_confirmps)).setText(again);
        // Each call fills all three fields before tapping submit, so every check below sees one
        // complete entry.
        click(screen, R.id.btn_modifypwd);
    }

    @Test
    public void passwordChangeChecksCurrentNewAndRepeatInOrder() throws Exception {
        ModifyPasswdActivity screen = openPasswordChange(openSettings());
        // Each step corrects the previous error and brings up the next one, which shows the checks
        // run in order: current, new, repeat, then whether the two new entries match.
        typePasswords(screen, "", "", "");
        waitForToast(screen.getString(R.string.regist_error_pwd));
        typePasswords(screen, ADMIN_PASSWORD, "", "");
        waitForToast("请输入新密码");
        typePasswords(screen, ADMIN_PASSWORD, "newpass1", "");
        waitForToast("请再次输入新密码");
        typePasswords(screen, ADMIN_PASSWORD, "newpass1", "newpass2");
        waitForToast("两次输入的密码不相同");
        // None of the failed checks closes the screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneIsRefused() throws Exception {
        final ModifyPasswdActivity screen = openPasswordChange(openSettings());
        // Before submitting, the test waits for the screen's private strPublicKey field to become
        // non-empty, reading it by reflection.
        final Field key = ModifyPasswdActivity.class.getDeclaredField("strPublicKey");
        key.setAccessible(true);
        waitFor("public key", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !((String) key.get(screen)).isEmpty();
            }
        });
        typePasswords(screen, ADMIN_PASSWORD, "newpass1", "newpass1");
        waitForToast("修改成功");
        assertTrue(screen.isFinishing());

        // A fresh login with the old password must be refused, and logging in with the new
        // password must then go through.
        LoginActivity login = openLoginScreen();
        typeCredentials(login, ADMIN, ADMIN_PASSWORD);
        click(login, R.id.btn_login);
        waitForToast("账号或密码错误");
        login(ADMIN, "newpass1");
    }
}
