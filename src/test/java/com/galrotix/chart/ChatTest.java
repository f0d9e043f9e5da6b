/*
 * Tests the message box and the chat screen end to end against the backend that AppTestBase resets
 * before each test. They cover listing senders, sending text, reloading history from MessageDB,
 * paging older history with a pull, and sending pictures from the camera or the picture selector.
 * Tests change the server's chats table or the local database before a screen opens, start each
 * activity from the intent the previous one fired, and hand activity results back by hand. The
 * nested ContentProvider Pictures answers the picker's media query from a static file list that
 * each picture test fills first.
 */
package com.galrotix.chart;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrotix.AppTestBase;
import com.galrotix.MainActivity;
import com.galrotix.bean.CharSenderInfo;
import com.galrotix.bean.ChatMessage;
import com.galrotix.circle.pictureselecter.Adapter_Album_GridView;
import com.galrotix.circle.pictureselecter.PictureSelecterActivity;
import com.galrotix.doctor.R;
import com.galrotix.home.MainScreenTest;
import com.galrotix.home.chart.CharBoxListActivity;
import com.galrotix.home.chart.ChattingActivity;
import com.galrotix.home.chart.MessageDB;
import com.galrotix.widget.ImagePagerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The legacy chat: the message box (CharBoxListActivity) and a chat with one customer. */
public class ChatTest extends AppTestBase {

    /**
     * Runs after every test, including those that never opened a chat screen.
     */
    @After
    public void closeChatDatabases() {
        // the app keeps them open in static fields until MainActivity goes away
        ChattingActivity.closeMessageDB();
        CharBoxListActivity.closeMessageDB();
    }

    /**
     * Set by openBox; openChat and the tests read it to catch the chat intent and feed results
     * back.
     */
    private CharBoxListActivity box;
    /**
     * Intent of the last chat opened, kept to reopen the same chat and to match the box's result.
     */
    private Intent chatIntent;

    /** Logs in and opens the message box from its home tile. */
    private static CharBoxListActivity openBoxFromHome() {
        // Logs in through the home screen, then taps the message box tile.
        MainActivity main = MainScreenTest.openMain(ADMIN, ADMIN_PASSWORD);
        click(main, R.id.layout_charbox);
        return start(CharBoxListActivity.class, waitForStarted(main, CharBoxListActivity.class));
    }

    /** Opens the message box and waits for the senders. */
    private ListView openBox() {
        box = openBoxFromHome();
        ListView senders = (ListView) box.findViewById(R.id.lv_customer);
        // Waiting for exactly three senders also makes sure the list has loaded.
        waitForItems(senders, 3);
        return senders;
    }

    /** Opens the chat with the sender in the box's row. */
    private ChattingActivity openChat(ListView senders, int row) {
        // The tap only records the intent; the chat is then built from it.
        tapItem(senders, row);
        chatIntent = waitForStarted(box, ChattingActivity.class);
        return start(ChattingActivity.class, chatIntent);
    }

    private static String rowText(ListView list, int row, int id) {
        // itemView scrolls and lays out the list first, so the row exists as a child.
        return ((TextView) itemView(list, row).findViewById(id)).getText().toString();
    }

    private static void waitForBubbles(final ListView bubbles, final int count) {
        waitFor(count + " bubbles", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts adapter items, so bubbles scrolled off screen count too.
                return bubbles.getCount() == count;
            }
        });
    }

    private static ChatMessage bubble(ListView bubbles, int position) {
        return (ChatMessage) bubbles.getAdapter().getItem(position);
    }

    /** The newest chat row the server holds. */
    private static JSONObject newestChat() throws Exception {
        // Index 0 of the chats table is read as the newest row.
        return server.table("chats").getJSONObject(0);
    }

    private static void send(ChattingActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.id_chat_msg)).setText(text);
        // A blank text sent here opens the picture sheet instead, as the photo test relies on.
        click(chat, R.id.id_chat_send);
    }

    @Test
    public void chatBoxListsSendersNewestFirstAndShowsTheLastMessageAfterAChat() throws Exception {
        ListView senders = openBox();
        assertEquals("安然（老客）", rowText(senders, 0, R.id.tv_customerName));
        assertEquals("好的，那我周六下午过来。", rowText(senders, 0, R.id.tv_charContent));
        // Row 0 is the newest sender; its badge shows two unread, and MessageDB already holds
        // three messages under key 1001.
        assertEquals("2", rowText(senders, 0, R.id.tv_newCount));
        assertEquals("李丽", rowText(senders, 2, R.id.tv_customerName));
        assertEquals(3, CharBoxListActivity.getMessageDB().find("1001").size());

        ChattingActivity chat = openChat(senders, 0);
        // The sender arrives in the intent as a CharSenderInfo parcelable whose ID is 3001.
        assertEquals("3001", ((CharSenderInfo) chatIntent.getParcelableExtra("CharSenderInfo")).getID());
        send(chat, "好的，周六见");
        // Two earlier bubbles plus the one just sent.
        waitForBubbles((ListView) chat.findViewById(R.id.id_chat_listView), 3);
        click(chat, R.id.btn_prv);
        // Leaving the chat sets a result; it is handed to the box as the system would, and the box
        // then shows the new last message in row 0.
        shadowOf(box).receiveResult(chatIntent, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        assertEquals("好的，周六见", rowText(senders, 0, R.id.tv_charContent));
        assertEquals("好的，周六见", CharBoxListActivity.getMessageDB().find("1001").get(0).getContent());
    }

    @Test
    public void emptyChatBoxSaysNoMessages() throws Exception {
        JSONArray chats = server.table("chats");
        // Emptying the chats table leaves the box with no senders.
        while (chats.length() > 0)
            chats.remove(0);
        final CharBoxListActivity empty = openBoxFromHome();
        waitFor("暂无消息", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ArrayList<View> found = new ArrayList<View>();
                empty.findViewById(R.id.refresh_view).findViewsWithText(found, "暂无消息", View.FIND_VIEWS_WITH_TEXT);
                // Exactly one view under the refresh view shows 暂无消息, and it is on screen.
                return found.size() == 1 && found.get(0).isShown();
            }
        });
    }

    @Test
    public void chattingShowsNewMessagesSendsTextAndKeepsTheHistory() throws Exception {
        ListView senders = openBox();
        ChattingActivity chat = openChat(senders, 0);
        ListView bubbles = (ListView) chat.findViewById(R.id.id_chat_listView);
        waitForBubbles(bubbles, 2);
        assertEquals("请问这周六还能预约面部护理吗？", bubble(bubbles, 0).getMessage());
        assertEquals("好的，那我周六下午过来。", bubble(bubbles, 1).getMessage());

        send(chat, "周六下午三点可以吗？");
        waitForBubbles(bubbles, 3);
        View mine = itemView(bubbles, 2);
        assertEquals("周六下午三点可以吗？", ((TextView) mine.findViewById(R.id.chat_send_content)).getText().toString());
        // The server row records the text, the customer's ID 3001 and fromShop true, so the
        // message came from the shop side.
        assertEquals("周六下午三点可以吗？", newestChat().getString("content"));
        assertEquals("3001", newestChat().getString("userId"));
        assertTrue(newestChat().getBoolean("fromShop"));

        chat.finish();
        ChattingActivity again = start(ChattingActivity.class, chatIntent);
        ListView history = (ListView) again.findViewById(R.id.id_chat_listView);
        // Counted right after start, before any server call is awaited, so the three bubbles come
        // from local history.
        assertEquals(3, history.getCount());
        assertEquals("周六下午三点可以吗？", bubble(history, 2).getMessage());

        // the send button stays off while the server has not yet taken the message
        joinServerCalls(); // the screen's own fetch on resume is answered first
        ShadowLooper.idleMainLooper();
        send(again, "好的");
        joinServerCalls(); // the fetch before the send is answered
        synchronized (server) { // the send itself waits at the server
            ShadowLooper.idleMainLooper();
            // Checked while the lock on server is held; the bubble wait below runs only after it
            // is released.
            assertFalse(again.findViewById(R.id.id_chat_send).isEnabled());
        }
        waitForBubbles(history, 4);

        // a failed fetch before a send does not stop the send
        JSONArray chats = server.table("chats");
        for (int i = 0; i < chats.length(); i++)
            chats.getJSONObject(i).remove("seen"); // the server fails to list new messages
        send(again, "到店请提前十分钟");
        // The fifth bubble and the newest server row show the send went through despite the failed
        // fetch.
        waitForBubbles(history, 5);
        assertEquals("到店请提前十分钟", newestChat().getString("content"));
    }

    @Test
    public void blankTextOpensThePictureSheetAndThePhotoIsUploadedAndOpensInTheViewer() throws Exception {
        // The row 2 sender's chat opens with a single bubble.
        tapItem(openBox(), 2);
        // A controller is kept, unlike start, so the chat can be recreated further down.
        ActivityController<ChattingActivity> run = Robolectric.buildActivity(ChattingActivity.class,
                waitForStarted(box, ChattingActivity.class)).setup();
        ChattingActivity chat = run.get();
        waitForBubbles((ListView) chat.findViewById(R.id.id_chat_listView), 1);
        // A single space counts as blank text.
        send(chat, " ");
        tapSheetItem("拍照");
        // The camera is not run; the recorded intent's EXTRA_OUTPUT names the file where the app
        // expects the photo.
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File photo = new File(((android.net.Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A 16 by 16 PNG is written at that path, as a camera would.
        copy(pictureFile(), photo);
        run.recreate(); // the system recreates the chat while the camera is in front
        chat = run.get();
        ListView bubbles = (ListView) chat.findViewById(R.id.id_chat_listView);
        // The result reaches the recreated instance, so the expected photo path has to survive the
        // recreation; data is null because the picture is in the file.
        shadowOf(chat).callOnActivityResult(camera.requestCode, ChattingActivity.RESULT_OK, null);

        waitForBubbles(bubbles, 2);
        assertEquals("IMG", newestChat().getString("msgContentType"));
        // The content is an upload URL on the local backend at port 8090.
        assertTrue(newestChat().getString("content").startsWith("http://127.0.0.1:8090/img/"));
        itemView(bubbles, 1).findViewById(R.id.imageView_send_content).performClick();
        Intent viewer = waitForStarted(chat, ImagePagerActivity.class);
        // The viewer is given the local file, not the uploaded URL.
        assertEquals("file://" + photo.getPath(), viewer.getStringArrayListExtra("image_urls").get(0));
    }

    static void copy(File from, File to) throws Exception {
        FileInputStream in = new FileInputStream(from);
        FileOutputStream out = new FileOutputStream(to);
        byte[] buf = new byte[8192];
        int n;
        // Copies in chunks of 8192 bytes until read returns no more.
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        in.close();
        out.close();
    }

    /** Drags the chat down from the top of its list: the next older page of the history. */
    private static void dragDown(ListView list) {
        // Scrolls to the first item, so the drag starts with the list at its top.
        itemView(list, 0);
        View layout = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // Down at y 100, then fifteen moves from 120 to 400 in steps of 20, then up at 400.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 400; y += 20)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void eachPullLoadsTheNextOlderPageOfTheHistory() throws Exception {
        JSONArray chats = server.table("chats");
        for (int i = 0; i < chats.length(); i++)
            chats.getJSONObject(i).put("seen", true); // no unread message joins the history
        MessageDB db = new MessageDB(app());
        // Messages m1 to m25 with times 10:00:11 to 10:00:35, so m25 is the newest.
        for (int i = 1; i <= 25; i++)
            db.add("1001", "3008", new ChatMessage("", "m" + i, false, "3008", "1001", false, "2025-05-01 10:00:" + (10 + i), true));
        db.close();
        ChattingActivity chat = openChat(openBox(), 2);
        final ListView bubbles = (ListView) chat.findViewById(R.id.id_chat_listView);
        // The chat opens with the newest ten messages, m16 to m25.
        assertEquals(10, bubbles.getCount());
        assertEquals("m16", bubble(bubbles, 0).getMessage());
        dragDown(bubbles);
        // One pull adds ten older messages, m6 to m15, for 20 in all.
        waitForBubbles(bubbles, 20);
        assertEquals("m6", bubble(bubbles, 0).getMessage());
        dragDown(bubbles);
        // Only five are left, so the second pull adds m1 to m5 for 25.
        waitForBubbles(bubbles, 25);
        assertEquals("m1", bubble(bubbles, 0).getMessage());
    }

    /** The device's picture store: the pictures the picker finds, newest first. */
    public static class Pictures extends ContentProvider {
        /**
         * Static, so it outlives each test; every test that uses it clears it first.
         */
        public static final List<File> files = new ArrayList<File>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row per file: its path, a modified time falling by one per row (1000, 999, and
            // so on) so the first file added is newest, and a PNG type; projection, selection and
            // order are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.MIME_TYPE});
            for (int i = 0; i < files.size(); i++)
                cursor.addRow(new Object[]{files.get(i).getPath(), 1000 - i, "image/png"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static File picture(String folder, String name) throws Exception {
        // Each file goes into the named folder under external storage, and that folder is what the
        // picker groups it under.
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        copy(pictureFile(), file);
        // Files are listed in call order, so the first picture made is the newest.
        Pictures.files.add(file);
        return file;
    }

    @Test
    public void pickerCopesWithNoPicturesAndWithAFolderItCannotList() throws Exception {
        Pictures.files.clear();
        // Registered under the media authority, which MediaStore's content URIs use.
        Robolectric.setupContentProvider(Pictures.class, "media");
        PictureSelecterActivity picker = start(PictureSelecterActivity.class);
        // With no rows, the picker reports that it found no pictures.
        waitForToast("没有扫描到图片");
        // The tap only has to complete without failing.
        click(picker, R.id.id_bottom_ly); // no folder list to show

        Pictures.files.add(new File(Environment.getExternalStorageDirectory(), "gone/a.png")); // its folder is gone
        picker = start(PictureSelecterActivity.class);
        // The camera cell plus the one listed file, though its folder does not exist.
        waitForItems((GridView) picker.findViewById(R.id.id_gridView), 2);
    }

    @Test
    public void pickedPictureFromTheSelectorIsSent() throws Exception {
        Pictures.files.clear();
        File newest = picture("DCIM", "a.png");
        picture("DCIM", "b.png");
        // a.png is added first and so is newest; the two DCIM files and the one in Pictures make
        // two folders.
        File other = picture("Pictures", "c.png");
        Robolectric.setupContentProvider(Pictures.class, "media");
        ChattingActivity chat = openChat(openBox(), 2);
        ListView bubbles = (ListView) chat.findViewById(R.id.id_chat_listView);
        waitForBubbles(bubbles, 1);

        click(chat, R.id.img_send_pic);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(PictureSelecterActivity.class.getName(), pick.intent.getComponent().getClassName());
        ActivityController<PictureSelecterActivity> pickerRun = Robolectric.buildActivity(PictureSelecterActivity.class, pick.intent).setup();
        PictureSelecterActivity picker = pickerRun.get();
        GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
        waitForItems(grid, 4); // the camera cell and the three pictures
        itemView(grid, 1).findViewById(R.id.id_item_image).performClick();
        itemView(grid, 2).findViewById(R.id.id_item_image).performClick();
        // A second pick past the one-picture limit is refused with this toast.
        waitForToast("您最多只能选择1张照片");

        click(picker, R.id.id_bottom_ly);
        ListView folders = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.id_list_dir);
        assertEquals(3, folders.getCount()); // all pictures, DCIM, Pictures
        // Folder row 1 is DCIM, whose grid starts at a.png with no camera cell.
        tapItem(folders, 1);
        itemView(grid, 0).findViewById(R.id.id_item_image).performClick(); // DCIM shows a.png as chosen: a tap drops it
        // mSelectedImage is a static of the adapter class, so it is checked there.
        assertTrue(Adapter_Album_GridView.mSelectedImage.isEmpty());
        itemView(grid, 0).findViewById(R.id.id_item_image).performClick();
        click(picker, R.id.id_bottom_ly);
        tapItem(folders, 2);
        // Only c.png is in the Pictures folder, yet the DCIM choice is kept: the picture sent
        // below is a.png.
        assertEquals(1, grid.getCount());
        assertEquals(other.getPath(), grid.getAdapter().getItem(0));
        assertEquals("Pictures", ((TextView) picker.findViewById(R.id.id_choose_dir)).getText().toString());

        click(picker, R.id.btn_pic_sel_done);
        assertTrue(picker.isFinishing());
        // The picker's result is handed to the chat as the system would.
        shadowOf(chat).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitForBubbles(bubbles, 2);
        assertEquals("IMG", newestChat().getString("msgContentType"));
        assertTrue(newestChat().getString("content").endsWith(newest.getName()));
        // The first picker is destroyed before the second one starts.
        pickerRun.destroy();

        // a picture from the grid and a photo from the picker's camera: each is sent once, in order
        click(chat, R.id.img_send_pic);
        pick = shadowOf(chat).getNextStartedActivityForResult();
        picker = start(PictureSelecterActivity.class, pick.intent);
        grid = (GridView) picker.findViewById(R.id.id_gridView);
        waitForItems(grid, 4);
        // Grid index 2 is b.png: index 0 is the camera cell and index 1 is a.png.
        itemView(grid, 2).findViewById(R.id.id_item_image).performClick();
        itemView(grid, 0).findViewById(R.id.camera_ll).performClick();
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        copy(pictureFile(), photo);
        // The picker gets the camera's result first; its own result then goes to the chat.
        shadowOf(picker).receiveResult(camera, PictureSelecterActivity.RESULT_OK, null);
        shadowOf(chat).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitForBubbles(bubbles, 4);
        // Row 1 is the older of the two new rows, so b.png was sent before the photo.
        assertTrue(server.table("chats").getJSONObject(1).getString("content").endsWith("b.png"));
        assertTrue(newestChat().getString("content").endsWith(photo.getName()));
    }
}
