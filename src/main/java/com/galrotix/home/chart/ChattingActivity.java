/*
 * Runs a one-to-one chat with the contact passed in as CharSenderInfo. It keeps messages in a
 * MessageDB shared by every instance of the screen and fetches new ones from the server. An
 * outgoing text or image message goes out in two steps: a feedback fetch with
 * REQ_GET_NEWMSG_BEFORE_SEND first appends any waiting replies, then dispatchHandler posts
 * mCurrentSend. Only a SUCC reply adds that message to the list and the database. Several images
 * picked at once are queued in listPicToSend and sent one per finished send. Pulling down puts
 * older stored messages above the list, ten at a time.
 */
package com.galrotix.home.chart;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrotix.actionbar.BaseActionBarActivity;
import com.galrotix.bean.AppUserInfo;
import com.galrotix.bean.CharSenderInfo;
import com.galrotix.bean.ChatMessage;
import com.galrotix.circle.pictureselecter.PictureSelecterActivity;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.Data2Server;
import com.galrotix.util.DataConvert;
import com.galrotix.util.DataFromServer;
import com.galrotix.util.FileUtil;
import com.galrotix.util.RetStatus;
import com.galrotix.util.ToastUtil;
import com.galrotix.widget.ActionSheetDialog;
import com.galrotix.widget.pullableview.PullableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChattingActivity extends BaseActionBarActivity implements
        DataFromServer.OnDataFromServerFinishListener,Data2Server.OnRunFinishListener {

    private PullableListView mChatMessagesListView;
    private View img_send_pic;

    /**
     * Backs the list view in time order, oldest first. initView replaces this empty list with the
     * database's first page; after that the code only adds to it and never reassigns it, calling
     * notifyDataSetChanged after changes.
     */
    private List<ChatMessage> mDatas = new ArrayList<ChatMessage>();
    private ChatMessageAdapter mAdapter;
    private EditText mMsgInput;
    private TextView mTextMsgSend;
    private CharSenderInfo senderInfo;
    /**
     * Cleared after the first page-1 feedback result has scrolled the list to the bottom, so later
     * polls on resume leave the scroll position alone.
     */
    private boolean bFirst = true;

    final private int REQ_GET_NEWMSG = 1;
    final private int REQ_GET_NEWMSG_BEFORE_SEND = 2;
    /**
     * Message waiting on the server. It is set before each send starts and posted by
     * Data2Server.sendChart once the pre-send fetch returns. It is added to mDatas and the
     * database only when that send reports SUCC.
     */
    private ChatMessage mCurrentSend;
    private List<String> listPicToSend = new ArrayList<String>();   // 图片选择器返回、尚未发送的图片

    private ActionSheetDialog dlgSelPic;
    /**
     * File URI the camera is told to write into. onMySaveInstanceState keeps it across recreation
     * and onActivityResult reads it back.
     */
    private Uri outputFileUri;
    private final int SELECT_CAMER = 11;
    private final int SELECT_PICTURE = 12;

    /**
     * One database handle for all instances of this screen. onCreate opens it lazily and it stays
     * open until closeMessageDB is called.
     */
    private static MessageDB msgDB = null;

    /**
     * Returns null before the first onCreate and after closeMessageDB.
     */
    public static MessageDB getMessageDB() {
        return msgDB;
    }

    public static void closeMessageDB() {
        if (msgDB != null) {
            msgDB.close();
            // Clearing the field lets the next onCreate open a fresh database instead of reusing
            // the closed one.
            msgDB = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (msgDB == null) {
            msgDB = new MessageDB(this);
        }
        // Where the camera writes its photo outlives a recreation while the camera is in front.
        if (savedInstanceState != null) {
            outputFileUri = savedInstanceState.getParcelable("outputFileUri");
        }

        Intent intent = getIntent();
        // The contact read from the launching intent; its ID keys every database query and server
        // call on this screen.
        senderInfo = (CharSenderInfo) intent.getExtras().getParcelable(
                "CharSenderInfo");

        setTitle(senderInfo.getName());
        setContentView(R.layout.doctor_chatting);
        initView();
        initEvent();
        initRefreshLayout(false);
    }

    /**
     * Reads page nPage of ten stored messages between the shop and this contact and inserts them
     * above what is shown, keeping the list in time order. An empty page turns off further
     * pull-down, so paging stops at the oldest stored message.
     */
    private void getHistroyMsg(int nPage) {
        List<ChatMessage> listRet = getMessageDB().find(AppUserInfo.getInstance().getShopID(), senderInfo.getID(), nPage, 10);
        if (listRet.size() == 0) {
            mChatMessagesListView.bCanPullDown = false;
        } else {
            mDatas.addAll(0, listRet);
            mAdapter.notifyDataSetChanged();
        }
        // Posted on both branches, so the handler hears back after every refresh whether or not a
        // page was found.
        Common.sendMessage(getHandler(), "DO_NOTHING", RetStatus.DO_NOTHING);
    }

    private View getHeadView() {
        View v = getLayoutInflater().inflate(R.layout.chatlist_head, null);
        TextView tv = (TextView) v.findViewById(R.id.textView1);
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        return v;
    }

    private void initView() {
        // Starts with page 1 of ten; onMyRefresh later inserts further pages above it.
        mDatas = getMessageDB().find(AppUserInfo.getInstance().getShopID(), senderInfo.getID(), 1, 10);
        mChatMessagesListView = (PullableListView) findViewById(R.id.id_chat_listView);
        mMsgInput = (EditText) findViewById(R.id.id_chat_msg);
        mTextMsgSend = (TextView) findViewById(R.id.id_chat_send);
        img_send_pic = findViewById(R.id.img_send_pic);

        mAdapter = new ChatMessageAdapter(this, mDatas,
                senderInfo.getImgUrl(),AppUserInfo.getInstance().getImgUrl());

        mChatMessagesListView.setDividerHeight(0);
        mChatMessagesListView.setAdapter(mAdapter);
        mChatMessagesListView.setSelection(mDatas.size() - 1);

        img_send_pic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(),
                        PictureSelecterActivity.class);
                // Request code 0 is handled in onActivityResult, which reads the selected paths
                // from "listSel".
                startActivityForResult(intent, 0);
            }
        });

        mTextMsgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = mMsgInput.getText().toString();

                // With blank input, the same button opens the camera/album sheet instead of
                // sending; afterTextChanged changes the button's look to match.
                if (msg.trim().equals("")) {
                    showPicSelDlg();
                } else {
                    // Disabled here. dispatchHandler enables it again on any handler status other
                    // than BEGIN_SEND_CHART.
                    mTextMsgSend.setEnabled(false);

                    ChatMessage chatMessage = new ChatMessage(true);
                    chatMessage.setComing(false);
                    chatMessage.setDate(Common.getTimeNow(),
                            getLastMessageDate());
                    chatMessage.setMessage(msg);
                    chatMessage.setUserId(senderInfo.getID());
                    chatMessage.setShopId(AppUserInfo.getInstance().getShopID());

                    mCurrentSend = chatMessage;

                    // The send button stays disabled until the send is answered, which blocks a
                    // second send from replacing mCurrentSend.
                    getFeedBackMsg(REQ_GET_NEWMSG_BEFORE_SEND);

                    mMsgInput.setText("");
                    Common.hideInput(ChattingActivity.this);
                    // getNewMessage acts only when DataConvert.bDebug is set, where it adds a fake
                    // incoming "hello" reply; otherwise this call does nothing.
                    getNewMessage("hello");
                }

            }
        });
    }

    private void initEvent() {

        mMsgInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            // Blank input shows the picture-button background with no label. Any non-blank text
            // shows the send label on the text background, with padding cleared.
            @Override
            public void afterTextChanged(Editable s) {
                String strText = s.toString();
                if(strText.trim().equals("")) {
                    mTextMsgSend.setBackgroundResource(R.drawable.chat_send_pic_btn);
                    mTextMsgSend.setText("");
                } else {
                    mTextMsgSend.setBackgroundResource(R.drawable.btn_bg);
                    mTextMsgSend.setPadding(0,0,0,0);
                    mTextMsgSend.setText("发送");
                }
            }
        });
    }

    public void getNewMessage(String msg) {
        if(DataConvert.bDebug) {

            boolean bText = true;
            if (msg.startsWith("file://")) {
                bText = false;
            }
            ChatMessage chatMessage = new ChatMessage(bText);
            chatMessage.setComing(true);
            chatMessage.setDate(Common.getTimeNow(), getLastMessageDate());
            chatMessage.setMessage(msg);
            chatMessage.setUserId(AppUserInfo.getInstance().getShopID());

            mDatas.add(chatMessage);
            mAdapter.notifyDataSetChanged();
            mChatMessagesListView.setSelection(mDatas.size() - 1);

            getMessageDB().add(AppUserInfo.getInstance().getShopID(),senderInfo.getID(), chatMessage);
        }
    }

    /**
     * Date string of the newest message, or an empty string when nothing is shown. Callers read it
     * before appending, so it always belongs to the message before the new one.
     */
    private String getLastMessageDate() {
        return mDatas.size() == 0 ? "" : mDatas.get(mDatas.size() - 1).getDateStr();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 0:
                    // 图片选择器选中的图片，逐张发送：上一张发送成功 (case 1) 后再发下一张
                    listPicToSend = data.getStringArrayListExtra("listSel");
                    sendNextPic();
                    break;
                case SELECT_PICTURE:
                    Uri selectedImage = data.getData();
                    // Looks up the chosen gallery image's file path through the MediaStore DATA
                    // column of its content URI, taking the first row.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String path = cursor.getString(column_index);
                    cursor.close();
                    sendImage2Server(path);
                    break;
                case SELECT_CAMER:
                    if (outputFileUri != null) {
                        // Asks the media scanner to index the new photo, then sends it from its
                        // file path.
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                outputFileUri));
                        sendImage2Server(outputFileUri.getPath());
                    }
                    break;
            }

        }
    }

    /**
     * Takes the head of the queue and starts its send; the next image waits for that send's SUCC
     * in dispatchHandler. With three paths queued, the first goes now, the second after the first
     * succeeds and the third after the second. An empty queue ends the chain.
     */
    private void sendNextPic() {
        if (!listPicToSend.isEmpty()) {
            sendImage2Server(listPicToSend.remove(0));
        }
    }

    private void sendImage2Server(String strImgPath) {

        mTextMsgSend.setEnabled(false);

        ChatMessage chatMessage = new ChatMessage(false);
        chatMessage.setComing(false);
        chatMessage.setDate(Common.getTimeNow(),
                getLastMessageDate());
        chatMessage.setMessage("file://"+strImgPath);
        chatMessage.setUserId(senderInfo.getID());
        chatMessage.setShopId(AppUserInfo.getInstance().getShopID());
        mCurrentSend = chatMessage;

        getFeedBackMsg(REQ_GET_NEWMSG_BEFORE_SEND);

        getNewMessage("file://"+strImgPath);
    }

    @Override
    public void dispatchHandler(Message msg) {

        // This runs for every message but 38, after which the send is still on its way. Errors
        // count too, so a failed send never leaves the button disabled.
        mTextMsgSend.setEnabled(msg.what != RetStatus.BEGIN_SEND_CHART);

        String strJson = msg.getData().getString("ret");
        switch (msg.what) {
            case RetStatus.SUCC:
                // The outgoing message is shown only now, after the server accepted it, so a
                // failed send leaves nothing in the list or database.
                mDatas.add(mCurrentSend);

                getMessageDB().add(AppUserInfo.getInstance().getShopID(),senderInfo.getID(), mCurrentSend);

                mAdapter.notifyDataSetChanged();
                mChatMessagesListView.setSelection(mDatas.size() - 1);
                sendNextPic();
                break;

            case RetStatus.BEGIN_SEND_CHART:
                // Replies that arrived before this send are appended first, so once the send
                // succeeds they sit above the outgoing message.
                List<ChatMessage> listRet = DataConvert.getShopFeedbackMsgList(strJson);

                if (listRet.size() > 0) {
                    for(ChatMessage msgRet:listRet) {
                        // Each fetched message's date is set against the previous entry as it is
                        // appended, so every date is paired with the one before it.
                        msgRet.setDate(msgRet.getDateStr(), getLastMessageDate());
                        mDatas.add(msgRet);
                        getMessageDB().add(AppUserInfo.getInstance().getShopID(),senderInfo.getID(), msgRet);
                    }
                    mAdapter.notifyDataSetChanged();
                }

                // The send goes out whether or not any replies were found.
                if(mCurrentSend != null) {
                    Data2Server.sendChart(getHandler(), this, mCurrentSend, this);
                }
                break;
        }

        // Result of the plain poll started in onResume.
        if(msg.what == RetStatus.GET_FEEDBACK_SUCC)  {
            List<ChatMessage> listRet = DataConvert.getShopFeedbackMsgList(strJson);
            for(ChatMessage msgRet:listRet) {
                msgRet.setDate(msgRet.getDateStr(), getLastMessageDate());
                mDatas.add(msgRet);
                getMessageDB().add(AppUserInfo.getInstance().getShopID(),senderInfo.getID(), msgRet);
            }
            mAdapter.notifyDataSetChanged();
            // Scrolls to the bottom only for the first page-1 result after the screen opens, so
            // later polls keep the user's position.
            if( DataConvert.getJsonStr(strJson, "currentPage").equals("1") && bFirst) {
                bFirst = false;
                mChatMessagesListView.setSelection(mDatas.size() - 1);
            }

            if(DataConvert.bDebug) {
                ToastUtil.showLongToast(this, "获取最新消息成功");
            }
        }
    }

    /**
     * Preview of the newest message for the caller. It is the message's text, a fixed picture
     * label for image messages, or an empty string when the list is empty.
     */
    public String getLastMsg() {

        if (mDatas.size() == 0)
            return "";

        ChatMessage info = mDatas.get(mDatas.size() - 1);
        if(info.isTextMessage()) {
            return info.getMessage();
        } else {
            return "[图片]";
        }
    }

    public String getLastMsgTime() {

        if (mDatas.size() == 0)
            return "";

        ChatMessage info = mDatas.get(mDatas.size() - 1);
        return info.getDateStr();
    }

    /**
     * putExtra changes and returns the launching intent itself, so the second setResult hands back
     * one intent that holds both "msg" and "msgTime".
     */
    @Override
    public void dispatchBeforeFinish() {
        setResult(RESULT_OK,
                getIntent().putExtra("msg", getLastMsg()));
        setResult(RESULT_OK,
                getIntent().putExtra("msgTime", getLastMsgTime()));
    }

    /**
     * Advances the page counter before reading, so each pull asks the database for the next page
     * of ten.
     */
    @Override
    public void onMyRefresh() {
        addCurrentPage();
        getHistroyMsg(getCurrentPage());
    }

    @Override
    public void onMyLoadMore() {

    }

    /**
     * Builds the camera/album sheet once and reuses it on later taps.
     */
    private void showPicSelDlg() {
        if (dlgSelPic == null) {
            dlgSelPic = new ActionSheetDialog(this)
                    .builder()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
								/* 相机拍摄照片的保存文件 */
                                    File imagefile = FileUtil.getImageFile();

                                    // Kept in the field because onActivityResult reads the photo's
                                    // path from it, not from the returned intent.
                                    outputFileUri = Uri.fromFile(imagefile);

                                    Intent intentPic = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    intentPic.putExtra(MediaStore.EXTRA_OUTPUT,
                                            outputFileUri);
                                    startActivityForResult(intentPic, SELECT_CAMER);
                                }
                            })
                    .addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    Common.selectPicFromLocal(ChattingActivity.this, SELECT_PICTURE);
                                }
                            });
            dlgSelPic.setSheetItems();
        }

        dlgSelPic.show();

    }

    @Override
    public void netErrorReLoad() {

    }

    @Override
    public void onUserNeedLogout() {

    }

    @Override
    public void onMySaveInstanceState(Bundle outState) {
        outState.putParcelable("outputFileUri", outputFileUri);
    }

    @Override
    public void OnDataFromServerFinish(int nReqCode, String strJson) {
        // A failed fetch before a send still goes to 38, with no new messages, so the message is
        // sent anyway.
        if(DataConvert.getSucessFlag(strJson) || nReqCode == REQ_GET_NEWMSG_BEFORE_SEND) {
            if(nReqCode == REQ_GET_NEWMSG_BEFORE_SEND) {
                Common.sendMessage(getHandler(), DataConvert.getResultJson(strJson),
                        RetStatus.BEGIN_SEND_CHART);
            } else if(nReqCode == REQ_GET_NEWMSG) {
                Common.sendMessage(getHandler(), DataConvert.getResultJson(strJson),
                        RetStatus.GET_FEEDBACK_SUCC);
            }
        } else {
            // Any other failure reaches dispatchHandler as ERROR, where it only enables the send
            // button again.
            Common.sendMessage(getHandler(),
                    DataConvert.getErrorJson(strJson), RetStatus.ERROR);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polls for new replies each time the screen comes to the front, including right after
        // onCreate.
        getFeedBackMsg(REQ_GET_NEWMSG);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the last-message preview to the caller before finishing. Every key, back or
        // not, returns false.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            dispatchBeforeFinish();
            finish();
        }
        return false;
    }

    private void getFeedBackMsg(int nReqCode){
        DataFromServer.getMessageFeedback(nReqCode, senderInfo.getID(), getHandler(), this, this);
    }

    @Override
    public void OnRunFinish(int nReqCode, String strRet) {
        // Result of Data2Server.sendChart. Success posts the raw reply as SUCC, which commits
        // mCurrentSend; failure posts the error as ERROR, which leaves it unsent.
        if (DataConvert.getSucessFlag(strRet)) {
            Common.sendMessage(getHandler(), strRet, RetStatus.SUCC);
        } else {
            Common.sendMessage(getHandler(), DataConvert.getErrorJson(strRet), RetStatus.ERROR);
        }
    }
}
