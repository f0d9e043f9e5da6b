/*
 * Shows a customer's profile, remark and recent skin score records for the id passed in the "id"
 * extra. onCreate hides the three score rows and requests the detail. On success, dispatchHandler
 * refills mListScoreInfo from recordList, fills the profile through setCustomerData and shows one
 * row per record through setScore. The remark is edited in ModCustomerRemarkActivity, and
 * onActivityResult shows the returned remark directly without reloading. netErrorReLoad repeats
 * the lookup and starts the loading animation.
 */
package com.galrotix.customer;

import android.Manifest.permission;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrotix.actionbar.BaseNoTitleBarActivity;
import com.galrotix.bean.SkinScoreInfo;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.Data2Server;
import com.galrotix.util.DataConvert;
import com.galrotix.util.DataFromServer;
import com.galrotix.util.DisplayImageOptionsMgr;
import com.galrotix.util.RetStatus;
import com.galrotix.util.ToastUtil;
import com.galrotix.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: CustomerDetailActivity
 * @Description:(客户档案)
 */
public class CustomerDetailActivity extends BaseNoTitleBarActivity implements Data2Server.OnRunFinishListener, DataFromServer.OnDataFromServerFinishListener {

    private CircleImageView iv_photo;
    private TextView tv_customerName;
    private TextView tv_phoneNum;
    private TextView tv_sex;
    private TextView tv_age;
    private TextView tv_city;
    private TextView tv_remark;
    private View tv_vLine1;
    private View tv_vLine2;
    private String strCustomerID = "";

    private TextView tv_tipScore;
    /**
     * Three prepared score rows in display order; row i shows record i.
     */
    private List<View> viewList = new ArrayList<View>();

    /**
     * Emptied and refilled on each successful lookup, before setScore reads it.
     */
    private List<SkinScoreInfo> mListScoreInfo = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_customer_detail);
        initCustomBar();
        initAnimLoading();
        Intent i = getIntent();
        if (i != null && i.hasExtra("id")) {
            strCustomerID = i.getStringExtra("id");
        }
        // Must run before the request so the views exist and the score rows start hidden when the
        // reply arrives.
        initView();;
        DataFromServer.getCustomerDetailInfo(1, getHandler(), strCustomerID, this, this);
    }

    private void setScore() {
        // Header shows "Ta has no data yet" or "Ta's latest N records", e.g. 2 records gives N =
        // 2.
        if (mListScoreInfo.size() == 0) {
            tv_tipScore.setText("Ta暂无数据");
        } else {
            tv_tipScore.setText(String.format("Ta的最近%d条数据",mListScoreInfo.size()));
        }

        // One row per record, so the record count must not exceed the three rows in viewList; rows
        // past the count stay hidden from initView.
        for (int i = 0; i < mListScoreInfo.size(); i++) {
            viewList.get(i).setVisibility(View.VISIBLE);

            // Children are found by tag, so each row layout needs the tags time_tag and s_1 to
            // s_9.
            TextView tv_time = (TextView) viewList.get(i).findViewWithTag("time_tag");
            tv_time.setText(mListScoreInfo.get(i).getTime());

            // Tags s_1 to s_8 show scores 0 to 7 through j - 1, and s_9 the total, e.g. j = 3
            // reads getScore(2).
            for (int j = 1; j <= 9; j++) {
                TextView tv_score = (TextView) viewList.get(i).findViewWithTag("s_" + j);
                if (j == 9) {
                    tv_score.setText(mListScoreInfo.get(i).getTotalScore());
                } else {
                    tv_score.setText(mListScoreInfo.get(i).getScore(j - 1));
                }
            }
        }
    }


    private void initView() {
        viewList.add(findViewById(R.id.layout_score01));
        viewList.add(findViewById(R.id.layout_score02));
        viewList.add(findViewById(R.id.layout_score03));

        for (int i = 0; i < viewList.size(); i++) {
            viewList.get(i).setVisibility(View.GONE);
        }

        View layout_phoneCall = findViewById(R.id.layout_phoneCall);
        layout_phoneCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{permission.CALL_PHONE}, 10);
                    } else {
                        Common.launchPhoneCall(CustomerDetailActivity.this, tv_phoneNum.getText().toString());
                    }
                } else {
                    Common.launchPhoneCall(CustomerDetailActivity.this, tv_phoneNum.getText().toString());
                }

            }
        });

        View tv_modRemark = findViewById(R.id.tv_modRemark);
        tv_modRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), ModCustomerRemarkActivity.class);
                i.putExtra("id", strCustomerID);
                startActivityForResult(i, 0);
            }
        });

        iv_photo = (CircleImageView) findViewById(R.id.iv_photo);
        tv_customerName = (TextView) findViewById(R.id.tv_customerName);
        tv_phoneNum = (TextView) findViewById(R.id.tv_phoneNum);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_remark = (TextView) findViewById(R.id.tv_remark);

        tv_vLine1 = findViewById(R.id.tv_vLine1);
        tv_vLine2 = findViewById(R.id.tv_vLine2);
        
		tv_tipScore = (TextView)findViewById(R.id.tv_tipScore);
    }

    private void setCustomerData(String strJson) {
        ImageLoader loader = ImageLoader.getInstance();
        loader.displayImage(DataConvert.getJsonStr(strJson, "icon"),
                iv_photo, DisplayImageOptionsMgr.getDisplayHeadOptions());

        String nickName = DataConvert.getJsonStr(strJson, "nickName");
        tv_customerName.setText(nickName);
        tv_phoneNum.setText(DataConvert.getJsonStr(strJson, "mobile"));
        String remark = DataConvert.getJsonStr(strJson, "remark");
        String age = DataConvert.getJsonStr(strJson, "age");
        String gender = DataConvert.getJsonStr(strJson, "gender");
        String city = DataConvert.getJsonStr(strJson, "cityName");
        if (gender.equals("M")) {
            gender = "男";
        } else if (gender.equals("F")) {
            gender = "女";
        }
		
        
        // Hidden when blank after trimming, otherwise shown after the prefix meaning "Remark:".
        if (remark.trim().equals("")) {
        	tv_remark.setVisibility(View.GONE);
        } else {
        	tv_remark.setVisibility(View.VISIBLE);
        	tv_remark.setText("备注："+remark);
        }

        if (age.isEmpty()) {
            tv_age.setVisibility(View.GONE);
        } else {
            tv_age.setText(age);
        }
        
        if (gender.isEmpty()) {
            tv_sex.setVisibility(View.GONE);
        } else {
            tv_sex.setText(gender);
        }
        
        if (city.isEmpty()) {
            tv_city.setVisibility(View.GONE);
        } else {
            tv_city.setText(city);
        }
        
        // tv_vLine1 is hidden when gender is missing or both age and city are; tv_vLine2 when age
        // or city is missing.
        if (gender.isEmpty() || (age.isEmpty() && city.isEmpty())) {
            tv_vLine1.setVisibility(View.GONE);
        }
        if (city.isEmpty()) {
            tv_vLine2.setVisibility(View.GONE);
        }
        if (age.isEmpty()) {
            tv_vLine2.setVisibility(View.GONE);
        }       
    }

    @Override
    public void OnRunFinish(int nReqCode, String strRet) {
        // dispatchHandler only shows a toast for MOD_CUSTOMER_REMARK_SUCC; ERROR falls to its
        // default case and does nothing.
        if (DataConvert.getSucessFlag(strRet)) {
            Common.sendMessage(getHandler(), strRet, RetStatus.MOD_CUSTOMER_REMARK_SUCC);
        } else {
            Common.sendMessage(getHandler(), DataConvert.getErrorJson(strRet), RetStatus.ERROR);
        }
    }

    @Override
    public void dispatchBeforeFinish() {

    }

    @Override
    public void dispatchHandler(Message msg) {
        switch (msg.what) {
            case RetStatus.SUCC:
                Bundle b = msg.getData();
                String strJson = b.getString("ret");

                // Clearing first keeps only the records from the latest reply.
                mListScoreInfo.clear();
                mListScoreInfo.addAll(DataConvert.getSkinScoreList(DataConvert.getJsonStr(strJson, "recordList")));

                // setScore reads only mListScoreInfo, so it must follow the refill above.
                setCustomerData(strJson);
                setScore();
                break;
            case RetStatus.MOD_CUSTOMER_REMARK_SUCC:
                ToastUtil.showLongToast(this, "修改备注成功");
                break;
            default:
                break;
        }
    }

    @Override
    public void onMyRefresh() {

    }

    @Override
    public void onMyLoadMore() {

    }

    @Override
    public void onUserNeedLogout() {

    }

    @Override
    public void onMySaveInstanceState(Bundle outState) {

    }

    @Override
    public void OnDataFromServerFinish(int nReqCode, String strRet) {
        if (DataConvert.getSucessFlag(strRet)) {
            Common.sendMessage(getHandler(), DataConvert.getResultJson(strRet), RetStatus.SUCC);
        } else {
            Common.sendMessage(getHandler(), DataConvert.getErrorJson(strRet), RetStatus.ERROR);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the remark editor started from tv_modRemark; the returned remark
        // is shown as is, without the blank check in setCustomerData.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            String strRemark = data.getStringExtra("remark");
            tv_remark.setVisibility(View.VISIBLE);
            tv_remark.setText("备注："+strRemark);
        }

    }

    @Override
    public void netErrorReLoad(){
        // Retries the same lookup with the same id and shows the loading animation again.
        DataFromServer.getCustomerDetailInfo(1, getHandler(), strCustomerID, this, this);
        startLoadingAnimation();
    }

}
