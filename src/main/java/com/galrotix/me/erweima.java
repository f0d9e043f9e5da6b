/*
 * Turns the signed-in user's mobile number from AppUserInfo into a QR code and shows it in the
 * userinfo layout's image view. onCreate encodes the number with EncodingHandler.createQRCode,
 * passing size argument 800, and keeps the bitmap in a field. onDestroy detaches the bitmap from
 * the view before recycling it. The other base-class callbacks are empty.
 */
package com.galrotix.me;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;

import com.galrotix.actionbar.BaseActionBarActivity;
import com.galrotix.bean.AppUserInfo;
import com.galrotix.doctor.R;

public class erweima extends BaseActionBarActivity {

	/**
	 * Kept as a field so onDestroy can recycle the same bitmap that onCreate produced.
	 */
	private Bitmap qrCodeBitmap;
	private ImageView qrImgImageView;

	@Override
	public void dispatchHandler(Message msg) {

	}

	@Override
	public void dispatchBeforeFinish() {

	}

	@Override
	public void onMySaveInstanceState(Bundle saveInstance) {
	}

	@Override
	public void netErrorReLoad() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
		setTitle("我的二维码");
		qrImgImageView = (ImageView) findViewById(R.id.iv_qr_image);
		String mobilephone = AppUserInfo.getInstance().getMobile();
		// If encoding throws, only the stack trace is printed and the screen still opens with an
		// empty image view.
		try {
			qrCodeBitmap = EncodingHandler.createQRCode(mobilephone, 800);
			qrImgImageView.setImageBitmap(qrCodeBitmap);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() { // 清理所有的图片和内存
		super.onDestroy();

		// The view is cleared first so it no longer references the bitmap that is recycled next.
		if (qrImgImageView != null) {
			qrImgImageView.setImageBitmap(null);
		}
		if (qrCodeBitmap != null) {
			qrCodeBitmap.recycle();
			qrCodeBitmap = null;
		}
		System.gc();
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

}
