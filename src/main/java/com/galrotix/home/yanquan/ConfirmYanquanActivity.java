/*
 * Confirms use of a coupon whose code arrives in the "result" extra. onCreate runs initView, which
 * reads the code, before getDataFromServer, which requests that code's details. The detail reply
 * comes back through OnDataFromServerFinish as a SUCC or ERROR message. dispatchHandler then
 * parses a Coupons, fills the views and stores its takeId. The confirm button sends that takeId
 * through Data2Server.confirmS_useCoupons, and OnRunFinish posts CONFIRM_SUCC, which shows a
 * toast, sets RESULT_OK and finishes. Any ERROR or NET_ERROR message closes the screen.
 */
package com.galrotix.home.yanquan;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.galrotix.actionbar.BaseNoTitleBarActivity;
import com.galrotix.bean.Coupons;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.Data2Server;
import com.galrotix.util.DataConvert;
import com.galrotix.util.DataFromServer;
import com.galrotix.util.RetStatus;
import com.galrotix.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ConfirmYanquanActivity extends BaseNoTitleBarActivity implements DataFromServer.OnDataFromServerFinishListener,
		Data2Server.OnRunFinishListener {

	private TextView tv_code;
	private TextView tv_name;
	private TextView tv_price;
	private TextView tv_validTime;
	private TextView tv_confirm;
	private View layout_rule;
	private TextView tv_rule;

	/**
	 * Coupon code read from the "result" extra in initView and used for the detail request.
	 */
	String code;
	String name;
	String price;
	String startTime;
	String endTime;
	String limit;
	/**
	 * Set only by setData from the loaded coupon. The confirm request sends whatever value this
	 * holds at click time.
	 */
	String takeId;
	private List<String> ruleList = new ArrayList<String>();
	private String rule = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_yanquan_confirm);
		initCustomBar();
		initAnimLoading();
		getCommonViewOpt().initLoadingDlg(this);

		setTitle("确认消费");

		initView();

		// Must come after initView, because code is only assigned there.
		getDataFromServer();
	}

	private void getDataFromServer() {
		DataFromServer.getS_yanquanDetail(getHandler(), this, code, this);
	}

	private void initView() {
		code = getIntent().getStringExtra("result");
		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_validTime = (TextView) findViewById(R.id.tv_validTime);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		layout_rule = findViewById(R.id.layout_rule);
		tv_rule = (TextView) findViewById(R.id.tv_rule);

		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// takeId is read when the button is clicked, not when the listener is created.
				Data2Server.confirmS_useCoupons(getCommonViewOpt(), getHandler(), ConfirmYanquanActivity.this, takeId,
						ConfirmYanquanActivity.this);

			}
		});
	}

	private void setData(Coupons info) {
		tv_code.setText(code);
		tv_name.setText(info.getTitle());
		// A price of "50" is shown as "￥50".
		tv_price.setText(String.format("￥%s", info.getPrice()));
		tv_validTime.setText(String.format("%s至%s", info.getValidDateStart(), info.getValidDateEnd()));
		takeId = info.getTakeId();
	}

	private void setUseRuleData(Coupons info) {
		// An empty rule list hides the whole rule section.
		if (info.getRuleList().size() == 0) {
			layout_rule.setVisibility(View.GONE);
		} else {
			layout_rule.setVisibility(View.VISIBLE);
			ruleList.clear();
			ruleList.addAll(info.getRuleList());
			for (int i = 0; i < ruleList.size(); i++) {
				// Each rule gets a bullet prefix and a trailing newline, so rules A and B build "·
				// A\n·   B\n".
				rule = rule + "·   " + ruleList.get(i) + "\n";
			}
			// Drops the last newline, turning "·   A\n·   B\n" into "·   A\n·   B". The list is
			// non-empty in this branch, so the string always ends with "\n".
			rule = rule.substring(0, rule.length() - 1);
			tv_rule.setText(rule);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void netErrorReLoad() {

	}

	@Override
	public void onMyRefresh() {

	}

	@Override
	public void onMyLoadMore() {

	}

	@Override
	public void dispatchHandler(Message msg) {
		switch (msg.what) {
		// A network failure or error reply from either the detail request or the confirmation
		// closes the screen.
		case RetStatus.NET_ERROR:
		case RetStatus.ERROR:
			finish();

			break;
		case RetStatus.SUCC:
			String strJson = msg.getData().getString("ret");
			Coupons info = DataConvert.getS_couponsDetail(strJson);
			// If parsing returns null, the views keep their layout defaults and takeId stays
			// unset.
			if (info != null) {
				setData(info);
				setUseRuleData(info);
			}
			break;
		case RetStatus.CONFIRM_SUCC:
			ToastUtil.showLongToast(this, "确认消费成功");
			// RESULT_OK tells the caller that consumption was confirmed before the screen closes.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	public void dispatchBeforeFinish() {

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
	public void OnRunFinish(int nReqCode, String strRet) {
		if (DataConvert.getSucessFlag(strRet)) {
			// Sends the raw reply, not the extracted result JSON. The CONFIRM_SUCC case does not
			// read the payload.
			Common.sendMessage(getHandler(), strRet, RetStatus.CONFIRM_SUCC);
		} else {
			Common.sendMessage(getHandler(), DataConvert.getErrorJson(strRet), RetStatus.ERROR);
		}
	}

	@Override
	public void onUserNeedLogout() {

	}

	@Override
	public void onMySaveInstanceState(Bundle savedInstanceState) {

	}

}
