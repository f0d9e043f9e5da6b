/*
 * Action-bar screen whose bar uses the option-title layout: onCreate installs it after the parent
 * setup, hooks an optional option button to a listener, and makes the back button run
 * dispatchBeforeFinish before finishing.
 */
package com.galrotix.actionbar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrotix.doctor.R;

public abstract class BaseOptionActionBarActivity extends BActionBarActivity {
    private OnOptionBtnOnClickListener mListener = null;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so this layout replaces whatever the parent's initCustomBar
        // hook installed.
        setCustomerBar(R.layout.actionbar_option_title);
        initOptionBtn();

        // btn_prv must exist as a LinearLayout in the option layout, or this line fails.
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

    private void initOptionBtn() {
        View tv_option = actionBar.getCustomView().findViewById(
                R.id.tv_option);
        // The option view is optional; its clicks are dropped until setListener supplies a
        // listener.
        if (null != tv_option) {
            tv_option.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onOptBtnClick(v);
                    }
                }
            });
        }
    }


    @SuppressLint("NewApi")
    @Override
    public void setTitle(int resid) {
        // Writes into the custom bar view's IM-kit title id rather than the window title.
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

    public interface OnOptionBtnOnClickListener {
        void onOptBtnClick(View v);
    }

    public void setListener(OnOptionBtnOnClickListener listen) {
        mListener = listen;
    }

    public abstract void dispatchBeforeFinish();
}
