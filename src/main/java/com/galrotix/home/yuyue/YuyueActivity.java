package com.galrotix.home.yuyue;

import android.os.Bundle;
import android.widget.EditText;

import com.galrotix.actionbar.YuyueActionBarActivity;
import com.galrotix.doctor.R;
import com.galrotix.home.Fragment_home;
import com.galrotix.util.Common;
import com.galrotix.util.PreferenceHelper;
import com.galrotix.util.ToastUtil;

/**
 * 预约管理: the shop's appointment list under a keyword box. 搜索 lists the appointments whose
 * customer name or phone holds the keyword.
 */
public class YuyueActivity extends YuyueActionBarActivity {
    private EditText edit_keyword;
    private YuyueListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuyue);
        edit_keyword = (EditText) findViewById(R.id.edit_keyword);
        fragment = (YuyueListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_yuyue);
        Fragment_home.showNewYuyueTip(false);
        PreferenceHelper.setNotificationFlag("yuyue", "", this);//清除新预约的标志位
    }

    @Override
    public void doSearch() {
        String text = edit_keyword.getText().toString().trim();
        // Blank input only shows the hint, as on the customer search.
        if (text.length() < 1) {
            ToastUtil.showLongToast(this, edit_keyword.getHint());
        } else {
            Common.hideInput(this);
            fragment.strKeyWord = text;
            fragment.getDataFromServer();
        }
    }

    @Override
    public void onMyRefresh() {
    }

    @Override
    public void onMyLoadMore() {
    }

    @Override
    public void netErrorReLoad() {
    }

    @Override
    public void onMySaveInstanceState(Bundle outState) {
    }

    @Override
    public void onUserNeedLogout() {
    }
}
