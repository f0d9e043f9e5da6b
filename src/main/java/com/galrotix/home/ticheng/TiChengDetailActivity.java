/*
 * Shows one coupon's details and its use rules, for the id given under couponId by the saved state
 * or the intent. onCreate wires the views and then requests the detail with
 * DataFromServer.getCouponDetail. The reply is posted to the handler, and dispatchHandler passes
 * the parsed coupon to setViewData and setUseRuleData. The bill-history row opens
 * BillHistoryActivity for the same coupon id. A network-error reload repeats the request; refresh
 * and load-more do nothing here.
 */
package com.galrotix.home.ticheng;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrotix.actionbar.BaseActionBarActivity;
import com.galrotix.bean.Coupons;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.DataConvert;
import com.galrotix.util.DataFromServer;
import com.galrotix.util.RetStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * describe: 提成券详情
 */
public class TiChengDetailActivity extends BaseActionBarActivity
        implements DataFromServer.OnDataFromServerFinishListener {
    private CouponRuleAdapter adapter;
    private String couponId = "";
    private View layout_coupon_larger;
    private View layout_rule;
    private ListView lv_rule;
    /**
     * The activity's own copy of the rules, refilled on each detail reply and read by the rule
     * adapter.
     */
    private List<String> ruleList = new ArrayList();
    private TextView tv_faqi;
    private TextView tv_limit;
    private TextView tv_rmb;
    private TextView tv_shop;
    private TextView tv_time;
    private TextView tv_title;
    private TextView tv_value;

    @Override
    public void onMySaveInstanceState(Bundle outState) {

    }

    @Override
    public void onUserNeedLogout() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("商家提成");
        setContentView(R.layout.activity_ticheng_detail);
        initAnimLoading();
        // Views must be found before the request starts, since setViewData and setUseRuleData
        // write to them.
        initView();
        // Saved state takes priority over the intent; with neither, couponId stays empty and is
        // sent as it is.
        if (savedInstanceState != null) {
            this.couponId = savedInstanceState.getString("couponId");
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("couponId")) {
                this.couponId = bundle.getString("couponId");
            }
        }
        getDataFromServer();
    }

    public void getDataFromServer() {
        DataFromServer.getCouponDetail(this.couponId, getHandler(), this, this);
    }

    private void initView() {
        View layout_billHistory = findViewById(R.id.layout_billHistory);
        layout_billHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(TiChengDetailActivity.this, BillHistoryActivity.class);
                // Passed under the couponId key that BillHistoryActivity reads.
                i.putExtra("couponId", TiChengDetailActivity.this.couponId);
                TiChengDetailActivity.this.startActivity(i);
            }
        });
        this.layout_coupon_larger = findViewById(R.id.layout_coupon_larger);
        this.tv_title = (TextView) findViewById(R.id.tv_title);
        this.tv_limit = (TextView) findViewById(R.id.tv_limit);
        this.tv_time = (TextView) findViewById(R.id.tv_time);
        this.tv_shop = (TextView) findViewById(R.id.tv_shop);
        this.tv_value = (TextView) findViewById(R.id.tv_value);
        this.tv_faqi = (TextView) findViewById(R.id.tv_faqi);
        this.tv_rmb = (TextView) findViewById(R.id.tv_rmb);
        this.layout_rule = findViewById(R.id.layout_rule);
        this.lv_rule = (ListView) findViewById(R.id.lv_rule);
    }

    public void dispatchBeforeFinish() {

    }

    public void dispatchHandler(Message msg) {
        Bundle bundle = msg.getData();
        switch (msg.what) {
            case RetStatus.SUCC:
                String strJson = bundle.getString("ret");
                Coupons coupon = DataConvert.getCouponDetail(strJson);
                // A reply that does not parse into a coupon leaves the screen unchanged; status
                // codes other than SUCC are not handled here.
                if (coupon != null) {
                    setViewData(coupon);
                    setUseRuleData(coupon);
                    return;
                }
                return;
        }
    }

    private void setViewData(Coupons coupon) {
        // Only tv_title is checked; the other views are assumed to have been found along with it
        // in initView.
        if (this.tv_title != null) {
            this.tv_title.setText(coupon.getTitle());
            this.tv_limit.setText(coupon.getMark());
            this.tv_value.setText(coupon.getPrice());
            this.tv_shop.setText(coupon.getSourceName());
            // INVISIBLE keeps the label's space so the layout doesn't shift.
            if (coupon.getSourceName().isEmpty()) {
                this.tv_faqi.setVisibility(View.INVISIBLE);
            } else {
                this.tv_faqi.setVisibility(View.VISIBLE);
            }
            // Expired coupons get the disabled background and white text on five labels, and
            // others get the active background and c_006c9e. Both branches set the same views, so
            // a second reply never leaves the old look behind.
            if (coupon.isExpired()) {
                this.layout_coupon_larger.setBackgroundResource(R.mipmap.ticheng_coupon_bg_larger_dis);
                this.tv_value.setTextColor(ContextCompat.getColor(this, R.color.white));
                this.tv_faqi.setTextColor(ContextCompat.getColor(this, R.color.white));
                this.tv_time.setTextColor(ContextCompat.getColor(this, R.color.white));
                this.tv_shop.setTextColor(ContextCompat.getColor(this, R.color.white));
                this.tv_rmb.setTextColor(ContextCompat.getColor(this, R.color.white));
            } else {
                this.layout_coupon_larger.setBackgroundResource(R.mipmap.ticheng_larger_bg);
                this.tv_value.setTextColor(ContextCompat.getColor(this, R.color.c_006c9e));
                this.tv_faqi.setTextColor(ContextCompat.getColor(this, R.color.c_006c9e));
                this.tv_time.setTextColor(ContextCompat.getColor(this, R.color.c_006c9e));
                this.tv_shop.setTextColor(ContextCompat.getColor(this, R.color.c_006c9e));
                this.tv_rmb.setTextColor(ContextCompat.getColor(this, R.color.c_006c9e));
            }
            // The validity period is the start and end dates joined by a fixed separator
            // character.
            this.tv_time.setText(String.format("%s至%s", coupon.getValidDateStart(), coupon.getValidDateEnd()));
        }
    }

    private void setUseRuleData(Coupons coupon) {
        // With no rules the section is GONE and takes no space.
        if (coupon.getRuleList().size() == 0) {
            this.layout_rule.setVisibility(View.GONE);
            return;
        }
        this.layout_rule.setVisibility(View.VISIBLE);
        this.ruleList.clear();
        this.ruleList.addAll(coupon.getRuleList());
        // A new adapter is built over ruleList on each reply rather than reusing the old one.
        this.adapter = new CouponRuleAdapter(this.ruleList, this);
        this.lv_rule.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
    }

    public void netErrorReLoad() {
        getDataFromServer();
    }

    public void onMyRefresh() {
    }

    public void onMyLoadMore() {
    }

    /**
     * Success posts getResultJson's output with SUCC, which getCouponDetail then parses in
     * dispatchHandler.
     */
    public void OnDataFromServerFinish(int nReqCode, String strRet) {
        if (DataConvert.getSucessFlag(strRet)) {
            Common.sendMessage(getHandler(), DataConvert.getResultJson(strRet), RetStatus.SUCC);
        } else {
            Common.sendMessage(getHandler(), DataConvert.getErrorJson(strRet), RetStatus.ERROR);
        }
    }

    /**
     * Stores couponId under the key that onCreate and onRestoreInstanceState read back.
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
