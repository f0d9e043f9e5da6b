/*
 * Checks the coupon verification screen against the `server` fake. It covers the history list
 * paged by ten, and a code typed or scanned, which opens `ConfirmYanquanActivity` and, once
 * confirmed, heads the reloaded history. It also covers one bill uploaded for several chosen
 * records, and a bill replaced from the camera in `ChangeBillActivity`. `openHistory` logs in
 * itself and waits for the first page. Results between screens are handed back by hand with
 * `receiveResult`, since Robolectric does not deliver them itself. `row` builds a fresh view each
 * time, so bill icons and texts reflect the adapter's current data.
 */
package com.galrotix.yanquan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrotix.AppTestBase;
import com.galrotix.customer.CamerScanActivity;
import com.galrotix.doctor.R;
import com.galrotix.home.yanquan.ChangeBillActivity;
import com.galrotix.home.yanquan.ConfirmYanquanActivity;
import com.galrotix.home.yanquan.YanquanActivity;

import org.junit.Test;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 验券: the history, verifying a code, one bill for several records, replacing a bill. */
public class YanquanTest extends AppTestBase {

    /** Home's layout_yanquan opens the screen with a plain intent. */
    private static YanquanActivity openHistory() {
        // Logging in here means every test that opens the history starts from a fresh admin
        // session.
        login(ADMIN, ADMIN_PASSWORD);
        YanquanActivity screen = start(YanquanActivity.class);
        waitForItems(list(screen), 10);
        return screen;
    }

    private static ListView list(YanquanActivity screen) {
        return (ListView) screen.findViewById(R.id.lv_customer);
    }

    private static View row(ListView list, int position) {
        // The `null` recycled view makes every call inflate a new row, so no state carries over
        // from an earlier row.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Opens the confirm screen the history screen started and waits for the coupon's detail. */
    private static ConfirmYanquanActivity confirmScreen(YanquanActivity screen) {
        // Opens the screen from the intent the history screen queued, then waits for a non-empty
        // `tv_name`, because the coupon detail arrives after the screen starts.
        final ConfirmYanquanActivity confirm = start(ConfirmYanquanActivity.class,
                waitForStarted(screen, ConfirmYanquanActivity.class));
        waitFor("coupon detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) confirm.findViewById(R.id.tv_name)).length() > 0;
            }
        });
        return confirm;
    }

    @Test
    public void historyPagesTenRecordsAndLoadsMore() throws Exception {
        server.table("takes").getJSONObject(0).remove("canTicket"); // a record without it still lists
        YanquanActivity screen = openHistory();
        ListView list = list(screen);
        assertEquals("兑换码  8800001012", rowText(list, 0, R.id.tv_code));
        assertEquals("消费者  安然", rowText(list, 0, R.id.tv_customerName));
        assertEquals("优惠价值￥30", rowText(list, 0, R.id.tv_feeValue));
        assertEquals("0元", rowText(list, 0, R.id.tv_commission));
        assertEquals("5元", rowText(list, 1, R.id.tv_commission));
        // bill state: 7008 has its bill, 7011 still needs one, 7010 needs none
        assertTrue(shown(row(list, 4), R.id.img_piao));
        assertFalse(shown(row(list, 1), R.id.img_piao) || shown(row(list, 1), R.id.img_piao_dis));
        assertTrue(shown(row(list, 2), R.id.img_piao_dis));

        dragUp(list);
        waitForItems(list, 12);
        // Row 11 is the last of the 12 rows, from the second page.
        assertEquals("兑换码  8800001001", rowText(list, 11, R.id.tv_code));
    }

    @Test
    public void typedCodeIsConfirmedAndHeadsTheHistory() {
        YanquanActivity screen = openHistory();
        EditText code = (EditText) screen.findViewById(R.id.edt_quanCode);
        code.setText("8800000001");
        // The editor action `IME_ACTION_GO` submits the code, just as the keyboard's go key would.
        code.onEditorAction(EditorInfo.IME_ACTION_GO);

        ConfirmYanquanActivity confirm = confirmScreen(screen);
        assertEquals("8800000001", text(confirm, R.id.tv_code));
        assertEquals("满200减30", text(confirm, R.id.tv_name));
        assertEquals("￥30", text(confirm, R.id.tv_price));
        assertEquals("2025-03-01至2030-12-31", text(confirm, R.id.tv_validTime));
        // Each rule appears on its own line with a leading dot.
        assertEquals("·   单次消费满200元可用\n·   不与其他优惠同享", text(confirm, R.id.tv_rule));
        click(confirm, R.id.tv_confirm);
        waitForToast("确认消费成功");
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

        // The confirm screen's result is fed back to the history, which reloads to 11 rows with
        // the confirmed code first.
        shadowOf(screen).receiveResult(confirm.getIntent(), Activity.RESULT_OK, null);
        waitForItems(list(screen), 11);
        assertEquals("兑换码  8800000001", rowText(list(screen), 0, R.id.tv_code));
    }

    @Test
    public void emptyCodeOpensNothingAndUnknownScannedCodeShowsServerError() {
        YanquanActivity screen = openHistory();
        ((EditText) screen.findViewById(R.id.edt_quanCode)).onEditorAction(EditorInfo.IME_ACTION_GO);
        assertNull(shadowOf(screen).getNextStartedActivity());

        click(screen, R.id.layout_scan);
        Intent scan = waitForStarted(screen, CamerScanActivity.class);
        assertEquals("请扫描微美薇用户优惠券二维码", scan.getStringExtra("tipText"));
        // The scanner returns the code in the `ret` extra.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("ret", "8800009999"));
        ConfirmYanquanActivity confirm = start(ConfirmYanquanActivity.class,
                waitForStarted(screen, ConfirmYanquanActivity.class));
        // An unknown code still opens the confirm screen, which shows the server's error toast and
        // finishes itself.
        waitForToast("兑换码无效");
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void oneBillIsUploadedForTheChosenRecords() throws Exception {
        YanquanActivity screen = openHistory();
        click(screen, R.id.layout_upload);
        click(screen, R.id.tv_sel);
        // With upload mode on and no record chosen, tapping the button only shows this toast.
        waitForToast("请至少选择一条记录");

        ListView list = list(screen);
        tapItem(list, 1);
        tapItem(list, 3);
        // The button's label counts the chosen rows, here two.
        assertEquals("选择记录(2)", text(screen, R.id.tv_sel));
        click(screen, R.id.tv_sel);
        tapSheetItem("从相册中选择");
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery result here is a file URI, not a content URI.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pictureFile())));
        waitForToast("上传成功");
        // The chosen row shows its bill icon at once, before any reload.
        assertTrue(shown(row(list, 1), R.id.img_piao));

        // the records reloaded from the server carry the bill
        YanquanActivity again = start(YanquanActivity.class);
        waitForItems(list(again), 10);
        assertTrue(shown(row(list(again), 1), R.id.img_piao));
        assertTrue(shown(row(list(again), 3), R.id.img_piao));
        // Row 0 was not chosen, so it stays without a bill after the reload.
        assertFalse(shown(row(list(again), 0), R.id.img_piao));
    }

    @Test
    public void billIsReplacedFromTheCameraButAReconciledOneIsViewOnly() throws Exception {
        YanquanActivity screen = openHistory();
        tapItem(list(screen), 4);
        Intent open = waitForStarted(screen, ChangeBillActivity.class);
        // A row with a bill opens `ChangeBillActivity` with its current bill URL as the first
        // image.
        assertTrue(open.getStringArrayListExtra("image_urls").get(0).endsWith("/img/bill_7008.png"));
        ChangeBillActivity bill = start(ChangeBillActivity.class, open);
        click(bill, R.id.img_billChange);
        tapSheetItem("拍照");
        Intent camera = shadowOf(bill).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Moving the picture to the path in `EXTRA_OUTPUT` stands for the camera writing its photo
        // there. `renameTo` returns `false` on failure, so the assert stops the test early.
        assertTrue(pictureFile().renameTo(new File(output.getPath())));
        shadowOf(bill).receiveResult(camera, Activity.RESULT_OK, null);
        waitForToast("更换成功");
        // The new bill URL comes back in the result intent's `billUrl` extra.
        String newUrl = shadowOf(bill).getResultIntent().getStringExtra("billUrl");
        assertTrue(newUrl.contains("/img/up"));

        // With the result passed back, the history updates the row in place, so the next tap opens
        // with the new URL without a reload.
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, shadowOf(bill).getResultIntent());
        tapItem(list(screen), 4);
        assertEquals(newUrl, waitForStarted(screen, ChangeBillActivity.class).getStringArrayListExtra("image_urls").get(0));

        // 7005 is reconciled (duizhang)
        tapItem(list(screen), 7);
        bill = start(ChangeBillActivity.class, waitForStarted(screen, ChangeBillActivity.class));
        // For a reconciled record, the change button is `GONE`, which makes the bill view-only.
        assertEquals(View.GONE, bill.findViewById(R.id.img_billChange).getVisibility());
    }
}
