/*
 * Dialog that shows a looping Fresco animation as a loading indicator, built entirely in the
 * constructor with the progress_dialog style.
 */
package com.galrotix.actionbar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galrotix.doctor.R;

public class CommonLoadingDialog extends Dialog {
    private RotateAnimation refreshingAnimation;
    private SimpleDraweeView img;

    private TextView txt;
    private Context context;

    public CommonLoadingDialog(Context context) {
        super(context, R.style.progress_dialog);
        this.context = context;
        // The owner activity is set only for Activity contexts; other contexts leave it unset.
        if (context instanceof Activity)
            setOwnerActivity((Activity) context);
        View view = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.common_loading_dialog, null);
        img = (SimpleDraweeView) view.findViewById(R.id.progress_dialog_img);
        // 循环播放的加载动画资源
        DraweeController controller = Fresco.newDraweeControllerBuilder()
               .setUri("res:///" + R.drawable.loading_anim)
                .setAutoPlayAnimations(true)
                .build();
        img.setController(controller);
        txt = (TextView) view.findViewById(R.id.tv_tip);
        // The tip text is hidden; nothing here makes it visible again.
        txt.setVisibility(View.GONE);

        // The inflated view, created with no parent, becomes the dialog's whole content.
        setContentView(view);
    }


    public void startAnimation() {
    }

}
