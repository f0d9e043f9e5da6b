/*
 * Shows one coupon list for a single status filter, built on BaseListFragment's paging. Fetches go
 * through DataFromServer.getS_couponStatus with 10 rows per page and the current page number. The
 * raw reply comes back in dispatchDataFromServer, which posts it to the handler as SUCC or ERROR.
 * dispatchHandler then parses SUCC replies into mList and refreshes the adapter. The status string
 * comes from the constructor index, survives state saves, and is sent as the filter.
 */
package com.galrotix.home.yhq;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.galrotix.bean.Coupons;
import com.galrotix.search.BaseListFragment;
import com.galrotix.util.Common;
import com.galrotix.util.DataConvert;
import com.galrotix.util.DataFromServer;
import com.galrotix.util.RetStatus;

import java.util.ArrayList;
import java.util.List;

public class CouponFragment extends BaseListFragment {
    private List<Coupons> mList = new ArrayList<>();
    private CouponCheckStateAdapter mAdapter;
    private String status = "";

    public CouponFragment() {}
    /**
     * The index becomes the filter as text, so -1 becomes "-1"; the no-argument constructor leaves
     * the filter empty.
     */
    public CouponFragment(int nIndex) {
        status = String.valueOf(nIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ( savedInstanceState != null){
            status = savedInstanceState.getString("status");
        }
    }

    @Override
    public void getDataFromServer(){
        // "-1" is the all-coupons tab. It is replaced once by the empty filter, and every later
        // load, refresh and save then uses the empty value.
        if ( status.equals("-1") ){
            status = "";
        }
        DataFromServer.getS_couponStatus(getHandler(), getActivity(), status, 10, getCurrentPage(), this);
    }

    @Override
    public void dispatchDataFromServer( String strRet ){
        // A failed reply is reduced by DataConvert.getErrorJson before posting, while a successful
        // one is posted whole and unwrapped later in dispatchHandler.
        if ( DataConvert.getSucessFlag(strRet) ){
            Common.sendMessage(getHandler(), strRet, RetStatus.SUCC);
        }
        else{
            Common.sendMessage(getHandler(), DataConvert.getErrorJson(strRet), RetStatus.ERROR);
        }
    }

    @Override
    public void initAdapter(View view) {
        mAdapter = new CouponCheckStateAdapter(mList, getActivity());
        mListView.setDividerHeight(Common.dip2px(mListView.getContext(), 0));
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onMyItemClick(View view, int position) {
    }

    @Override
    public void onMyLoadMore() {
        DataFromServer.getS_couponStatus(getHandler(), getActivity(), status, 10, getCurrentPage(), this);
    }

    @Override
    public void onMyRefresh() {
        DataFromServer.getS_couponStatus(getHandler(), getActivity(), status, 10, getCurrentPage(), this);
    }

    @Override
    public void netErrorReLoad() {

    }

    @Override
    public void onMySaveInstanceState(Bundle outState) {
        outState.putString("status", status);
    }

    @Override
    public void onUserNeedLogout() {

    }

    @Override
    public void dispatchHandler(Message msg) {
        switch (msg.what) {
            case RetStatus.SUCC: {
                String strRet = msg.getData().getString("ret");
                strRet = DataConvert.getResultJson(strRet);
                List<Coupons> list = DataConvert.getS_couponStatus(strRet);

                // Page 1 means a refresh, so old rows are dropped. An empty first page shows the
                // no-result view and exits once the adapter knows the rows are gone.
                if (getCurrentPage() == 1) {
                    mList.clear();
                    if (list.size() == 0) {
                        mAdapter.notifyDataSetChanged();
                        noResult("没有相关信息");
                        break;
                    }
                }

                // A page shorter than the page size of 10 means the server has no more rows, so
                // pull-up loading is turned off. For example, 7 rows turns it off and exactly 10
                // keeps it on.
                if (list.size() < 10) {
                    getRefreshLayout().hideMore(true);  // 无更多数据
                    mListView.bCanPullUp = false;
                } else {
                    getRefreshLayout().hideMore(false);
                    mListView.bCanPullUp = true;
                }

                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
