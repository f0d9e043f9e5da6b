/*
 * Tests of the me tab and the screens its rows open: the profile header, shop info and pictures,
 * the hotline call, feedback, the about page, help, and the image on the layout_erweima screen.
 * openMeTab logs in, starts MainActivity from a plain intent, selects the me tab and waits until
 * tv_role exists. openFromMeTab, which MeSettingTest also uses, taps a row and starts the screen
 * from the intent that tap produced. savedLogin and waitForSavedLogin watch the default shared
 * preferences: tests clear them and then wait until a shop-info reply has written the current
 * access token back.
 */
package com.galrotix.me;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrotix.AppTestBase;
import com.galrotix.MainActivity;
import com.galrotix.bean.AppUserInfo;
import com.galrotix.doctor.R;
import com.galrotix.me.setting.AboutActivity;
import com.galrotix.me.setting.FeedBackActivity;
import com.galrotix.me.setting.HelpActivity;
import com.galrotix.me.shopinfo.ShopImageActivity;
import com.galrotix.me.shopinfo.ShopInfoActivity;
import com.galrotix.widget.ImagePagerActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me tab of the main screen and the screens it opens. */
public class MeTabTest extends AppTestBase {

    /** Logs in and opens the me tab of the main screen. */
    static MainActivity openMeTab(String account, String password) {
        // Unlike MainScreenTest.openMain, this does not go through gotoHome.
        login(account, password);
        final MainActivity main = start(MainActivity.class, new Intent(app(), MainActivity.class));
        click(main, R.id.layout_me);
        waitFor("me tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // tv_role is null until the me tab's view has been inflated, so finding it marks
                // the tab as ready.
                return main.findViewById(R.id.tv_role) != null;
            }
        });
        return main;
    }

    /** Starts the screen that a tap on the me tab's row opens. */
    static <T extends Activity> T openFromMeTab(MainActivity main, int row, Class<T> screen) {
        click(main, row);
        // waitForStarted returns the intent main fired for the row; starting the screen from it
        // keeps any extras the row added.
        return start(screen, waitForStarted(main, screen));
    }

    private static SharedPreferences savedLogin() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Waits until a shop-info reply has stored the login again (after the test removed it). */
    private static void waitForSavedLogin() {
        waitFor("login saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The saved token is compared with the in-memory one, so an empty saved value
                // matches at once whenever that token is empty as well.
                return savedLogin().getString("accessToken", "").equals(AppUserInfo.getInstance().getAccessToken());
            }
        });
    }

    @Test
    public void meTabShowsRoleShopAndAccountAndSavesTheShopsContactDetails() {
        login(ADMIN, ADMIN_PASSWORD);
        // Clearing the preferences after login means a later match can only come from the
        // shop-info reply writing them again.
        savedLogin().edit().clear().commit();
        MainActivity main = start(MainActivity.class, new Intent(app(), MainActivity.class));
        click(main, R.id.layout_me);
        waitForSavedLogin();
        assertEquals("[管理员]", text(main, R.id.tv_role));
        assertEquals("悦颜美容示范店", text(main, R.id.tv_shopName));
        assertEquals("账号 " + ADMIN, text(main, R.id.tv_account));
        // The shop's contact details are stored in AppUserInfo as well as shown.
        assertEquals("林静", AppUserInfo.getInstance().getLinkman());
        assertEquals("0512-80000000", AppUserInfo.getInstance().getFixPhone());
    }

    @Test
    public void directorIsShownAsSpecialist() {
        assertEquals("[专员]", text(openMeTab(DIRECTOR, DIRECTOR_PASSWORD), R.id.tv_role));
    }

    @Test
    public void shopInfoShowsContactDetailsAndItsPicturesOpenInTheViewer() {
        MainActivity main = openMeTab(ADMIN, ADMIN_PASSWORD);
        // The me tab's own reply is waited for before clearing, so it cannot refill the
        // preferences afterwards, and the next save comes from the shop-info screen.
        waitForSavedLogin();
        savedLogin().edit().clear().commit();
        ShopInfoActivity info = openFromMeTab(main, R.id.layout_shopInfo, ShopInfoActivity.class);
        waitForSavedLogin();
        assertEquals("悦颜美容示范店", text(info, R.id.tv_shopName));
        assertEquals("林静", text(info, R.id.tv_linkman));
        assertEquals("苏州市示范区花园路88号", text(info, R.id.tv_address));
        assertEquals("0512-80000000", text(info, R.id.tv_fixphone));
        assertEquals("13800000000", text(info, R.id.tv_mobilephone));

        click(info, R.id.layout_shopImglist);
        ShopImageActivity pictures = start(ShopImageActivity.class, waitForStarted(info, ShopImageActivity.class));
        final GridView grid = (GridView) pictures.findViewById(R.id.gridView);
        waitFor("shop pictures", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The fake server's shop has four pictures; the wait ends once the adapter holds
                // all of them.
                return grid.getAdapter().getCount() == 4;
            }
        });
        // Taking the item view straight from the adapter gives a view to click without laying out
        // the grid.
        View hall = grid.getAdapter().getView(1, null, grid);
        assertEquals("大厅", ((TextView) hall.findViewById(R.id.textView_title)).getText().toString());
        // Position 1 must reach the viewer as image_index, together with all four URLs so the
        // viewer can page through them.
        grid.performItemClick(hall, 1, 1);
        Intent viewer = waitForStarted(pictures, ImagePagerActivity.class);
        assertEquals(1, viewer.getIntExtra("image_index", -1));
        assertEquals(4, viewer.getStringArrayListExtra("image_urls").size());
        assertTrue(viewer.getStringArrayListExtra("image_urls").get(1).endsWith("/img/shop_hall.png"));
    }

    @Test
    public void hotlineDialogCallsTheHotlineOnceCallingIsAllowed() {
        // Calling is denied first, so tapping the number has to go through a permission request.
        deny(Manifest.permission.CALL_PHONE);
        MainActivity main = openMeTab(ADMIN, ADMIN_PASSWORD);
        click(main, R.id.layout_hotline);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.tv_phone).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        grant(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        while (call != null && !Intent.ACTION_CALL.equals(call.getAction()))
            call = shadowOf(main).getNextStartedActivity();
        // The dialled number is the me tab's HOT_LINE constant, and granting the permission also
        // dismisses the dialog.
        assertEquals("tel:" + Fragment_me.HOT_LINE, call.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void feedbackCountsCharactersRefusesBlankAndStoresTheText() throws Exception {
        FeedBackActivity feedback = openFromMeTab(openMeTab(ADMIN, ADMIN_PASSWORD), R.id.layout_feedback,
                FeedBackActivity.class);
        EditText input = (EditText) feedback.findViewById(R.id.feedback);
        // Three spaces count as 3 on the counter but are refused as empty, so the counter uses the
        // raw length while saving rejects text made only of whitespace.
        input.setText("   ");
        assertEquals("3字/200", text(feedback, R.id.textView_leftChars));
        click(feedback, R.id.feedback_save);
        waitForToast("请输入反馈内容");

        input.setText("预约提醒很好用");
        // The counter shows the characters used against the 200 limit: the seven-character text
        // gives 7.
        assertEquals("7字/200", text(feedback, R.id.textView_leftChars));
        click(feedback, R.id.feedback_save);
        waitForToast("您已经成功反馈，我们将尽快处理您的宝贵意见，非常感谢您的参与");
        assertTrue(feedback.isFinishing());
        JSONArray stored = server.table("feedback");
        // The newest row in the server's feedback table holds both the text and the account that
        // sent it.
        assertEquals("预约提醒很好用", stored.getJSONObject(stored.length() - 1).getString("opinion"));
        assertEquals(ADMIN, stored.getJSONObject(stored.length() - 1).getString("account"));
    }

    @Test
    public void aboutShowsTheAboutPageTheServerServes() throws Exception {
        AboutActivity about = openFromMeTab(openMeTab(ADMIN, ADMIN_PASSWORD), R.id.layout_about, AboutActivity.class);
        String url = shadowOf((WebView) about.findViewById(R.id.wv_about)).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:8090/page/about.html", url);
        // The URL the WebView loaded is also fetched over HTTP, to check that the page exists and
        // is HTML.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        InputStream in = page.getInputStream();
        // The delimiter \A makes the Scanner return the whole stream as a single token.
        assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<html"));
        in.close();
    }

    @Test
    public void helpAndMyQrCodeOpenFromTheMeTabAndTheCodeReadsAsTheMobileNumber() throws Exception {
        MainActivity main = openMeTab(ADMIN, ADMIN_PASSWORD);
        HelpActivity help = openFromMeTab(main, R.id.layout_help, HelpActivity.class);
        // Help shows its title in the custom action bar view and also shows an image.
        assertEquals(help.getString(R.string.help),
                ((TextView) help.getSupportActionBar().getCustomView().findViewById(R.id.title)).getText().toString());
        assertNotNull(((ImageView) help.findViewById(R.id.imageView1)).getDrawable());

        // the me tab's shop-info reply stores the shop's mobile phone as the mobile number
        waitFor("shop info", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppUserInfo.getInstance().getMobile().equals("13800000000");
            }
        });
        // The screen opened from layout_erweima draws a bitmap that must decode back to the stored
        // mobile number.
        erweima qr = openFromMeTab(main, R.id.layout_erweima, erweima.class);
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap();
        // The bitmap's ARGB pixels are copied row by row into one array, using the width as the
        // stride.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // HybridBinarizer turns the luminance into black and white, and QRCodeReader then decodes
        // the result.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        assertEquals("13800000000", new QRCodeReader().decode(image).getText());
    }
}
