/*
 * Shows a full-width pop-up at the bottom of the screen with a text field for replying to one
 * comment, and hands the trimmed text back to the hosting Activity. The constructor inflates the
 * layout, sizes the window to the screen width and wires the send button through initEvent.
 * showPopupWindow then opens it. A send with blank text does nothing; otherwise the listener gets
 * the comment id from construction plus the text, and the field is cleared and the window
 * dismissed.
 */
package com.galrotix.home.shopcomment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.galrotix.doctor.R;

public class ReplyCommentPopupWindow extends PopupWindow {

    private View conentView;
    private EditText txtComment;
    private InputMethodManager im;
    private OnReplySendClickListener listener; //点击发送的监听事件
    private String strComment = "";
    private String commentId = "";

    /**
     * 点击发送按钮的监听接口
     */
    public interface OnReplySendClickListener {
        public void onSendClick(String commentId, String echoContent);
    }

    /**
     * The context must be an Activity that implements OnReplySendClickListener, or the cast below
     * throws ClassCastException. commentId is passed back unchanged on send.
     */
    public ReplyCommentPopupWindow(Activity context,String commentId) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.dialog_comment, null);
        this.commentId = commentId;
        listener = (OnReplySendClickListener) context; //宿主Activity作为监听对象

        // 获取屏幕的宽度
        DisplayMetrics metric = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int w = metric.widthPixels;

        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth(w);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 点击窗体外部可关闭
        this.setOutsideTouchable(true);
        this.update();
        // 软键盘弹出时调整窗体大小
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        im = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 实例化一个白色的ColorDrawable
        ColorDrawable dw = new ColorDrawable();
        // A non-null background is set because a PopupWindow on older Android versions dismisses
        // on an outside touch only when it has one.
        dw.setColor(Color.WHITE);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        initEvent();
    }


    public void initEvent() {
        View textView_send = conentView.findViewById(R.id.textView_send);
        txtComment = (EditText) conentView.findViewById(R.id.txtComment);
        textView_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                strComment = txtComment.getText().toString();
                strComment = strComment.trim();
                // Whitespace-only input trims to an empty string, so it is ignored and the window
                // stays open.
                if(!strComment.equals("")){
                    listener.onSendClick(commentId, strComment);
                    txtComment.setText("");
                    dismiss();
                }
            }
        });

    }

    public void showPopupWindow(View parent){
        if (!this.isShowing()) {
            // Opening toggles the soft keyboard so the reply field can be typed into at once.
            // Calling this again while the window is showing closes it instead.
            im.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
            this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            this.dismiss();
        }
    }
}
