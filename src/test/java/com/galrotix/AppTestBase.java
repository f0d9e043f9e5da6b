package com.galrotix;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.galrotix.bean.AppUserInfo;
import com.galrotix.doctor.R;
import com.galrotix.home.chart.ConversationListActivity;
import com.galrotix.regist.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
        // photos and downloads go to external storage, as on a device with an SD card
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Lets this test's server calls finish, so that none reports into the next test. */
    @After
    public void finishServerCalls() throws InterruptedException {
        joinServerCalls();
    }

    /** Waits (up to 5 s) for the app's server calls to finish; their replies then wait in the main looper. */
    protected static void joinServerCalls() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith("com.galrotix.")) {
                thread.join(Math.max(1, end - System.currentTimeMillis()));
            }
        }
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
                while (intent != null && (intent.getComponent() == null // e.g. a permission request
                        || !target.getName().equals(intent.getComponent().getClassName()))) {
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

    /** The text that the TextView with this id shows. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Whether a view under root that shows this text is on screen. */
    protected static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) {
                return true;
            }
        }
        return false;
    }

    protected static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    /** Swipes the row to the left, as a finger does, and taps the 删除 that it uncovers. */
    protected static void swipeAndTapDelete(AbsListView list, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        float right = list.getWidth() - 10;
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 40, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 250, y);
        touch(list, MotionEvent.ACTION_UP, right - 250, y);
        assertTrue(shows(row, "删除"));
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        touch(list, MotionEvent.ACTION_UP, right, y);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static void waitForItems(final AbsListView list, final int count) {
        waitFor(count + " items", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    /** Scrolls the list to the item and returns the item's view on screen. */
    protected static View itemView(AbsListView list, int position) {
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the item as a user does (the list must be on screen). */
    protected static void tapItem(AbsListView list, int position) {
        list.performItemClick(itemView(list, position), position, list.getAdapter().getItemId(position));
    }

    /** Scrolls the list (inside its PullToRefreshLayout) to its end and drags it up: the next page. */
    protected static void dragUp(AbsListView list) {
        itemView(list, list.getAdapter().getCount() - 1);
        View layout = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 380; y >= 100; y -= 20)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** Taps an item of the ActionSheetDialog on screen, e.g. "拍照". */
    protected static void tapSheetItem(String item) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<View>();
        sheet.getWindow().getDecorView().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** A small picture file, as the camera or the gallery gives one. */
    protected static File pictureFile() throws IOException {
        File file = File.createTempFile("picture", ".png", app().getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
