/*
 * Collects free-text feedback, shows a running character count, and sends the trimmed text to the
 * server. The send button rejects empty input, checks the network and calls Data2Server.feedBack
 * with this activity as its finish listener. OnRunFinish converts the reply into a SUCC or
 * FEEDBACK_FAIL message on the activity handler. dispatchHandler then shows the matching toast and
 * closes the screen only on success.
 */
package com.galrotix.me.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrotix.actionbar.BaseActionBarActivity;
import com.galrotix.doctor.R;
import com.galrotix.regist.Checker;
import com.galrotix.util.Common;
import com.galrotix.util.Data2Server;
import com.galrotix.util.DataConvert;
import com.galrotix.util.RetStatus;
import com.galrotix.util.ToastUtil;

/**
 * 
 * 处理反馈
 */
public class FeedBackActivity extends BaseActionBarActivity implements
		Data2Server.OnRunFinishListener {

	/**
	 * Refreshed on every text change with the current length over a fixed 200.
	 */
	TextView textView_leftChars;// 文字提示剩余多少字
	// 输入内容
	EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setCustomerBar(R.layout.actionbar_feedback);

		LinearLayout feedback_finish = (LinearLayout) findViewById(R.id.feedback_finish);
		feedback_finish.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				FeedBackActivity.this.finish();
			}
		});

		initEvent();
	}

	private void initEvent() {
		textView_leftChars = (TextView) findViewById(R.id.textView_leftChars);
		TextView send = (TextView) findViewById(R.id.feedback_save);

		content = (EditText) findViewById(R.id.feedback);

		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String strContent = content.getText().toString().trim();
				// The text is trimmed first, so input made only of spaces or newlines counts as
				// empty and is not sent.
				if (strContent.equals("")) {
					ToastUtil.showLongToast(v.getContext(), "请输入反馈内容");
				} else {
					// Nothing is sent when checkNetWork returns false; the typed text stays in the
					// box.
					if (Checker.checkNetWork(getHandler(), v.getContext())) {
						Data2Server.feedBack(getHandler(),
								FeedBackActivity.this, strContent,
								FeedBackActivity.this);
					}
				}
			}
		});

		content.addTextChangedListener(mTextWatcher);
	}

	/**
	 * Shows a count but does not cap input; any limit would have to come from the layout.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Uses the untrimmed length, so leading and trailing spaces count; typing "ab " shows
			// "3字/200".
			textView_leftChars
					.setText(String.valueOf(content.length()) + "字/200");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public void dispatchHandler(Message msg) {
		switch (msg.what) {
		case RetStatus.SUCC:
			ToastUtil.showLongToast(FeedBackActivity.this,
					"您已经成功反馈，我们将尽快处理您的宝贵意见，非常感谢您的参与");
			// The screen closes only after success; on failure the text stays so the user can
			// resend it.
			finish();
			break;
		case RetStatus.FEEDBACK_FAIL:
			ToastUtil.showLongToast(FeedBackActivity.this,
					"反馈失败，请检查网络后重试");
			break;
		}

	}

	@Override
	public void dispatchBeforeFinish() {

	}

	@Override
	public void OnRunFinish(int nReqCode, String strRet) {
		// Views are not touched here; the outcome goes to the handler as a message, and
		// dispatchHandler acts on it.
		if (DataConvert.getSucessFlag(strRet)) {
			Common.sendMessage(getHandler(), strRet, RetStatus.SUCC);
		} else {
			Common.sendMessage(getHandler(), strRet, RetStatus.FEEDBACK_FAIL);
		}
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
	public void onUserNeedLogout() {


	}

	@Override
	public void onMySaveInstanceState(Bundle saveInstance) {

	}
}
