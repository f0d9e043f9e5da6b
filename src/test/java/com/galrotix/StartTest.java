/*
 * Walks the app from the splash to the message list against the backend that AppTestBase resets
 * before each test. It checks the splash's timing, the login screen's refusals of empty or wrong
 * input, and the user state after a login succeeds or fails. Robolectric only records started
 * activities, so each test reads the intent that a screen fired and starts the next activity from
 * it by hand.
 */
package com.galrotix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galrotix.bean.AppUserInfo;
import com.galrotix.doctor.R;
import com.galrotix.home.chart.ConversationListActivity;
import com.galrotix.regist.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash, login screen, a password login with the seeded account, the message list. */
public class StartTest extends AppTestBase {

    /**
     * Prints the screen's class name as a trace of the path taken; asserts nothing.
     */
    private static void reached(Activity screen) {
        System.out.println("screen reached: " + screen.getClass().getSimpleName());
    }

    @Test
    public void launcherOpensLoginAndPasswordLoginOpensMessageList() {
        FirstStartActivity first = start(FirstStartActivity.class);
        reached(first);
        // Two seconds of main-looper time are not enough for the splash to move on; the extra
        // second below is.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull("the splash stays for 3 s", shadowOf(first).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The login screen is built from the very intent the splash fired, so it gets the same
        // extras.
        LoginActivity login = start(LoginActivity.class, waitForStarted(first, LoginActivity.class));
        assertTrue(first.isFinishing());
        reached(login);

        typeCredentials(login, ADMIN, ADMIN_PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        Intent next = waitForStarted(login, ConversationListActivity.class);
        // A good login leaves the user marked as logged in with the admin role and a non-empty
        // access token.
        assertTrue(AppUserInfo.getInstance().isLogin());
        assertEquals("admin", AppUserInfo.getInstance().getRole());
        assertFalse(AppUserInfo.getInstance().getAccessToken().isEmpty());
        assertTrue(login.isFinishing());
        reached(start(ConversationListActivity.class, next));
    }

    @Test
    public void emptyAccountOrPasswordIsRefusedWithItsHint() {
        LoginActivity login = openLoginScreen();
        typeCredentials(login, "", ADMIN_PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // Each empty field is refused with its own hint string, shown as a toast.
        waitForToast(login.getString(R.string.regist_error_account));

        typeCredentials(login, ADMIN, "");
        login.findViewById(R.id.btn_login).performClick();
        waitForToast(login.getString(R.string.regist_error_pwd));
        // The refusals happen before any server call, and the button stays enabled afterwards.
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
    }

    /**
     * Polls through waitFor so that replies posted to the main looper run between checks.
     */
    private static void waitForEnabled(final View button) {
        waitFor("login button enabled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.isEnabled();
            }
        });
    }

    @Test
    public void wrongPasswordOrARefusedChatTokenEnablesLoginAgain() throws Exception {
        final LoginActivity login = openLoginScreen();
        typeCredentials(login, ADMIN, "wrong-password");
        final View button = login.findViewById(R.id.btn_login);
        button.performClick();
        // Read right after the click, before any reply is handled: the button is off while the
        // call runs.
        assertFalse(button.isEnabled());
        waitForToast("账号或密码错误");
        waitForEnabled(button);
        assertFalse(AppUserInfo.getInstance().isLogin());

        // Only the chat token of the first account row is emptied, so the password itself still
        // matches.
        server.table("accounts").getJSONObject(0).put("doctorImToken", ""); // the chat service refuses it
        typeCredentials(login, ADMIN, ADMIN_PASSWORD);
        button.performClick();
        assertFalse(button.isEnabled());
        waitForEnabled(button);
        // Even with the right password, a failed chat step leaves the user logged out.
        assertFalse(AppUserInfo.getInstance().isLogin());
        // Neither failed attempt started another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
