/*
 * Robolectric tests for the admin's customers tab, the customer detail and remark editor, customer
 * search, and adding a customer from a scanned code. Tests log in as the admin and open screens
 * through openCustomerTab or start. They then poll with waitFor, waitForItems and waitForToast
 * while the app talks to the test server, whose tables the tests read and edit directly. The
 * fixture holds twelve customers, so the list sizes, row indexes and letters below depend on that
 * data. openCustomerTab is package-visible and is also used by the group-message tests.
 */
package com.galrotix.customer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrotix.AppTestBase;
import com.galrotix.MainActivity;
import com.galrotix.doctor.R;
import com.galrotix.search.SearchActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The admin's customers tab: list, delete, detail, remark, search and add by scan. */
public class CustomerTest extends AppTestBase {

    /** Logs in as the admin and opens the customers tab of the main screen. */
    static Fragment openCustomerTab() {
        login(ADMIN, ADMIN_PASSWORD);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.layout_customer);
        // Idling the main looper lets the tab switch's fragment transaction run. Without it the
        // fragment tagged "1" might not exist yet, and callers would fail on a null fragment.
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentByTag("1");
    }

    /**
     * Waits until the adapter holds the given number of rows, then idles the looper so the
     * ListView lays out its child views. That makes getChildAt on the result return on-screen
     * rows.
     */
    private static ListView waitForRows(Fragment tab, int rows) {
        ListView list = (ListView) tab.getView().findViewById(R.id.lv_customer);
        waitForItems(list, rows);
        ShadowLooper.idleMainLooper();
        return list;
    }

    @Test
    public void listGroupsCustomersByLetterAndLetterBarJumpsToThem() throws Exception {
        Fragment tab = openCustomerTab();
        ListView list = waitForRows(tab, 12);
        View first = list.getChildAt(0);
        assertEquals("A", text(first, R.id.tv_first_char));
        assertEquals("安然（老客）", text(first, R.id.tv_name));
        assertEquals("13900000001", text(first, R.id.tv_phone));

        // the bar draws only the letters that have customers
        View bar = tab.getView().findViewById(R.id.letterListView);
        final List<String> letters = new ArrayList<String>();
        final List<Float> ys = new ArrayList<Float>();
        // A Canvas subclass overrides drawText to record each letter and its y position in drawing
        // order, instead of rendering pixels.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                letters.add(text);
                ys.add(y);
            }
        });
        assertEquals(Arrays.asList("A", "B", "C", "D", "F", "G", "H", "L", "M", "S", "W", "Z"), letters);
        // Touching the bar at the y of the tenth drawn letter, S at index 9, makes S's first row
        // the first visible one. The position is 9 because the nine earlier letters have one
        // customer each.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2, ys.get(9));
        assertEquals(9, list.getFirstVisiblePosition());
        assertEquals("S", text(list.getChildAt(0), R.id.tv_first_char));
    }

    @Test
    public void noCustomersShowsTheEmptyText() throws Exception {
        // The customers table is emptied in place, so the next list request returns nothing.
        JSONArray customers = server.table("customers");
        while (customers.length() > 0) {
            customers.remove(0);
        }
        final Fragment tab = openCustomerTab();
        waitFor("empty text", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(tab.getView(), "暂无客户");
            }
        });
        // With no customers the letter bar is hidden as well.
        assertFalse(tab.getView().findViewById(R.id.letterListView).isShown());
    }

    @Test
    public void swipingARowAndTappingDeleteRemovesTheCustomer() throws Exception {
        Fragment tab = openCustomerTab();
        ListView list = waitForRows(tab, 12);
        // Row 1 is customer 4002, which the later server check expects to be gone.
        View row = list.getChildAt(1);
        assertEquals("白雪", text(row, R.id.tv_name));
        swipeAndTapDelete(list, row);

        waitForToast("删除成功");
        assertEquals(11, list.getCount());
        assertEquals("陈晨", text(list.getChildAt(1), R.id.tv_name));
        // indexOf returns -1 when no entry has that customerId, which shows the server removed the
        // row.
        assertEquals(-1, indexOf(server.table("customers"), "4002"));

        // two rows deleted before the server answers: each answer removes its own customer
        synchronized (server) {
            // The first pending delete still sits at index 1, so the second tap uses index 2 to
            // hit a different row. After both answers, 11 − 2 leaves 9 rows.
            swipeAndTapDelete(list, list.getChildAt(1));
            swipeAndTapDelete(list, list.getChildAt(2));
        }
        waitForItems(list, 9);
        assertEquals("方芳", text(itemView(list, 1), R.id.tv_name));
    }

    @Test
    public void tappingARowOpensTheDetailAndThePhoneRowCalls() throws Exception {
        Fragment tab = openCustomerTab();
        ListView list = waitForRows(tab, 12);
        // In the list this customer's remark is shown in the name slot. The detail shows the
        // stored name, with the remark on its own line.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The detail is built from the intent the tab's activity fired, so it carries the tapped
        // customer's extras.
        final CustomerDetailActivity detail = start(CustomerDetailActivity.class,
                waitForStarted(tab.getActivity(), CustomerDetailActivity.class));
        waitFor("detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(detail, R.id.tv_customerName).equals("安然");
            }
        });
        assertEquals("13900000001", text(detail, R.id.tv_phoneNum));
        assertEquals("备注：安然（老客）", text(detail, R.id.tv_remark));
        assertEquals("女 28 苏州", text(detail, R.id.tv_sex) + " " + text(detail, R.id.tv_age) + " " + text(detail, R.id.tv_city));
        assertEquals("Ta的最近3条数据", text(detail, R.id.tv_tipScore));
        // The third score block is visible because this customer has three records, matching the
        // tip text above it.
        View record = detail.findViewById(R.id.layout_score03);
        assertTrue(record.isShown());
        assertEquals("2025-03-08", ((TextView) record.findViewWithTag("time_tag")).getText().toString());
        assertEquals("73", ((TextView) record.findViewWithTag("s_9")).getText().toString());

        click(detail, R.id.layout_phoneCall);
        // The phone row fires ACTION_CALL with a tel: URI for the number shown.
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());
    }

    @Test
    public void editedRemarkIsStoredAndShownOnTheDetail() throws Exception {
        login(ADMIN, ADMIN_PASSWORD);
        // The detail is opened directly by id 4002, skipping the list. This customer has no remark
        // yet, so the remark line starts hidden.
        Intent intent = new Intent(app(), CustomerDetailActivity.class).putExtra("id", "4002");
        final CustomerDetailActivity detail = start(CustomerDetailActivity.class, intent);
        waitFor("detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(detail, R.id.tv_customerName).equals("白雪");
            }
        });
        assertFalse(detail.findViewById(R.id.tv_remark).isShown());
        click(detail, R.id.tv_modRemark);
        // The remark editor is started for a result. The test builds it from that intent and later
        // hands its result back to the detail through the shadow.
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        ModCustomerRemarkActivity mod = start(ModCustomerRemarkActivity.class, edit);
        // Saving with an empty remark is refused with a prompt toast.
        click(mod, R.id.tv_option);
        waitForToast("请输入备注名");

        ((EditText) mod.findViewById(R.id.edt_remark)).setText("白老师");
        click(mod, R.id.tv_option);
        waitForToast("修改备注成功");
        assertTrue(mod.isFinishing());
        // Index 1 of the customers table is customer 4002, so the server stored the new remark.
        assertEquals("白老师", server.table("customers").getJSONObject(1).getString("remark"));
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, shadowOf(mod).getResultIntent());
        assertEquals("备注：白老师", text(detail, R.id.tv_remark));
    }

    @Test
    public void searchListsMatchesKeepsHistoryAndOpensTheDetail() {
        Fragment tab = openCustomerTab();
        tab.getView().findViewById(R.id.layout_search).performClick();
        final SearchActivity search = start(SearchActivity.class, waitForStarted(tab.getActivity(), SearchActivity.class));
        // A keyword of only spaces is treated as empty and gets the hint toast.
        search(search, "  ");
        waitForToast(search.getString(R.string.search_content_hint));

        ListView results = search(search, "0000001");
        waitForItems(results, 4);
        search(search, "无此人");
        final String noResult = search.getString(R.string.search_no_result, "无此人");
        waitFor("no result text", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(search.findViewById(R.id.layout_showResult), noResult);
            }
        });

        // img_del clears the box, which brings back the history list.
        click(search, R.id.img_del);
        ListView history = (ListView) search.findViewById(R.id.lv_history);
        assertTrue(history.isShown());
        assertEquals(Arrays.asList("无此人", "0000001"), historyOf(history));
        // Index 2 of the history adapter is the second keyword, because historyOf skips the first
        // adapter row. Running that keyword again moves it to the front.
        tapItem(history, 2);
        waitForItems(results, 4);
        assertFalse("old no-result text gone", shows(search.findViewById(R.id.layout_showResult), noResult));
        assertEquals(Arrays.asList("0000001", "无此人"), historyOf(history));
        tapItem(results, 0);
        assertEquals("4001", waitForStarted(search, CustomerDetailActivity.class).getStringExtra("id"));

        // The history holds two keywords, and nine more make 11. The cap keeps the ten newest, so
        // the oldest keyword drops and 0000001 ends last.
        for (int i = 1; i <= 9; i++) {
            search(search, "k" + i);
        }
        assertEquals(10, historyOf(history).size());
        assertEquals("k9", historyOf(history).get(0));
        assertEquals("0000001", historyOf(history).get(9));
    }

    @Test
    public void newSearchAfterLoadingMoreStartsAtTheFirstPage() {
        login(ADMIN, ADMIN_PASSWORD);
        SearchActivity search = start(SearchActivity.class);
        // This keyword matches more than one page: the first load gives 10 rows and a drag up
        // loads the next page, giving 12.
        ListView results = search(search, "139");
        waitForItems(results, 10);
        dragUp(results);
        waitForItems(results, 12);
        synchronized (server) { // the old rows are scrolled while the new search runs
            search(search, "安然");
            // itemView lays out a stale row, and the list is scrolled while the new search is held
            // back by the lock.
            itemView(results, 0);
            results.scrollListBy(-200);
        }
        // One row remains, so the new search replaced the loaded pages instead of appending to
        // them.
        waitForItems(results, 1);
    }

    @Test
    public void scannedUserCodeAddsTheCustomerToTheList() throws Exception {
        // The camera is denied first, so adding by scan has to request it.
        deny(Manifest.permission.CAMERA);
        Fragment tab = openCustomerTab();
        ListView list = waitForRows(tab, 12);
        Activity main = tab.getActivity();
        tab.getView().findViewById(R.id.btn_add).performClick();
        // btn_add opens a popup. Its layout_addCustomer entry makes the main activity request the
        // camera.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.layout_addCustomer).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The permission is granted before the result is delivered, so any re-check during
        // handling agrees with the answer.
        grant(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CamerScanActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner never runs; its result is supplied by hand with a USER- code, which the main
        // screen routes to the add-customer screen.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("ret", "USER-3014"));

        Intent addIntent = waitForStarted(main, CustomerAddActivity.class);
        final CustomerAddActivity add = start(CustomerAddActivity.class, addIntent);
        waitFor("scanned user", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(add, R.id.tv_customerName).equals("赵静");
            }
        });
        assertEquals("13900000014", text(add, R.id.tv_phoneNum));
        click(add, R.id.tv_addCustomer);
        waitForToast("添加客户成功");
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The new customer is appended at index 12, after the twelve fixture rows, with the digits
        // after USER- as its userId.
        assertEquals("3014", server.table("customers").getJSONObject(12).getString("userId"));

        // Returning OK to the main activity makes the tab reload, so the list grows from 12 to 13.
        shadowOf(main).receiveResult(addIntent, Activity.RESULT_OK, null);
        waitForItems(list, 13);
        View added = itemView(list, 12);
        assertEquals("赵静", text(added, R.id.tv_name));
        // The new row is not the first Z row, so its letter header is hidden. Only the first row
        // of each letter shows one.
        assertFalse("one Z header", added.findViewById(R.id.tv_first_char).isShown());
    }

    /** Types the keyword into the search box and taps search; returns the result list. */
    private static ListView search(SearchActivity search, String keyword) {
        ((EditText) search.findViewById(R.id.auto_edit)).setText(keyword);
        // Idling the looper runs the click's posted work. The result list is returned before the
        // server answers, so callers wait on it.
        click(search, R.id.search_button);
        ShadowLooper.idleMainLooper();
        return (ListView) search.findViewById(R.id.lv_main);
    }

    /**
     * Reads the keywords at adapter positions 1 through count − 2, leaving out the first and last
     * rows. Views are built straight from the adapter, so rows scrolled off screen are still
     * included.
     */
    private static List<String> historyOf(ListView history) {
        List<String> words = new ArrayList<String>();
        for (int i = 1; i < history.getCount() - 1; i++) {
            words.add(text(history.getAdapter().getView(i, null, history), R.id.auto_content));
        }
        return words;
    }

    private static int indexOf(JSONArray customers, String customerId) throws Exception {
        for (int i = 0; i < customers.length(); i++) {
            if (customers.getJSONObject(i).getString("customerId").equals(customerId)) {
                return i;
            }
        }
        return -1;
    }
}
