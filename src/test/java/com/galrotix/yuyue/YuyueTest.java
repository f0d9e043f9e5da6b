/*
 * Checks the admin's appointment screen against the `server` fake. It covers the home tile and its
 * new-message tip, the list paged by ten, search from the action bar, confirming, swipe-delete,
 * and tapping a row to open a call screen that dials. `openFromHome` goes through
 * `MainScreenTest.openMain` and the 预约 tile and waits for the first page. `stored` returns the
 * server's `appointments` table, so tests can change server state before an action and check what
 * the action stored.
 */
package com.galrotix.yuyue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galrotix.AppTestBase;
import com.galrotix.MainActivity;
import com.galrotix.doctor.R;
import com.galrotix.home.MainScreenTest;
import com.galrotix.home.yuyue.CallPhoneActivity;
import com.galrotix.home.yuyue.YuyueActivity;

import org.json.JSONArray;
import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The admin's appointments (预约): list and pages, search, confirm, delete, call. */
public class YuyueTest extends AppTestBase {

    /** Logs in as the admin and taps the home tile 预约; returns the appointment screen with its first page. */
    private static YuyueActivity openFromHome() {
        MainActivity main = MainScreenTest.openMain(ADMIN, ADMIN_PASSWORD);
        click(main, R.id.layout_yuyue);
        YuyueActivity screen = start(YuyueActivity.class, waitForStarted(main, YuyueActivity.class));
        waitForItems(list(screen), 10);
        return screen;
    }

    private static ListView list(YuyueActivity screen) {
        return (ListView) screen.findViewById(R.id.lv_main);
    }

    /** Types the keyword and taps 搜索 in the bar. */
    private static void search(YuyueActivity screen, String keyword) {
        ((EditText) screen.findViewById(R.id.edit_keyword)).setText(keyword);
        // The search button lives in the action bar's custom view, not in the screen's content, so
        // it is looked up there.
        screen.getSupportActionBar().getCustomView().findViewById(R.id.btn_search).performClick();
    }

    private static JSONArray stored() throws Exception {
        return server.table("appointments");
    }

    @Test
    public void homeTileHidesItsTipAndOpensTheListWhichPagesOnPullUp() throws Exception {
        server.table("appointments").getJSONObject(0).remove("status"); // lists as not yet confirmed
        final MainActivity main = MainScreenTest.openMain(ADMIN, ADMIN_PASSWORD);
        // A broadcast of `MESSAGE_RECEIVED_ACTION` with type `yuyue` makes the home screen show
        // the tip. The test polls for it rather than asserting at once.
        app().sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION).putExtra("type", "yuyue"));
        waitFor("new appointment tip", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.img_newMsgTip_yuyue).getVisibility() == View.VISIBLE;
            }
        });
        click(main, R.id.layout_yuyue);
        // Tapping the tile hides the tip with `INVISIBLE`, not `GONE`.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.img_newMsgTip_yuyue).getVisibility());
        YuyueActivity screen = start(YuyueActivity.class, waitForStarted(main, YuyueActivity.class));

        ListView list = list(screen);
        waitForItems(list, 10);
        View first = itemView(list, 0);
        assertEquals("安然 2025-06-13 10:30 13900000001",
                text(first, R.id.tv_name) + " " + text(first, R.id.tv_time) + " " + text(first, R.id.tv_phone));
        assertEquals("确认", text(first, R.id.btn_confirm));
        // An unconfirmed appointment shows an enabled confirm button, while a confirmed one shows
        // a disabled "已确认".
        assertTrue(first.findViewById(R.id.btn_confirm).isEnabled());
        View confirmed = itemView(list, 1);
        assertEquals("张宁", text(confirmed, R.id.tv_name));
        assertEquals("已确认", text(confirmed, R.id.btn_confirm));
        assertFalse(confirmed.findViewById(R.id.btn_confirm).isEnabled());

        dragUp(list);
        // A drag up adds three rows, for 13 in all; the last one is the oldest shown time.
        waitForItems(list, 13);
        assertEquals("2025-06-07 10:30", text(itemView(list, 12), R.id.tv_time));
    }

    @Test
    public void searchListsTheMatchingAppointmentsAndABlankKeywordShowsTheHint() {
        final YuyueActivity screen = openFromHome();
        final ListView list = list(screen);
        search(screen, "安然");
        // Two appointments match the name, listed newest first.
        waitForItems(list, 2);
        assertEquals("2025-06-13 10:30", text(itemView(list, 0), R.id.tv_time));
        assertEquals("2025-06-07 10:30", text(itemView(list, 1), R.id.tv_time));

        search(screen, "无此人");
        waitFor("no result text", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // No match empties the list and shows the empty text inside `refresh_view`.
                return list.getCount() == 0 && shows(screen.findViewById(R.id.refresh_view), "暂无预约");
            }
        });

        search(screen, "  ");
        // A whitespace-only keyword counts as blank, so the hint toast appears instead of a
        // search.
        waitForToast("请输入客户姓名或手机号");
    }

    @Test
    public void confirmStoresTheStatusAndTheRowShowsConfirmedWhileAServerErrorIsShown() throws Exception {
        YuyueActivity screen = openFromHome();
        final ListView list = list(screen);
        itemView(list, 0).findViewById(R.id.btn_confirm).performClick();
        waitFor("row confirmed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(itemView(list, 0), R.id.btn_confirm).equals("已确认");
            }
        });
        assertFalse(itemView(list, 0).findViewById(R.id.btn_confirm).isEnabled());
        // The server stores status 1 for the confirmed appointment.
        assertEquals(1, stored().getJSONObject(0).getInt("status"));

        // 王悦's appointment is gone from the server meanwhile
        stored().remove(2);
        // The row is still on screen, but the server no longer has it, so confirming shows the
        // server's error and the button keeps its unconfirmed text.
        itemView(list, 2).findViewById(R.id.btn_confirm).performClick();
        waitForToast("预约不存在");
        assertEquals("确认", text(itemView(list, 2), R.id.btn_confirm));
    }

    @Test
    public void swipeDeleteRemovesTheAppointment() throws Exception {
        YuyueActivity screen = openFromHome();
        ListView list = list(screen);
        swipeAndTapDelete(list, itemView(list, 1));
        waitForToast("删除成功");
        // The list drops from 10 rows to 9 and the next appointment moves up. The server table
        // drops from the 13 entries seen when paging to 12, and entry 1 is now `7011`.
        assertEquals(9, list.getCount());
        assertEquals("王悦", text(itemView(list, 1), R.id.tv_name));
        assertEquals(12, stored().length());
        assertEquals("7011", stored().getJSONObject(1).getString("id"));
    }

    @Test
    public void tappingARowOpensTheCallScreenWhoseCallDialsThatPhone() {
        YuyueActivity screen = openFromHome();
        tapItem(list(screen), 2);
        CallPhoneActivity call = start(CallPhoneActivity.class, waitForStarted(screen, CallPhoneActivity.class));
        // The call screen shows the phone number of the tapped row.
        assertEquals("13900000011", text(call, R.id.tv_phone));
        click(call, R.id.btn_ok);
        Intent dial = shadowOf(call).getNextStartedActivity();
        // Confirming dials at once with `ACTION_CALL` and a `tel:` URI, then the call screen
        // finishes.
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13900000011", dial.getDataString());
        assertTrue(call.isFinishing());
    }
}
