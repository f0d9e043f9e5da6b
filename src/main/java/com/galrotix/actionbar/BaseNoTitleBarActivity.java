/*
 * Base screen that hides the window title and reads its back button and title from the content
 * layout instead of an action bar.
 */
package com.galrotix.actionbar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galrotix.doctor.R;

/**
 * 不使用ActionBar
 *
 */

public abstract class BaseNoTitleBarActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests the no-title window feature; the subclass must set its content view only after
        // this.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * BaseFragmentActivity's onCreate does not call this, so a subclass calls it after
     * setContentView; the layout needs a btn_prv view.
     */
    public void initCustomBar() {
        View btnPrv = findViewById(R.id.btn_prv);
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
        // The content layout must hold a TextView with the IM kit's title id.
        TextView title = (TextView) findViewById(io.rong.imkit.R.id.title);
        title.setText(resid);
    }

    @SuppressLint("NewApi")
    public void setTitle(String strTitle) {
        TextView title = (TextView) findViewById(io.rong.imkit.R.id.title);
        title.setText(strTitle);
    }

    public abstract void dispatchBeforeFinish();
}
