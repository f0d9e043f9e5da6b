// Plain stand-in for the IM vendor's demo chat-record search screen (cn.rongcloud.im), which no registry serves.
package cn.rongcloud.im.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/** The stand-in IM kit stores no chat records, so the search screen says there are none. */
public class SealSearchMoreChattingRecordsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView empty = new TextView(this);
        empty.setGravity(Gravity.CENTER);
        empty.setText("暂无聊天记录");
        setContentView(empty);
    }
}
