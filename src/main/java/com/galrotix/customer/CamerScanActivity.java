/*
 * Runs a portrait QR scan with the old Camera API and returns the first decoded text to the
 * caller. The camera opens in onResume and is released in onPause. Preview starts only when both
 * the camera and the surface exist, and whichever of the two arrives second starts it. Each
 * preview frame goes to a new worker thread unless one is still decoding. The first success sets
 * bFinished, then on the UI thread releases the camera and finishes with the result.
 */
package com.galrotix.customer;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.galrotix.actionbar.ScanActionBarActivity;
import com.galrotix.doctor.R;
import com.galrotix.util.ToastUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码扫描。可选 extra "tipText" 为提示文字；扫描成功后以 RESULT_OK 返回，结果在 extra "ret"。
 */
public class CamerScanActivity extends ScanActionBarActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceHolder mHolder;
	/**
	 * Tracks the surface's lifetime, so openCamera and surfaceCreated can tell which of them came
	 * second.
	 */
	private boolean bHasSurface = false;
	private Camera mCamera;
	/**
	 * Preview size is read once, after focus setup; every frame is decoded as this size.
	 */
	private int nPreviewW;
	private int nPreviewH;
	/** 正在解码一帧时忽略后续帧 */
	private volatile boolean bDecoding = false;
	/** 已得到结果，不再处理任何帧 */
	private volatile boolean bFinished = false;
	/**
	 * One reader is shared by the decode threads; bDecoding keeps them to one frame at a time.
	 */
	private final QRCodeReader reader = new QRCodeReader();
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	/**
	 * A single runnable instance, so releaseCamera can cancel a pending refocus with
	 * removeCallbacks.
	 */
	private final Runnable autoFocusRunnable = new Runnable() {
		@Override
		public void run() {
			autoFocus();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camer_scan);

		String strTip = getIntent().getStringExtra("tipText");
		if (strTip != null && !strTip.isEmpty()) {
			((TextView) findViewById(R.id.tv_tip)).setText(strTip);
		}
		// Makes the reader treat the code's bytes as UTF-8 text.
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.sv_preview);
		mHolder = surfaceView.getHolder();
		// Surface callbacks keep bHasSurface current and may start the preview.
		mHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		releaseCamera();
		super.onPause();
	}

	private void openCamera() {
		// Keeps the camera already held instead of opening a second one.
		if (mCamera != null)
			return;
		// Camera.open throws when the camera is busy or denied and returns null when there is no
		// back camera; both cases end the screen with a toast.
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera == null) {
			ToastUtil.showLongToast(this, "无法打开相机");
			finish();
			return;
		}
		Camera.Parameters params = mCamera.getParameters();
		// Continuous picture focus is used when the camera offers it. Otherwise the current mode
		// stays, and autoFocus loops only if that mode is auto.
		if (params.getSupportedFocusModes() != null
				&& params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			mCamera.setParameters(params);
		}
		Camera.Size size = mCamera.getParameters().getPreviewSize();
		nPreviewW = size.width;
		nPreviewH = size.height;
		// 竖屏扫描，后置摄像头图像旋转90度显示
		mCamera.setDisplayOrientation(90);
		mCamera.setPreviewCallback(this);
		// If the surface already exists, preview starts now; otherwise surfaceCreated starts it
		// later.
		if (bHasSurface)
			startPreview();
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
			autoFocus();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 不支持连续对焦时，每1.5秒对焦一次
	 */
	private void autoFocus() {
		if (mCamera == null)
			return;
		// Returns for continuous or any other mode, so only FOCUS_MODE_AUTO runs the repeating
		// focus.
		if (!Camera.Parameters.FOCUS_MODE_AUTO.equals(mCamera.getParameters().getFocusMode()))
			return;
		// autoFocus may throw, for example once the camera is released; the loop then simply
		// stops.
		try {
			mCamera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					if (mHolder != null && !bFinished) {
						// Re-posts the shared runnable after each focus result until a code is
						// found; releaseCamera removes any pending post.
						getWindow().getDecorView().postDelayed(autoFocusRunnable, 1500);
					}
				}
			});
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private void releaseCamera() {
		// Removes the pending refocus first, so none is left scheduled after release.
		getWindow().getDecorView().removeCallbacks(autoFocusRunnable);
		if (mCamera != null) {
			// The callback is cleared before stopping, so no further frames reach onPreviewFrame
			// for this camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		bHasSurface = true;
		if (mCamera != null)
			startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera stays open; the next surfaceCreated restarts its preview.
		bHasSurface = false;
	}

	/**
	 * 预览帧（NV21）在工作线程中解码，解码期间到达的帧直接丢弃
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// bFinished drops every frame after a success, and bDecoding drops frames while one is
		// being decoded, so at most one worker runs at a time.
		if (bFinished || bDecoding || data == null)
			return;
		bDecoding = true;
		// Copies the size into finals for the worker, which decodes off the UI thread.
		final int w = nPreviewW;
		final int h = nPreviewH;
		new Thread() {
			@Override
			public void run() {
				final String strRet = decode(data, w, h);
				if (strRet != null) {
					// Set before posting, so frames arriving before onDecoded runs are already
					// ignored.
					bFinished = true;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onDecoded(strRet);
						}
					});
				}
				// Cleared even after success; bFinished still blocks new work.
				bDecoding = false;
			}
		}.start();
	}

	/**
	 * 解出二维码文本，失败返回 null
	 */
	private String decode(byte[] data, int w, int h) {
		// NV21 stores w*h luminance bytes first, so a shorter buffer cannot hold a full frame.
		// Example: 1280x720 needs at least 921600 bytes.
		if (w <= 0 || h <= 0 || data.length < w * h)
			return null;
		try {
			// Uses the whole frame as the crop area, with no rotation or mirroring.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			Result result = reader.decode(bitmap, hints);
			return result.getText();
		} catch (Exception e) {
			// 本帧没有可识别的二维码
			return null;
		} finally {
			// Clears the reader's state after every attempt, pass or fail, before the next frame
			// reuses it.
			reader.reset();
		}
	}

	private void onDecoded(String strRet) {
		// Released here so the camera is freed at once rather than at onPause.
		releaseCamera();
		Intent intent = new Intent();
		intent.putExtra("ret", strRet);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void openFlash() {
		// Torch mode keeps the light on steadily; both flash methods do nothing while no camera is
		// open.
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	@Override
	public void closeFlash() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String mode) {
		if (mCamera == null)
			return;
		Camera.Parameters params = mCamera.getParameters();
		params.setFlashMode(mode);
		mCamera.setParameters(params);
	}

	/**
	 * These base activity hooks are left empty; this screen has nothing to refresh, page, reload
	 * or save.
	 */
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
