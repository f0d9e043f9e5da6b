/*
 * Presents a sub-conversation list screen: onCreate inflates its layout and sets a fixed title.
 * Every callback the base action-bar activity requires is overridden with an empty body, so
 * messages, reloads, refresh, paging, logout, state saving and finishing add no behavior here.
 */
package cn.rongcloud.im.ui.activity;

import android.os.Bundle;
import android.os.Message;

import com.galrotix.actionbar.BaseActionBarActivity;
import com.galrotix.doctor.R;

public class SubConversationListActivtiy extends BaseActionBarActivity{


    @Override
    public void dispatchHandler(Message msg) {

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
    public void onMySaveInstanceState(Bundle outState) {

    }

    @Override
    public void dispatchBeforeFinish() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rongim_subconversationlist);
        setTitle("系统消息");
    }
}
