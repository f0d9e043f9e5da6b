/*
 * Robolectric tests for the home tab of the main screen: the shop name and ad slideshow, scanning
 * codes with the camera, the product list, and the limits a director account sees. The scan test
 * runs the real scanner activity. It fires the surface callbacks by hand and reads the private
 * camera field by reflection. It then feeds a preview frame holding a QR code built with ZXing,
 * which the app's decoder must read. Scanner results are passed back to the main screen, which
 * chooses the next screen from the form of the code. openMain comes from the main-screen tests.
 */
package com.galrotix.home;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.galrotix.AppTestBase;
import com.galrotix.MainActivity;
import com.galrotix.advertisement.advertisementUrl;
import com.galrotix.customer.CamerScanActivity;
import com.galrotix.customer.CustomerAddActivity;
import com.galrotix.doctor.R;
import com.galrotix.home.product.ProductActivity;
import com.galrotix.home.yanquan.ConfirmYanquanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: shop name, ads, scan, products, and what a director sees. */
public class HomeTest extends AppTestBase {

    @Test
    public void homeShowsTheShopAndItsAdsAndAnAdOpensItsContent() {
        final MainActivity main = MainScreenTest.openMain(ADMIN, ADMIN_PASSWORD);
        assertEquals("悦颜美容示范店", text(main, R.id.tv_shopName));
        final ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.slideshowView)).getChildAt(0);
        waitFor("ads", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both checks are needed. The adapter may report two ads before the pager has
                // built both page views, and getChildAt below depends on those views.
                return pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2;
            }
        });
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the first ad shows 5 s
        // Moving from item 0 to item 1 shows the slideshow advances by itself.
        assertEquals(1, pager.getCurrentItem());

        // the first ad is a picture, the second a page
        pager.getChildAt(0).performClick();
        advertisementUrl ad = start(advertisementUrl.class, waitForStarted(main, advertisementUrl.class));
        assertEquals("春季焕颜护理", text(ad, R.id.title));
        WebView web = (WebView) ad.findViewById(R.id.AD_wv);
        // A picture ad is shown by loading generated HTML that contains the image URL. The page ad
        // below loads its URL directly.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("http://127.0.0.1:8090/img/ad_poster_1.png"));

        pager.getChildAt(1).performClick();
        ad = start(advertisementUrl.class, waitForStarted(main, advertisementUrl.class));
        assertEquals("会员开放日", text(ad, R.id.title));
        web = (WebView) ad.findViewById(R.id.AD_wv);
        assertEquals("http://127.0.0.1:8090/page/ad-openday.html", shadowOf(web).getLastLoadedUrl());
    }

    /** The next scanner intent that main started for its result, or null. */
    private static Intent scannerStarted(MainActivity main) {
        // Drains the started-for-result intents until one targets CamerScanActivity, skipping any
        // others. Each call consumes intents, so a second call returns null unless the scanner was
        // started again.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        while (started != null && !new ComponentName(main, CamerScanActivity.class).equals(started.intent.getComponent()))
            started = shadowOf(main).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    /** Taps img_scan and returns the scanner's intent. */
    private static Intent tapScan(MainActivity main) {
        click(main, R.id.img_scan);
        return scannerStarted(main);
    }

    /** A camera preview frame (NV21) that shows the QR code of text. */
    private static byte[] frameShowing(String text, int width, int height) throws Exception {
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // NV21 stores a full-size luma plane followed by interleaved chroma at half resolution in
        // each direction, so the buffer needs width*height*3/2 bytes. For example, 640x480 gives
        // 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is neutral chroma, so the image carries no colour and only the luma plane holds the
        // code.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                frame[y * width + x] = (byte) (qr.get(x, y) ? 0 : 255);
        return frame;
    }

    @Test
    public void scanFromHomeAsksForTheCameraAndRoutesTheCodeByItsType() throws Exception {
        deny(Manifest.permission.CAMERA);
        MainActivity main = MainScreenTest.openMain(ADMIN, ADMIN_PASSWORD);
        click(main, R.id.img_scan);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The home screen asks for the camera with request code 10.
        assertEquals(10, asked.requestCode);
        grant(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(10, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent request = scannerStarted(main);
        // The second lookup finds no scanner, which shows the grant started it only once.
        assertNull("the scanner starts once", scannerStarted(main));

        // setup runs the lifecycle through resume, so the scanner is fully built before its
        // surface callbacks fire.
        final CamerScanActivity scan = Robolectric.buildActivity(CamerScanActivity.class, request).setup().get();
        assertEquals("请扫描微美薇二维码", text(scan, R.id.tv_tip));
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.sv_preview);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric does not create the surface itself, so each registered callback is called by
        // hand to open the camera and start the preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(holder);
        // The camera is held in a private field. Reflection reads it so its shadow can be checked
        // and fed frames.
        Field field = CamerScanActivity.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scan);
        assertTrue(shadowOf(camera).isPreviewing());
        click(scan, R.id.layout_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // The frame is built at the camera's preview size because the decoder reads it with those
        // dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frameShowing("USER-3013", size.width, size.height));
        waitFor("code read", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scan.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        // A USER- code is routed to the add-customer screen with the raw text as its result extra.
        assertEquals("USER-3013", waitForStarted(main, CustomerAddActivity.class).getStringExtra("result"));

        // The scanner result is supplied by hand here. A plain digit code is routed to a different
        // confirm screen.
        shadowOf(main).receiveResult(tapScan(main), Activity.RESULT_OK, new Intent().putExtra("ret", "8800000001"));
        assertEquals("8800000001", waitForStarted(main, ConfirmYanquanActivity.class).getStringExtra("result"));
    }

    @Test
    public void productsListTheShopsProductsAndLoadMore() {
        MainActivity main = MainScreenTest.openMain(ADMIN, ADMIN_PASSWORD);
        click(main, R.id.layout_product);
        ProductActivity products = start(ProductActivity.class, waitForStarted(main, ProductActivity.class));
        final ListView list = (ListView) products.findViewById(R.id.lv_main);
        waitForItems(list, 10);
        // getView with a null convert view builds rows straight from the adapter, so rows not on
        // screen can be checked.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("玫瑰保湿精华", text(first, R.id.tv_name));
        assertEquals("￥168.00", text(first, R.id.tv_price));
        assertEquals("外用", text(first, R.id.tv_type));
        assertEquals("内服", text(list.getAdapter().getView(1, null, list), R.id.tv_type));

        // A drag up loads the next page, growing the list from 10 to 12.
        dragUp(list);
        waitForItems(list, 12);
        assertEquals("温和洁面乳", text(list.getAdapter().getView(11, null, list), R.id.tv_name));
    }

    @Test
    public void aDirectorHasNoCustomersTabGreyEntriesAndCannotAddCustomersByScan() {
        MainActivity main = MainScreenTest.openMain(DIRECTOR, DIRECTOR_PASSWORD);
        assertEquals(View.GONE, main.findViewById(R.id.layout_customer).getVisibility());
        // Each entry lists a home layout, its icon view and the disabled-look drawable that icon
        // must show.
        int[][] greyEntries = {{R.id.layout_yuyue, R.id.img_yuyue, R.mipmap.home_yuyue_dis},
                {R.id.layout_chart, R.id.img_zixun, R.mipmap.home_zixun_dis},
                {R.id.layout_product, R.id.img_mgr, R.mipmap.home_product_dis},
                {R.id.layout_comment, R.id.img_comment, R.mipmap.home_comment_dis}};
        for (int[] entry : greyEntries) {
            assertFalse(main.findViewById(entry[0]).isEnabled());
            ImageView icon = (ImageView) main.findViewById(entry[1]);
            // getCreatedFromResId confirms the icon was loaded from that resource.
            assertEquals(entry[2], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        click(main, R.id.layout_product);
        // Clicking a disabled entry starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // A director can still scan, but a USER- code, which would add a customer, is refused with
        // a toast.
        shadowOf(main).receiveResult(tapScan(main), Activity.RESULT_OK, new Intent().putExtra("ret", "USER-3014"));
        waitForToast("此账号不能添加客户");
    }
}
