/*
 * Checks the shop comment screen against the `server` fake: the first page of ten comments with
 * rating, text, picture grid and reply state, paging on drag, a reload when a new intent arrives,
 * and replying through a popup. Opening a picture passes the tapped index and all picture URLs to
 * `ImagePagerActivity`. A reply is sent from the popup, shown in the row in place of the reply
 * button, and kept by the server. `openComments` starts the screen and waits for the first page,
 * which the row positions used here rely on.
 */
package com.galrotix.shopcomment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.galrotix.AppTestBase;
import com.galrotix.doctor.R;
import com.galrotix.home.shopcomment.ShopCommentActivity;
import com.galrotix.widget.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 门店评论: the comments with their pictures and replies, and replying to one. */
public class ShopCommentTest extends AppTestBase {

    /** Home's layout_comment (admin) opens the screen with a plain intent. */
    private static ShopCommentActivity openComments() {
        ShopCommentActivity screen = start(ShopCommentActivity.class);
        // The first page holds ten comments.
        waitForItems(list(screen), 10);
        return screen;
    }

    private static ListView list(ShopCommentActivity screen) {
        return (ListView) screen.findViewById(R.id.lv_main);
    }

    /**
     * Only `VISIBLE` counts as shown; both `INVISIBLE` and `GONE` count as hidden.
     */
    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void commentsShowRatingTextPicturesAndReplies() {
        login(ADMIN, ADMIN_PASSWORD);
        // The screen is built through an `ActivityController`, so the same instance can later
        // receive `newIntent`.
        ActivityController<ShopCommentActivity> run = Robolectric.buildActivity(ShopCommentActivity.class).setup();
        ShopCommentActivity screen = run.get();
        waitForItems(list(screen), 10);
        ListView list = list(screen);
        View first = itemView(list, 0);
        assertEquals("安然", text(first, R.id.textView_username));
        assertEquals("5分", text(first, R.id.tv_rate));
        assertEquals(5f, ((RatingBar) first.findViewById(R.id.ratingBar_shop)).getRating(), 0f);
        assertEquals("面部护理做得很细致，皮肤明显水润了。", text(first, R.id.textView_content));
        // A comment without a reply shows the reply button `l_reply` and hides the reply block.
        assertTrue(shown(first, R.id.l_reply) && !shown(first, R.id.layout_reply));
        GridView pictures = (GridView) first.findViewById(R.id.gridView);
        assertEquals(2, pictures.getCount());
        // Tapping the second picture passes index 1. The pager indicator shows it 1-based out of
        // two, so "2/2".
        pictures.performItemClick(pictures.getChildAt(1), 1, 1);
        Intent browse = waitForStarted(screen, ImagePagerActivity.class);
        assertEquals(1, browse.getIntExtra("image_index", -1));
        assertTrue(browse.getStringArrayListExtra("image_urls").get(1).endsWith("/img/comment_6012_2.png"));
        assertEquals("2/2", text(start(ImagePagerActivity.class, browse).getWindow().getDecorView(), R.id.indicator));

        View replied = itemView(list, 2);
        assertTrue(shown(replied, R.id.layout_reply) && !shown(replied, R.id.l_reply));
        assertEquals("回复解释 : 感谢支持，周末建议提前预约哦。", text(replied, R.id.textView_contentReply));

        dragUp(list);
        // Dragging up loads the next page, which here adds two comments, for 12 in all.
        waitForItems(list, 12);

        // a new comment's notice brings the screen back: it shows the first page afresh
        run.newIntent(new Intent(app(), ShopCommentActivity.class));
        // After the new intent the list is back to 10, so the first page replaces the loaded rows
        // instead of being appended.
        waitForItems(list, 10);
    }

    @Test
    public void replyIsSentAndShownInPlaceOfTheButton() {
        login(ADMIN, ADMIN_PASSWORD);
        ListView list = list(openComments());
        itemView(list, 1).findViewById(R.id.l_reply).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        EditText input = (EditText) popup.getContentView().findViewById(R.id.txtComment);
        View send = popup.getContentView().findViewById(R.id.textView_send);
        // Whitespace-only input counts as blank, so the popup stays open and nothing is sent.
        input.setText("   ");
        send.performClick();
        assertTrue("a blank reply is ignored", popup.isShowing());

        input.setText("谢谢您的认可");
        send.performClick();
        assertFalse(popup.isShowing());
        // Running the main looper for a second lets the work posted by the send run before the
        // toast is awaited.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitForToast("回复成功");
        View row = itemView(list, 1);
        assertTrue(shown(row, R.id.layout_reply) && !shown(row, R.id.l_reply));
        assertEquals("回复解释 : 谢谢您的认可", text(row, R.id.textView_contentReply));

        // the server keeps it: a reopened screen shows it too
        assertEquals("回复解释 : 谢谢您的认可", text(itemView(list(openComments()), 1), R.id.textView_contentReply));
    }
}
