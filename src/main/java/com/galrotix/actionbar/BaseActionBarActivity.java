/*
 * Action-bar base screen that installs a title bar layout through the parent's initCustomBar hook
 * and wires its back, settings and OK buttons. The back button runs dispatchBeforeFinish and then
 * finishes; settings and OK clicks both go to one optional listener set by setListener.
 */
package com.galrotix.actionbar;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrotix.doctor.R;

public abstract class BaseActionBarActivity extends BActionBarActivity {
    /**
     * Default title bar layout, replaced only through the constructor.
     */
    private int titleResid = R.layout.actionbar_title;
    private OnSettingBtnOnClickListener mListener = null;

    public interface OnSettingBtnOnClickListener {
        void onSettingBtnClick(View v);

        void onOKBtnClick(View v);
    }

    public BaseActionBarActivity() {
        super();
    }

    public BaseActionBarActivity(int nTitleResid) {
        super();
        // -1 keeps the default; the value must be set here because the parent's onCreate already
        // uses it via initCustomBar.
        if (nTitleResid != -1) {
            this.titleResid = nTitleResid;
        }
    }

    public void initCustomBar() {
        setCustomerBar(titleResid);
        initSettingBtn();
        initOkBtn();
        // The back button is required: the layout must hold a LinearLayout with id btn_prv, or
        // this fails.
        LinearLayout btnPrv = (LinearLayout) actionBar.getCustomView().findViewById(
                R.id.btn_prv);
        btnPrv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchBeforeFinish();
                finish();
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void setTitle(int resid) {
        // Overrides Activity.setTitle to write into the custom bar's TextView with the IM kit's
        // title id, which the layout must contain.
        TextView title = (TextView) actionBar.getCustomView().findViewById(
                io.rong.imkit.R.id.title);
        title.setText(resid);
    }

    @SuppressLint("NewApi")
    public void setTitle(String strTitle) {
        TextView title = (TextView) actionBar.getCustomView().findViewById(
                io.rong.imkit.R.id.title);
        title.setText(strTitle);
    }

    private void initSettingBtn() {
        View vBtnSetting = actionBar.getCustomView().findViewById(
                R.id.imageView_setting);
        // Settings and OK buttons are optional in the layout; clicks before setListener is called
        // are ignored.
        if (null != vBtnSetting) {
            vBtnSetting.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onSettingBtnClick(v);
                    }
                }
            });
        }
    }

    private void initOkBtn() {
        View vBtnOk = actionBar.getCustomView().findViewById(R.id.ok);
        if (null != vBtnOk) {
            vBtnOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onOKBtnClick(v);
                    }
                }
            });
        }
    }


    public void setListener(OnSettingBtnOnClickListener listen) {
        mListener = listen;
    }

    public abstract void dispatchBeforeFinish();
}
