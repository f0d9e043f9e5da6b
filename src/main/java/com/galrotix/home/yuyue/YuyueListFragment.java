/*
 * Loads the shop's appointments page by page into a swipe-menu list: all of them, or those
 * matching the base class's strKeyWord. Fetch replies arrive in dispatchDataFromServer, and
 * confirm or delete replies arrive in OnRunFinish. Both post to the handler, and dispatchHandler
 * applies the result to mList on the main thread. A confirm or delete reply carries only a request
 * code, so the target is stored in infoConfirm or indexDel before the request is sent. The adapter
 * shares mList, so every change is followed by notifyDataSetChanged.
 */
package com.galrotix.home.yuyue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.galrotix.bean.YuyueInfo;
import com.galrotix.util.Common;
import com.galrotix.util.Data2Server;
import com.galrotix.util.DataConvert;
import com.galrotix.util.DataFromServer;
import com.galrotix.util.RetStatus;
import com.galrotix.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约列表: the shop's appointments, 10 a page, or those matching strKeyWord. A row tap calls the
 * customer, 确认 confirms and the swipe 删除 deletes the appointment.
 */
public class YuyueListFragment extends BaseSwipeMenuListFragment implements Data2Server.OnRunFinishListener {
    /**
     * Request codes sent to Data2Server and returned in OnRunFinish, which uses them to tell a
     * confirm reply from a delete reply.
     */
    private static final int REQ_CONFIRM = 1;
    private static final int REQ_DELETE = 2;
    private List<YuyueInfo> mList = new ArrayList<YuyueInfo>();
    private YuyueListAdapter mAdapter;
    /** The appointment whose confirm is pending; case CONFIRM_SUCC marks it confirmed. */
    private YuyueInfo infoConfirm;
    /** Row of the pending delete; case DEL_YUYUE_SUCC removes it. */
    private int indexDel = 0;

    @Override
    public void initAdapter(View v) {
        // The confirm listener takes the row's item from the button tag, which the adapter sets on
        // each bind.
        mAdapter = new YuyueListAdapter(mList, v.getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                infoConfirm = (YuyueInfo) btn.getTag();
                Data2Server.confirmS_yuyue(REQ_CONFIRM, getHandler(), btn.getContext(), infoConfirm.getYuyueId(), YuyueListFragment.this);
            }
        });
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void getDataFromServer() {
        // A new search starts again from the first page.
        resetCurrentPage();
        // The fetch itself is done in onMyLoadMore, which asks for the current page; after the
        // reset, that is the first page.
        onMyLoadMore();
    }

    @Override
    public void onMyLoadMore() {
        // A null or empty keyword lists every appointment; otherwise the search call is used with
        // the same paging of 10.
        if (strKeyWord == null || strKeyWord.isEmpty()) {
            DataFromServer.getS_yuyuelist(getHandler(), view.getContext(), getCurrentPage(), 10, this);
        } else {
            DataFromServer.SearchS_yuyuelist(getHandler(), view.getContext(), getCurrentPage(), 10, strKeyWord, this);
        }
    }

    @Override
    public void onMyRefresh() {
        // Refresh sends the same request as load-more and does not call resetCurrentPage itself.
        onMyLoadMore();
    }

    @Override
    public void dispatchDataFromServer(String strRet) {
        if (DataConvert.getSucessFlag(strRet)) {
            Common.sendMessage(getHandler(), strRet, RetStatus.SUCC);
        } else {
            Common.sendMessage(getHandler(), DataConvert.getErrorJson(strRet), RetStatus.ERROR);
        }
    }

    @Override
    public void OnRunFinish(int nReqCode, String strRet) {
        if (DataConvert.getSucessFlag(strRet)) {
            // Any success that is not a confirm reply is treated as a delete, since only these two
            // request codes are ever sent from here.
            Common.sendMessage(getHandler(), strRet, nReqCode == REQ_CONFIRM ? RetStatus.CONFIRM_SUCC : RetStatus.DEL_YUYUE_SUCC);
        } else {
            Common.sendMessage(getHandler(), DataConvert.getErrorJson(strRet), RetStatus.ERROR);
        }
    }

    @Override
    public void dispatchHandler(Message msg) {
        switch (msg.what) {
            case RetStatus.SUCC: {
                List<YuyueInfo> list = DataConvert.getS_yuyuelist(msg.getData().getString("ret"));
                // The first page replaces the rows, later pages are appended.
                if (getCurrentPage() == PageStartNo) {
                    mList.clear();
                    // An empty first page shows the no-result view and breaks out early, so the
                    // pull-up state and footer are left as they were.
                    if (list.size() == 0) {
                        mAdapter.notifyDataSetChanged();
                        noResult("暂无预约");
                        break;
                    }
                }
                // A page shorter than 10 is the last one.
                getRefreshLayout().hideMore(list.size() < 10);
                // A page of 10 keeps pull-up on for another page; a page of 9 or fewer ends
                // paging.
                mListView.bCanPullUp = list.size() >= 10;
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
                break;
            }
            case RetStatus.CONFIRM_SUCC:
                // Changes the object held in mList directly, so after the redraw its button reads
                // 已确认 and is disabled.
                infoConfirm.setConfirmed(1);
                mAdapter.notifyDataSetChanged();
                break;
            case RetStatus.DEL_YUYUE_SUCC:
                ToastUtil.showLongToast(view.getContext(), "删除成功");
                // Removes by the position captured in onDelItem, so the rows must not be reordered
                // between the request and its reply.
                mList.remove(indexDel);
                mAdapter.notifyDataSetChanged();
                if (mList.size() == 0) {
                    noResult("暂无预约");
                }
                break;
        }
    }

    @Override
    public void onMyItemClick(View v, int position) {
        Intent intent = new Intent(v.getContext(), CallPhoneActivity.class);
        // Passes the whole YuyueInfo as an extra, which putExtra accepts only for a Serializable
        // or Parcelable type.
        intent.putExtra("info", mList.get(position));
        startActivity(intent);
    }

    @Override
    public void onDelItem(int position) {
        // Saved before the request is sent, because the reply does not return a position.
        indexDel = position;
        Data2Server.deleteS_yuyue(REQ_DELETE, getHandler(), view.getContext(), mList.get(position).getYuyueId(), this);
    }

    @Override
    public void onSavedInstanceState(Bundle outState) {
    }

    @Override
    public void onMySaveInstanceState(Bundle outState) {
    }

    @Override
    public void netErrorReLoad() {
    }

    @Override
    public void onUserNeedLogout() {
    }
}
