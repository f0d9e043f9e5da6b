/*
 * Robolectric tests for sending a group message. The path runs from the customers tab's add popup,
 * to the sent-message list, the receiver picker and the send screen. openPicker walks that chain
 * and fills the three fields that send and the tests then use. send completes the flow, hands the
 * activity results back through the shadows by hand, and returns the receiver ids the test server
 * stored for the newest message. The picker's button text shows how many of the twelve fixture
 * customers are picked.
 */
package com.galrotix.customer;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrotix.AppTestBase;
import com.galrotix.customer.msg.MsgListActivity;
import com.galrotix.customer.msg.SelMsgReceiverActivity;
import com.galrotix.customer.msg.SendMsgActivity;
import com.galrotix.doctor.R;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group messages (群发): the sent list, choosing receivers by hand, by tag or all, and sending. */
public class GroupMessageTest extends AppTestBase {

    /**
     * These three are set by openPicker, which each test must call before using them.
     */
    private MsgListActivity messages;
    private Intent pickerIntent;
    private SelMsgReceiverActivity picker;

    /** The customers tab's add popup → 群发 list → tv_newMsg → the receiver picker with its customers. */
    private void openPicker() {
        Fragment tab = CustomerTest.openCustomerTab();
        tab.getView().findViewById(R.id.btn_add).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_sendMsg).performClick();
        messages = start(MsgListActivity.class, waitForStarted(tab.getActivity(), MsgListActivity.class));
        click(messages, R.id.tv_newMsg);
        pickerIntent = waitForStarted(messages, SelMsgReceiverActivity.class);
        picker = start(SelMsgReceiverActivity.class, pickerIntent);
        // Waits for all twelve customers so that itemView and the counts in the button text see
        // loaded rows.
        waitForItems(customers(), 12);
    }

    private ListView customers() {
        return (ListView) picker.findViewById(R.id.lv_customer);
    }

    /** 下一步 → SendMsgActivity (showing the names), sends the text, and returns the receivers stored. */
    private List<String> send(String names, String content) throws Exception {
        click(picker, R.id.tv_option);
        Intent sendIntent = waitForStarted(picker, SendMsgActivity.class);
        SendMsgActivity send = start(SendMsgActivity.class, sendIntent);
        assertEquals(names, text(send, R.id.tv_customerList));
        ((EditText) send.findViewById(R.id.edt_msgContent)).setText(content);
        click(send, R.id.tv_send);
        waitForToast("发送成功");
        // Results travel back by hand: first from the send screen to the picker, then from the
        // picker to the message list. The list then reloads and shows four sent messages, newest
        // first.
        shadowOf(picker).receiveResult(sendIntent, Activity.RESULT_OK, null);
        shadowOf(messages).receiveResult(pickerIntent, Activity.RESULT_OK, null);
        ListView sent = (ListView) messages.findViewById(R.id.lv_customer);
        waitForItems(sent, 4);
        assertEquals(content, ((TextView) itemView(sent, 0).findViewById(R.id.tv_content)).getText().toString());

        // Entry 0 of the groupMessages table is read as the message just sent. Each receiver's cid
        // is collected in stored order.
        JSONArray receivers = server.table("groupMessages").getJSONObject(0).getJSONArray("receivers");
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < receivers.length(); i++) {
            ids.add(receivers.getJSONObject(i).getString("cid"));
        }
        return ids;
    }

    @Test
    public void handPickedCustomersGetTheMessage() throws Exception {
        openPicker();
        itemView(customers(), 0).findViewById(R.id.layout_customer).performClick();
        itemView(customers(), 2).findViewById(R.id.layout_customer).performClick();
        // Picking rows 0 and 2 gives 2 of 12.
        assertEquals("下一步(2/12)", text(picker, R.id.tv_option));

        click(picker, R.id.tv_option);
        SendMsgActivity send = start(SendMsgActivity.class, waitForStarted(picker, SendMsgActivity.class));
        click(send, R.id.tv_send);
        // With no text, tapping send leaves the button enabled and shows no success toast.
        assertTrue("empty text sends nothing", send.findViewById(R.id.tv_send).isEnabled());
        // Finishing this send screen lets send open a fresh one from the same picker.
        send.finish();

        // The receivers are the first and third customers. The names are shown joined by a comma.
        assertEquals(Arrays.asList("4001", "4003"), send("安然（老客）,陈晨", "周末护理8折"));
    }

    @Test
    public void oneTagReachesOnlyItsHolders() throws Exception {
        server.table("users").getJSONObject(3).put("tagIds", new JSONArray()); // 丁香 alone held tag 7
        openPicker();
        GridView tags = (GridView) picker.findViewById(R.id.GridView_tag);
        // The tag at grid index 6 now has no holder, so its button is not clickable.
        assertFalse(itemView(tags, 6).findViewById(R.id.btn_topicTag).isClickable());
        // The first tag is held by three customers, so tapping it picks 3 of 12.
        itemView(tags, 0).findViewById(R.id.btn_topicTag).performClick();
        assertEquals("下一步(3/12)", text(picker, R.id.tv_option));

        assertEquals(Arrays.asList("4001", "4006", "4010"), send("安然（老客）,高雅,小小 每周三来", "油性肌肤护理讲座"));
    }

    @Test
    public void emptyListIsToldNoReceiverIsRefusedAndSelectAllMeansEveryCustomer() throws Exception {
        // Clearing the sent messages makes the message list show its empty text.
        JSONArray sent = server.table("groupMessages");
        while (sent.length() > 0) {
            sent.remove(0);
        }
        openPicker();
        waitFor("empty text", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(messages.findViewById(R.id.refresh_view), "暂无群发消息");
            }
        });

        click(picker, R.id.tv_option);
        waitForToast("请选择至少一个客户");
        // With no customer picked, a toast appears and no screen is started.
        assertNull(shadowOf(picker).getNextStartedActivity());

        click(picker, R.id.tv_selAll);
        assertEquals("下一步(12/12)", text(picker, R.id.tv_option));
        click(picker, R.id.tv_option);
        Intent sendIntent = waitForStarted(picker, SendMsgActivity.class);
        // Select-all is passed as an empty customer_id with a name meaning all customers, rather
        // than twelve ids.
        assertEquals("", sendIntent.getStringExtra("customer_id"));
        assertEquals("所有客户", sendIntent.getStringExtra("customer_name"));
    }
}
