/*
 * Checks the commission coupon screen, opened from its home tile, against the `server` fake: the
 * coupon list, uploading a bill for a coupon, the coupon detail with its rules, and its bill
 * history. Bills come from the gallery, backed by `ChatTest.Pictures` registered as a content
 * provider under `media`. `uploadBill` puts exactly one picture file in that store before picking,
 * while `pickFromGallery` alone with an empty store covers a picture that no longer exists. Each
 * upload lowers the remaining count shown in the row, and the server keeps the bill, which the
 * tests check through its `coupons` table.
 */
package com.galrotix.ticheng;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrotix.AppTestBase;
import com.galrotix.MainActivity;
import com.galrotix.chart.ChatTest;
import com.galrotix.doctor.R;
import com.galrotix.home.MainScreenTest;
import com.galrotix.home.ticheng.BillHistoryActivity;
import com.galrotix.home.ticheng.TiChengActivity;
import com.galrotix.home.ticheng.TiChengDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 提成券: the commission coupons, a bill for one, its detail and its bill history. */
public class TiChengTest extends AppTestBase {

    /** Opens the screen from its home tile. */
    private static ListView openCoupons(MainActivity main) {
        click(main, R.id.layout_ticheng);
        TiChengActivity screen = start(TiChengActivity.class, waitForStarted(main, TiChengActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.lv_main);
        // The coupon list holds three rows.
        waitForItems(list, 3);
        return list;
    }

    /**
     * Each poll builds a fresh row view with no recycled view, so it reads the adapter's current
     * data. The expected text also labels the wait.
     */
    private static void waitForRemaining(final ListView list, final int row, final String remaining) {
        waitFor(remaining, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return remaining.equals(text(list.getAdapter().getView(row, null, list), R.id.tv_remaind));
            }
        });
    }

    /** Uploads a bill picked from the gallery (the device's picture store) for the coupon in the row. */
    private static File uploadBill(ListView list, int row) throws Exception {
        // Clearing first leaves one file, so the picked content URI resolves to exactly this
        // picture. It is returned so the caller can match its name against what the server stored.
        ChatTest.Pictures.files.clear();
        ChatTest.Pictures.files.add(pictureFile());
        pickFromGallery(list, row);
        return ChatTest.Pictures.files.get(0);
    }

    private static void pickFromGallery(ListView list, int row) {
        Robolectric.setupContentProvider(ChatTest.Pictures.class, "media");
        itemView(list, row).findViewById(R.id.tv_uploadBill).performClick();
        tapSheetItem("从相册中选择");
        Activity screen = (Activity) list.getContext();
        // The gallery pick is never shown. Its request is taken from the queue and answered with
        // `RESULT_OK` and a content URI, as if the user had chosen a picture.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
    }

    @Test
    public void billUploadedForACouponCountsIt() throws Exception {
        MainActivity main = MainScreenTest.openMain(ADMIN, ADMIN_PASSWORD);
        ListView list = openCoupons(main);
        View first = itemView(list, 0);
        assertEquals("面部护理提成券", text(first, R.id.tv_title));
        assertEquals("剩余9张", text(first, R.id.tv_remaind));
        assertEquals("2025-03-01至2030-12-31", text(first, R.id.tv_time));
        assertTrue(first.findViewById(R.id.tv_uploadBill).isEnabled());

        ChatTest.Pictures.files.clear(); // a picture the store no longer has uploads nothing
        pickFromGallery(list, 0);

        File bill = uploadBill(list, 0);
        waitForToast("上传成功");
        waitForRemaining(list, 0, "剩余8张");
        String stored = server.table("coupons").getJSONObject(9).getJSONArray("bills").getJSONObject(0).getString("tradeTicket");
        assertTrue(stored, stored.endsWith("_" + bill.getName())); // coupon 5010's newest bill is that picture
        // Reopening the list also shows eight, so the count comes from the server and not only
        // from the local row.
        waitForRemaining(openCoupons(main), 0, "剩余8张");
    }

    @Test
    public void billRefusedAsUsedUpStillCountsIt() throws Exception {
        MainActivity main = MainScreenTest.openMain(ADMIN, ADMIN_PASSWORD);
        ListView list = openCoupons(main);
        // another phone uses up coupon 5012 (5 bills) meanwhile
        ListView other = openCoupons(main);
        // The second list uploads five bills for row 2, waiting each time for the count to fall
        // from 4 to 0. The first list still shows five.
        for (int left = 4; left >= 0; left--) {
            uploadBill(other, 2);
            waitForRemaining(other, 2, "剩余" + left + "张");
        }

        // The upload from the stale list is refused as used up, yet its row goes from five to four
        // anyway, as the test name says.
        uploadBill(list, 2);
        waitForToast("优惠券已用完");
        assertEquals("剩余4张", text(itemView(list, 2), R.id.tv_remaind));
    }

    @Test
    public void detailShowsRulesAndLeadsToTheBillHistory() throws Exception {
        MainActivity main = MainScreenTest.openMain(ADMIN, ADMIN_PASSWORD);
        ListView list = openCoupons(main);
        tapItem(list, 0);
        Intent open = waitForStarted((Activity) list.getContext(), TiChengDetailActivity.class);
        // The coupon id travels as a string extra.
        assertEquals("5010", open.getStringExtra("couponId"));
        final TiChengDetailActivity detail = start(TiChengDetailActivity.class, open);
        // The detail loads after the screen starts, so the test waits for a non-empty title before
        // reading fields.
        waitFor("coupon detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) detail.findViewById(R.id.tv_title)).length() > 0;
            }
        });
        View page = detail.getWindow().getDecorView();
        assertEquals("面部护理提成券", text(page, R.id.tv_title));
        assertEquals("15", text(page, R.id.tv_value));
        assertEquals("每完成一次面部护理上传小票", text(page, R.id.tv_limit));
        ListView rules = (ListView) detail.findViewById(R.id.lv_rule);
        assertEquals(2, rules.getAdapter().getCount());
        // Each rule row carries a leading dot and spaces before the rule text.
        assertEquals("·   小票需清晰可辨", text(rules.getAdapter().getView(1, null, rules), R.id.tv_rule));

        click(detail, R.id.layout_billHistory);
        Intent history = waitForStarted(detail, BillHistoryActivity.class);
        assertEquals("5010", history.getStringExtra("couponId"));
        // The change is made before the history screen starts, so its first load sees the empty
        // ticket.
        server.table("coupons").getJSONObject(9).getJSONArray("bills").getJSONObject(1).put("tradeTicket", ""); // coupon 5010's second bill has no picture
        BillHistoryActivity bills = start(BillHistoryActivity.class, history);
        GridView grid = (GridView) bills.findViewById(R.id.gridView);
        waitForItems(grid, 10);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertNotNull(((ImageView) cell.findViewById(R.id.iv_user_img)).getDrawable());
        // Passing the first cell back as the recycled view checks that the adapter clears the
        // image for a bill without a picture; otherwise the first bill's drawable would remain.
        grid.getAdapter().getView(1, cell, grid); // the cell is reused for the bill without a picture
        assertNull(((ImageView) cell.findViewById(R.id.iv_user_img)).getDrawable());
        dragUp(grid);
        // The first page holds ten bills, and a drag up brings the total to eleven.
        waitForItems(grid, 11);
    }
}
