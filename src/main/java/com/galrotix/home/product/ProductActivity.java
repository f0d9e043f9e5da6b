/*
 * Shows the store's products in a pull-to-refresh list that pages ten at a time. onCreate builds
 * the list over mList and starts the refresh layout. Its refresh and load-more callbacks both call
 * getDataFromServer with the base class's current page. The reply comes back in
 * OnDataFromServerFinish, which posts it to the handler as SUCC or ERROR. dispatchHandler then
 * parses the products, replaces or extends mList and sets the pull-up state. The adapter holds
 * this same list object, so mList is only ever cleared and filled in place.
 */
package com.galrotix.home.product;

import android.os.Bundle;
import android.os.Message;

import com.galrotix.actionbar.BaseActionBarActivity;
import com.galrotix.bean.Product;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.DataConvert;
import com.galrotix.util.DataFromServer;
import com.galrotix.util.RetStatus;
import com.galrotix.widget.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 门店产品列表
 */
public class ProductActivity extends BaseActionBarActivity implements DataFromServer.OnDataFromServerFinishListener {

    /**
     * Its bCanPullUp flag is set after every page to allow or stop loading the next one.
     */
    private PullableListView lv_product;
    private ProductListAdapter adapter;
    private List<Product> mList = new ArrayList<Product>(); // 产品列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("产品");
        setContentView(R.layout.activity_product);
        initView();
        initAnimLoading();
        getCommonViewOpt().initLoadingDlg(this);
        initRefreshLayout();
        // 第一页由下拉刷新控件触发
        getRefreshLayout().autoRefresh();
    }

    public void getDataFromServer() {
        // status 为空表示全部；每页10条，与 dispatchHandler 中的 "< 10" 判断一致
        DataFromServer.getS_productList(getHandler(), this, "", 10, getCurrentPage(), this);
    }

    public void initView() {
        lv_product = (PullableListView) findViewById(R.id.lv_main);
        adapter = new ProductListAdapter(mList, this);
        lv_product.setAdapter(adapter);
    }

    @Override
    public void OnDataFromServerFinish(int nReqCode, String strRet) {
        if (DataConvert.getSucessFlag(strRet)) {
            // getS_product 解析完整的返回串
            Common.sendMessage(getHandler(), strRet, RetStatus.SUCC);
        } else {
            Common.sendMessage(getHandler(), DataConvert.getErrorJson(strRet), RetStatus.ERROR); // 交由handler统一处理
        }
    }

    @Override
    public void dispatchHandler(Message msg) {
        switch (msg.what) {
            case RetStatus.SUCC:
                // Parses the whole response string, which OnDataFromServerFinish passes on
                // unchanged when it succeeds.
                List<Product> list = DataConvert.getS_product(msg.getData().getString("ret"));
                // 第一页替换列表，之后的页追加
                if (getCurrentPage() == 1) {
                    mList.clear();
                    if (list.size() == 0) {
                        // On an empty first page the no-result view shows, but the steps below
                        // still run, so load-more is hidden and the emptied list is redrawn.
                        getRefreshLayout().showNoResult(true, "暂无产品");
                    }
                }

                // A page of fewer than ten items counts as the last one. For example, 7 items hide
                // the load-more footer and stop pull-up, while exactly 10 keep it open.
                if (list.size() < 10) {
                    getRefreshLayout().hideMore(true);
                    lv_product.bCanPullUp = false;
                } else {
                    getRefreshLayout().hideMore(false);
                    lv_product.bCanPullUp = true;
                }

                mList.addAll(list);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onMyRefresh() {
        // Refresh and load-more send the same request; the page it asks for comes from
        // getCurrentPage, which the base class keeps.
        getDataFromServer();
    }

    @Override
    public void onMyLoadMore() {
        getDataFromServer();
    }

    @Override
    public void netErrorReLoad() {
    }

    @Override
    public void dispatchBeforeFinish() {
    }

    @Override
    public void onMySaveInstanceState(Bundle outState) {
    }

    @Override
    public void onUserNeedLogout() {
    }
}
