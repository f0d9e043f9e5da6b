/*
 * Edits a customer's remark: the customer id comes from the "id" extra, the option button sends
 * the typed remark to the server, and a successful reply returns the remark to the caller under
 * "remark" with RESULT_OK and closes the screen. The server callback only posts a handler message,
 * and dispatchHandler does the UI work and finishes the activity.
 */
package com.galrotix.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.galrotix.actionbar.BaseOptionActionBarActivity;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.Data2Server;
import com.galrotix.util.DataConvert;
import com.galrotix.util.RetStatus;
import com.galrotix.util.ToastUtil;

/**
 * desc:修改客户备注
 */
public class ModCustomerRemarkActivity extends BaseOptionActionBarActivity implements Data2Server.OnRunFinishListener, BaseOptionActionBarActivity.OnOptionBtnOnClickListener{
    private EditText edt_remark;
    private String strCustomerID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_remark);
        setListener(this);
        setTitle(R.string.mod_remark_title);
        Intent i = getIntent();
        if (i != null){
            if (i.hasExtra("id")){
                // Without an "id" extra the field keeps its default, which is still sent with the
                // request.
                strCustomerID = i.getStringExtra("id");
            }

        }
        initView();
    }

    private void initView(){
        edt_remark = (EditText)findViewById(R.id.edt_remark);
    }

    @Override
    public void OnRunFinish(int nReqCode, String strRet) {
        // On success the raw reply is posted as MOD_CUSTOMER_REMARK_SUCC; otherwise the error JSON
        // is posted as ERROR, which the switch here does not handle.
        if (DataConvert.getSucessFlag(strRet)) {

            //数据正常的执行
            Common.sendMessage(getHandler(), strRet, RetStatus.MOD_CUSTOMER_REMARK_SUCC);
        } else {
            //it is error
            Common.sendMessage(getHandler(), DataConvert.getErrorJson(strRet), RetStatus.ERROR);
        }
    }

    @Override
    public void dispatchHandler(Message msg) {
        switch (msg.what){
            case RetStatus.MOD_CUSTOMER_REMARK_SUCC:{
                ToastUtil.showLongToast(this, "修改备注成功");
                // The remark returned is read from the field at the time the reply is handled.
                String remark = edt_remark.getText().toString();
                // Adds the remark to the launching intent and returns that intent as the result
                // data.
                setResult(Activity.RESULT_OK, getIntent().putExtra("remark", remark));
                finish();
            }
            break;
        }
    }

    @Override
    public void dispatchBeforeFinish() {

    }

    @Override
    public void onOptBtnClick(View v) {
        String remark = edt_remark.getText().toString();
        // An empty remark is refused with a toast and no request is sent.
        if (remark.isEmpty()){
            ToastUtil.showLongToast(this, "请输入备注名");
        } else{
            //发送请求，修改客户备注
            Data2Server.modCustomerRemark(getHandler(), this, strCustomerID, remark, this);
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
    public void netErrorReLoad() {

    }
}
