/*
 * Shows, in a pullable grid, the bill images recorded against one coupon, whose id comes from the
 * saved state or the launching intent under the couponId key. Each page from
 * DataFromServer.getBillHistory returns through OnDataFromServerFinish and is posted to the
 * handler. dispatchHandler then appends it to mListInfo, which the BillGridAdapter reads directly.
 * A second list of image URLs, kept in the same order, feeds the picture browser opened by a tap.
 * Refresh, load-more and network-error reload all repeat the same request for the current page.
 */
package com.galrotix.home.ticheng;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.galrotix.actionbar.BaseActionBarActivity;
import com.galrotix.bean.BillInfo;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.DataConvert;
import com.galrotix.util.DataFromServer;
import com.galrotix.util.RetStatus;
import com.galrotix.widget.pullableview.PullableGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * describe:小票记录
 */
public class BillHistoryActivity extends BaseActionBarActivity
        implements DataFromServer.OnDataFromServerFinishListener {
    private PullableGridView gridView;
    private BillGridAdapter mAdapter;
    private ArrayList<BillInfo> mListInfo = new ArrayList();
    /**
     * Holds the image URL of each entry in mListInfo at the same index, so a tapped grid position
     * picks the matching picture.
     */
    private ArrayList<String> imgUrlList = new ArrayList();
    /**
     * Stays empty when neither saved state nor the intent supplies an id, and is then sent in the
     * request as it is.
     */
    private String couponId = "";

    @Override
    public void onMySaveInstanceState(Bundle outState) {

    }

    @Override
    public void onUserNeedLogout() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_history);
        setTitle("小票记录");
        initAnimLoading();
        initRefreshLayout();
        // A saved state takes priority over the intent extras.
        if (savedInstanceState != null) {
            this.couponId = savedInstanceState.getString("couponId");
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("couponId")) {
                this.couponId = bundle.getString("couponId");
            }
        }
        initView();
        DataFromServer.getBillHistory(getHandler(), this, this.couponId, getCurrentPage(), this);
    }

    private void initView() {
        this.gridView = (PullableGridView) findViewById(R.id.gridView);
        this.mAdapter = new BillGridAdapter(this.mListInfo, this, R.layout.item_img_shop);
        this.gridView.setAdapter(this.mAdapter);
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Common.imageBrower(view.getContext(), position, BillHistoryActivity.this.imgUrlList);
            }
        });
        this.gridView.measure(0, 0);
    }

    @Override
    public void dispatchHandler(Message msg) {
        Bundle bundle = msg.getData();
        // Only SUCC is acted on; any other status code passes through the switch with no effect.
        switch (msg.what) {
            case RetStatus.SUCC:
                String strJson = bundle.getString("ret");
                // Page 1 means a fresh load, so both lists are cleared together to keep their
                // indexes aligned.
                if (getCurrentPage() == 1) {
                    this.mListInfo.clear();
                    this.imgUrlList.clear();
                }
                List<BillInfo> listRet = DataConvert.getBillHistoryList(strJson);
                this.mListInfo.addAll(listRet);
                if (getCurrentPage() == 1 && listRet.size() == 0) {
                    getRefreshLayout().showNoResult(true, "暂无小票记录");
                }
                for (int i = 0; i < listRet.size(); i++) {
                    this.imgUrlList.add(listRet.get(i).getImgUrl());
                }
                // A page shorter than 10 is taken as the last one and hides load-more: 10 entries
                // keep it offered, 4 hide it. An empty page leaves the setting as it was.
                if (listRet.size() > 0) {
                    if (listRet.size() < 10) {
                        getRefreshLayout().hideMore(true);
                    } else {
                        getRefreshLayout().hideMore(false);
                    }
                }
                this.mAdapter.notifyDataSetChanged();
                return;
        }
    }

    public void dispatchBeforeFinish() {
    }

    /**
     * Results are applied in dispatchHandler, not here: success posts getResultJson's output with
     * SUCC, and failure posts the error JSON with ERROR.
     */
    public void OnDataFromServerFinish(int nReqCode, String strRet) {
        if (DataConvert.getSucessFlag(strRet)) {
            Common.sendMessage(getHandler(), DataConvert.getResultJson(strRet), RetStatus.SUCC);
        } else {
            Common.sendMessage(getHandler(), DataConvert.getErrorJson(strRet), RetStatus.ERROR);
        }
    }

    /**
     * Unlike onMyRefresh and onMyLoadMore, this also restarts the loading animation.
     */
    public void netErrorReLoad() {
        DataFromServer.getBillHistory(getHandler(), this, this.couponId, getCurrentPage(), this);
        startLoadingAnimation();
    }

    public void onMyRefresh() {
        DataFromServer.getBillHistory(getHandler(), this, this.couponId, getCurrentPage(), this);
    }

    public void onMyLoadMore() {
        DataFromServer.getBillHistory(getHandler(), this, this.couponId, getCurrentPage(), this);
    }

    /**
     * Saves couponId under the same key that onCreate and onRestoreInstanceState read back.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("couponId", this.couponId);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.couponId = savedInstanceState.getString("couponId");
    }
}
