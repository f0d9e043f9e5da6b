/*
 * Robolectric tests that drive the main activity through its bottom tabs, its login gate, the
 * back-key exit, the logout event, push broadcasts and a permission callback. openMain and
 * mainController log in, pass through Common.gotoHome, then build MainActivity from the intent the
 * login screen started, so most tests begin on the same path a real login takes. tab looks up each
 * tab fragment by its index used as a fragment tag. The gate tests instead start MainActivity with
 * nobody logged in and feed the login screen's result back by hand with receiveResult.
 */
package com.galrotix.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.galrotix.AppTestBase;
import com.galrotix.Event.LogoutEvent;
import com.galrotix.MainActivity;
import com.galrotix.doctor.R;
import com.galrotix.home.chart.ConversationListActivity;
import com.galrotix.home.shopcomment.ShopCommentActivity;
import com.galrotix.regist.LoginActivity;
import com.galrotix.util.Common;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: bottom tabs, login gate, intent extras, exit, logout, push badges. */
public class MainScreenTest extends AppTestBase {

    /** Logs in and opens the main screen the way Common.gotoHome does. */
    public static MainActivity openMain(String account, String password) {
        return mainController(account, password).get();
    }

    /**
     * Returns the controller rather than the activity so a test can later deliver new intents to
     * the same instance, as gotoHomeShowsHomeAndExitClosesMain does.
     */
    private static ActivityController<MainActivity> mainController(String account, String password) {
        LoginActivity login = login(account, password);
        Common.gotoHome(login);
        // setup drives the activity through create, start and resume, so its tabs and fragments
        // exist when this returns.
        return Robolectric.buildActivity(MainActivity.class, waitForStarted(login, MainActivity.class)).setup();
    }

    /**
     * Tab fragments are found under their index as a String tag, with index 0 holding
     * Fragment_home; findFragmentByTag gives null for a tag no fragment holds.
     */
    private static Fragment tab(MainActivity main, int index) {
        return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(index));
    }

    @Test
    public void tabsSwitchByHideAndShowAndTheSelectedTabIsDisabled() {
        MainActivity main = openMain(ADMIN, ADMIN_PASSWORD);
        Fragment home = tab(main, 0);
        assertTrue(home instanceof Fragment_home);
        // The selected tab's button is disabled, so a disabled layout_home marks home as the
        // current tab.
        assertFalse(main.findViewById(R.id.layout_home).isEnabled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_customer).getVisibility());

        click(main, R.id.layout_customer);
        // Fragment transactions commit later; running the pending ones makes isVisible and
        // isHidden reflect the click.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(tab(main, 1).isVisible());
        assertTrue(home.isHidden());
        assertFalse(main.findViewById(R.id.layout_customer).isEnabled());
        // The label inside the tab button, found by the tag "txt", is disabled together with its
        // layout.
        assertFalse(main.findViewById(R.id.layout_customer).findViewWithTag("txt").isEnabled());
        assertTrue(main.findViewById(R.id.layout_home).isEnabled());

        click(main, R.id.layout_me);
        // Going through the me tab and back shows that tabs are hidden and reshown, not recreated:
        // assertSame compares against the fragment instance found at the start.
        click(main, R.id.layout_home);
        main.getSupportFragmentManager().executePendingTransactions();
        assertSame(home, tab(main, 0));
        assertTrue(home.isVisible());
        assertTrue(tab(main, 1).isHidden() && tab(main, 2).isHidden());
    }

    @Test
    public void loginGateOpensLoginThenHomeAndThePushedComments() {
        openLoginScreen(); // the app has started
        // a comment push taps through to the comments while nobody is logged in
        ShopCommentActivity comments = start(ShopCommentActivity.class);
        // MainActivity is started from the intent the comments screen fired, so it carries
        // whatever that screen added for the pushed comment.
        MainActivity main = start(MainActivity.class, waitForStarted(comments, MainActivity.class));
        // With nobody logged in, main starts the login screen for a result instead of just showing
        // its tabs.
        ShadowActivity.IntentForResult gate = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), gate.intent.getComponent().getClassName());
        assertEquals(11, gate.requestCode);

        LoginActivity login = start(LoginActivity.class, gate.intent);
        typeCredentials(login, ADMIN, ADMIN_PASSWORD);
        click(login, R.id.btn_login);
        // The test waits until the login screen starts the conversation list, so the login has
        // completed before its result code and intent are read.
        waitForStarted(login, ConversationListActivity.class);
        // Robolectric does not pass results between activities, so the login screen's result is
        // delivered to main by hand.
        shadowOf(main).receiveResult(gate.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertFalse(main.isFinishing());
        assertFalse(main.findViewById(R.id.layout_home).isEnabled());
        // After the gate, main goes on to the comments screen, the target of the push that opened
        // it.
        assertNotNull(waitForStarted(main, ShopCommentActivity.class));
    }

    @Test
    public void leavingTheLoginGateClosesMain() {
        openLoginScreen(); // the app has started
        MainActivity main = start(MainActivity.class);
        ShadowActivity.IntentForResult gate = shadowOf(main).getNextStartedActivityForResult();
        LoginActivity login = start(LoginActivity.class, gate.intent);
        // Back is pressed twice on the login screen; the test expects it to be finishing after the
        // second press.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        // The result of the abandoned login screen is fed back, and main must finish rather than
        // show its tabs.
        shadowOf(main).receiveResult(gate.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = openMain(ADMIN, ADMIN_PASSWORD);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back is consumed and only shows a toast; the second follows at once, well
        // inside the window the test name gives.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void gotoHomeShowsHomeAndExitClosesMain() {
        // The controller is kept so later intents reach this same MainActivity through newIntent.
        ActivityController<MainActivity> controller = mainController(ADMIN, ADMIN_PASSWORD);
        MainActivity main = controller.get();
        click(main, R.id.layout_me);
        // Even though the me tab was chosen, delivering the intent that gotoHome started selects
        // home again while me is re-enabled.
        Common.gotoHome(main);
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        assertFalse(main.findViewById(R.id.layout_home).isEnabled());
        assertTrue(main.findViewById(R.id.layout_me).isEnabled());

        // exitApp also reaches main as a new intent, and main finishes on it.
        Common.exitApp(main);
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutEventClosesMainAndOpensLogin() {
        MainActivity main = openMain(ADMIN, ADMIN_PASSWORD);
        EventBus.getDefault().post(new LogoutEvent()); // as the settings screen's logout does
        assertTrue(main.isFinishing());
        // Besides finishing, main is the activity that starts the login screen.
        assertNotNull(waitForStarted(main, LoginActivity.class));
    }

    @Test
    public void pushBroadcastLightsTheHomeBadges() {
        final MainActivity main = openMain(ADMIN, ADMIN_PASSWORD);
        // The comment badge starts INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.img_newMsgTip_comment).getVisibility());
        // The "type" extra names the badge to light: "comment" lights img_newMsgTip_comment and
        // "yuyue" lights img_newMsgTip_yuyue.
        app().sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION).putExtra("type", "comment"));
        app().sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION).putExtra("type", "yuyue"));
        // The broadcasts are not assumed to be handled immediately, so the test waits until both
        // badges are visible instead of asserting at once.
        waitFor("badges", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.img_newMsgTip_comment).getVisibility() == View.VISIBLE
                        && main.findViewById(R.id.img_newMsgTip_yuyue).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void permissionResultsReachTheTabThatAsked() {
        // Calling is denied first, so tapping the number has to ask for the permission instead of
        // dialling.
        deny(Manifest.permission.CALL_PHONE);
        MainActivity main = openMain(ADMIN, ADMIN_PASSWORD);
        click(main, R.id.layout_me);
        // Idling the main looper lets the me tab finish the work it posted before its hotline row
        // is clicked.
        ShadowLooper.idleMainLooper();
        click(main, R.id.layout_hotline);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_phone).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        grant(Manifest.permission.CALL_PHONE);
        // The result goes to the activity, not to the fragment; the test checks that it is passed
        // on to the me tab, which then places the call.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        // Other activities may have been started earlier, so started intents are drained until an
        // ACTION_CALL one appears, or until null when none are left.
        while (call != null && !Intent.ACTION_CALL.equals(call.getAction()))
            call = shadowOf(main).getNextStartedActivity();
        assertNotNull("the me tab placed the call", call);
    }
}
