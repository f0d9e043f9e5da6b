/*
 * Lists shop comments page by page and lets the user reply to them. The network callbacks are
 * OnDataFromServerFinish for pages and OnRunFinish for replies. They post results to the base
 * handler as SUCC, REPLY_SUCC or ERROR, so all list changes happen in dispatchHandler. Refresh and
 * load-more both request the current page: page 1 replaces mList and later pages append to it. A
 * reply from ReplyCommentPopupWindow arrives in onSendClick and is uploaded a second later. On
 * success it marks the matching comment as replied.
 */
package com.galrotix.home.shopcomment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galrotix.MainActivity;
import com.galrotix.actionbar.BaseActionBarActivity;
import com.galrotix.bean.AppUserInfo;
import com.galrotix.bean.ShopCommentInfo;
import com.galrotix.doctor.R;
import com.galrotix.home.Fragment_home;
import com.galrotix.util.Common;
import com.galrotix.util.Data2Server;
import com.galrotix.util.DataConvert;
import com.galrotix.util.DataFromServer;
import com.galrotix.util.PreferenceHelper;
import com.galrotix.util.RetStatus;
import com.galrotix.util.ToastUtil;
import com.galrotix.widget.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 门店评论Activity
 */
public class ShopCommentActivity extends BaseActionBarActivity implements
        DataFromServer.OnDataFromServerFinishListener, ReplyCommentPopupWindow.OnReplySendClickListener,
        Data2Server.OnRunFinishListener {

    private PullableListView lv_shopComment;
    private ShopCommentAdapter adapter;
    /**
     * ShopCommentAdapter keeps this same list instance, so it is changed in place and never
     * reassigned.
     */
    private List<ShopCommentInfo> mList = new ArrayList<ShopCommentInfo>(); // 留言列表

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a login, the Activity forwards to MainActivity with an extra marking the comment
        // screen and finishes without building any views.
        if(!AppUserInfo.getInstance().isLogin()){
            Intent intent = new Intent(this,MainActivity.class);
            intent.putExtra("JPushInfo","comment");//jpush 标示，需要显示门店评论
            startActivity(intent);
            finish();
        }else{
            setTitle(R.string.home_item5);
            setContentView(R.layout.activity_shop_comment);
            initView();
            initAnimLoading();
            getCommonViewOpt().initLoadingDlg(this);
            initRefreshLayout();
            // autoRefresh starts the first load. The new-comment tip and the stored push flag are
            // cleared once the screen is set up.
            getRefreshLayout().autoRefresh();
            Fragment_home.showNewCommentTip(false);
            PreferenceHelper.setNotificationFlag("comment","",this);//清除通过jpush启动的状态标志位
        }
    }

    public void getDataFromServer() {
        // Requests a page of 10 comments. The same 10 is the threshold dispatchHandler uses to
        // decide whether more pages exist.
        DataFromServer.getS_shopComment(getHandler(), this, 10, getCurrentPage(), this);
    }


    public void initView() {
        lv_shopComment = (PullableListView) findViewById(R.id.lv_main);
        adapter = new ShopCommentAdapter(mList, this);
        lv_shopComment.setAdapter(adapter);
    }

    @Override
    public void OnDataFromServerFinish(int nReqCode, String strRet) {
        // Results are not applied here but posted to the handler. Failures carry the error JSON as
        // RetStatus.ERROR, which falls to the default branch of dispatchHandler.
        if (DataConvert.getSucessFlag(strRet)) {
            Common.sendMessage(getHandler(), strRet, RetStatus.SUCC);
        } else {
            Common.sendMessage(getHandler(), DataConvert.getErrorJson(strRet),
                    RetStatus.ERROR); // 交由handler统一处理
        }
    }

    @Override
    public void netErrorReLoad() {
    }

    @Override
    public void dispatchBeforeFinish() {
    }

    @Override
    public void dispatchHandler(Message msg) {
        List<ShopCommentInfo> list;

        switch (msg.what) {
            case RetStatus.SUCC:
                list = DataConvert.getS_shopComment(msg.getData().getString("ret"));
                if (getCurrentPage() == 1) { // first page，clear the list
                    mList.clear();
                    // An empty first page shows the no-result placeholder, and because mList was
                    // just cleared the list empties too.
                    if(list.size() == 0){
                        getRefreshLayout().showNoResult(true, "暂无评价");
                    }
                }

                // A short page ends paging. For example, 7 items hide the load-more footer and
                // stop pull-up, while exactly 10 keep it enabled even if the next page is empty.
                if (list.size() < 10) {
                    getRefreshLayout().hideMore(true);
                    lv_shopComment.bCanPullUp = false;
                } else {
                    getRefreshLayout().hideMore(false);
                    lv_shopComment.bCanPullUp = true;
                }

                mList.addAll(list);
                adapter.notifyDataSetChanged();
                break;
            case RetStatus.REPLY_SUCC: //回复成功
                String strMsg = msg.getData().getString("ret");
                ToastUtil.showLongToast(this, "回复成功");
                // The reply result carries the comment id and reply text. Each comment whose id
                // matches is flagged as replied, so the adapter swaps its reply button for the
                // reply block.
                String strCommentId = DataConvert.getJsonStr(DataConvert.getResultJson(strMsg), "commentId");
                String strReplyContent = DataConvert.getJsonStr(DataConvert.getResultJson(strMsg), "commentEcho");
                for(ShopCommentInfo info : mList) {
                    if (info.getId().equals(strCommentId)) {
                        info.replyFlag = true;
                        info.strReplayContent = strReplyContent;
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMyRefresh() {
        getDataFromServer();
    }

    @Override
    public void onMyLoadMore() {
        getDataFromServer();
    }

    @Override
    public void onMySaveInstanceState(Bundle outState) {

    }

    @Override
    public void onSendClick(final String commentId, final String echoContent) {
        // The keyboard is hidden, then the upload runs 1000 ms later through a Handler bound to
        // this thread's Looper. The parameters are final so the anonymous Handler can read them.
        Common.hideInput(this);
        // 延迟1秒提交回复
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Data2Server.replyComment(getCommonViewOpt(),getHandler(), ShopCommentActivity.this,commentId,echoContent,ShopCommentActivity.this);
            }
        }.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void OnRunFinish(int nReqCode, String strRet) {
        // Routes the same way as OnDataFromServerFinish, but success becomes REPLY_SUCC, so
        // dispatchHandler updates one comment instead of treating the result as a page.
        if (DataConvert.getSucessFlag(strRet)) {
            Common.sendMessage(getHandler(), strRet, RetStatus.REPLY_SUCC);
        } else {
            Common.sendMessage(getHandler(), DataConvert.getErrorJson(strRet),
                    RetStatus.ERROR); // 交由handler统一处理
        }
    }

    @Override
    public void onUserNeedLogout() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Fragment_home.showNewCommentTip(false);
        // A reused instance that receives a new intent clears the notification flag and reloads
        // from the first page.
        PreferenceHelper.setNotificationFlag("comment","",this);//清除通过jpush启动的状态标志位
        resetCurrentPage();
        onMyRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a stored push flag equal to "comment" triggers a reload here. It is cleared at once
        // so later resumes do not reload again.
        if(PreferenceHelper.getNotificationFlag(this,"comment","").equals("comment")){
            Fragment_home.showNewCommentTip(false);
            PreferenceHelper.setNotificationFlag("comment","",this);//清除通过jpush启动的状态标志位
            resetCurrentPage();
            onMyRefresh();
        }
    }
}
