package com.galrotix;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galrotix.bean.AppUserInfo;
import com.galrotix.doctor.R;
import com.galrotix.home.chart.ConversationListActivity;
import com.galrotix.regist.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the backend stand-in (stubs/server) on the port the app's settings name,
 * with the seeded state and nobody logged in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String ADMIN = "13800000001";
    protected static final String ADMIN_PASSWORD = "admin123";
    protected static final String DIRECTOR = "13800000002";
    protected static final String DIRECTOR_PASSWORD = "director123";

    protected static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @Before
    public void resetState() throws Exception {
        server.reset();
        AppUserInfo.setInstance(new AppUserInfo());
        // EventBus's default instance outlives each test's activities
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        defaultInstance.set(null, null);
        grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    protected static void deny(String... permissions) {
        shadowOf(app()).denyPermissions(permissions);
    }

    /** Runs the main looper until the condition holds; server replies arrive from worker threads. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what);
    }

    protected static void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until the activity starts another one and returns that intent. */
    protected static Intent waitForStarted(final Activity from, final Class<?> target) {
        final Intent[] started = new Intent[1];
        waitFor(target.getSimpleName() + " started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent = shadowOf(from).getNextStartedActivity();
                while (intent != null && !target.getName().equals(intent.getComponent().getClassName())) {
                    intent = shadowOf(from).getNextStartedActivity();
                }
                started[0] = intent;
                return intent != null;
            }
        });
        return started[0];
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    /** The launcher's path: the splash sets the server parameters and opens the login screen. */
    protected static LoginActivity openLoginScreen() {
        FirstStartActivity first = start(FirstStartActivity.class);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return start(LoginActivity.class, waitForStarted(first, LoginActivity.class));
    }

    protected static void typeCredentials(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.editText_phone)).setText(account);
        ((EditText) login.findViewById(R.id.editText_passwd)).setText(password);
    }

    /** Logs in through the login screen, as a user does, and returns the login screen. */
    protected static LoginActivity login(String account, String password) {
        LoginActivity login = openLoginScreen();
        typeCredentials(login, account, password);
        login.findViewById(R.id.btn_login).performClick();
        waitForStarted(login, ConversationListActivity.class);
        assertEquals(account, AppUserInfo.getInstance().getUserAccount());
        return login;
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }
}
