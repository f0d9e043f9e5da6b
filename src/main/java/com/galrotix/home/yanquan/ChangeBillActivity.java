/*
 * Shows bill images full screen in a swipeable pager and lets the user replace the bill with a new
 * photo or a gallery image. The "Change" flow runs showPicSelDlg, then the camera or picker result
 * in onActivityResult, then Data2Server.uploadBill with this activity as listener. OnRunFinish
 * turns the reply into a handler message. When dispatchHandler receives UPLOAD_BILL_SUCC, it swaps
 * the pager's single URL for the new ticketPath and sets RESULT_OK carrying takeId and billUrl.
 * The urls list is shared with the pager adapter, so edits to it show after notifyDataSetChanged.
 * With the isDuizhang extra set to true, the change button is hidden and the screen only displays
 * images.
 */
package com.galrotix.home.yanquan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.Window;

import com.galrotix.actionbar.BaseFragmentActivity;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.Data2Server;
import com.galrotix.util.DataConvert;
import com.galrotix.util.FileUtil;
import com.galrotix.util.RetStatus;
import com.galrotix.util.ToastUtil;
import com.galrotix.widget.ActionSheetDialog;
import com.galrotix.widget.HackyViewPager;
import com.galrotix.widget.ImageDetailFragment;

import java.util.ArrayList;

public class ChangeBillActivity extends BaseFragmentActivity implements Data2Server.OnRunFinishListener {

	/**
	 * Intent key for the ArrayList of image URLs that fills the pager in onCreate.
	 */
	public static final String EXTRA_IMAGE_URL = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	private static final String STATE_POSITION = "STATE_POSITION";

	/**
	 * Read from the "takeId" extra. It is sent with every upload and returned in the result
	 * intent.
	 */
	private String m_takeId = "";

	private HackyViewPager mPager;
	private ImagePagerAdapter mAdapter;
	/**
	 * This list object is handed to ImagePagerAdapter and is not copied, so changes here alter
	 * what the pager shows.
	 */
	private ArrayList<String> urls = new ArrayList<String>();

	private View img_billChange;
	private boolean isDuizhang = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The launching intent must carry extras, since getExtras() is dereferenced directly. A
		// missing "isDuizhang" key reads as false, which shows the change button.
		isDuizhang = getIntent().getExtras().getBoolean("isDuizhang");
		setContentView(R.layout.activity_view_bill);

		getCommonViewOpt().initLoadingDlg(this);

		img_billChange = findViewById(R.id.img_billChange);

		if (isDuizhang) {
			img_billChange.setVisibility(View.GONE);
		} else {
			img_billChange.setVisibility(View.VISIBLE);
			img_billChange.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					showPicSelDlg();

				}
			});
		}
		// The image URL extra must be present, because addAll throws NullPointerException on a
		// null list.
		urls.addAll(getIntent().getStringArrayListExtra(EXTRA_IMAGE_URL));
		m_takeId = getIntent().getStringExtra("takeId");

		mPager = (HackyViewPager) findViewById(R.id.pager);
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
		mPager.setAdapter(mAdapter);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the index of the page currently shown under STATE_POSITION.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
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
	public void dispatchHandler(Message msg) {

		switch (msg.what) {
		case RetStatus.UPLOAD_BILL_SUCC:
			// Pulls the ticketPath field out of the JSON string held under "ret" in the message
			// bundle.
			String ticketPath = DataConvert.getJsonStr(msg.getData().getString("ret"), "ticketPath");
			// After an upload, only the new bill remains. Combined with POSITION_NONE in the
			// adapter, this rebuilds the pager with one page.
			urls.clear();
			urls.add(ticketPath);
			mAdapter.notifyDataSetChanged();
			// Writes the extras onto this activity's own intent and returns that intent, so the
			// caller receives both takeId and the new bill URL.
			getIntent().putExtra("takeId", m_takeId);
			getIntent().putExtra("billUrl", ticketPath);
			setResult(RESULT_OK, getIntent());

			ToastUtil.showLongToast(this, "更换成功");

			break;

		}
	}

	@Override
	public void onUserNeedLogout() {

	}

	@Override
	public void onMySaveInstanceState(Bundle saveState) {

	}

	/**
	 * Built on first use and reused on later clicks.
	 */
	private ActionSheetDialog dlgSelPic;
	private Uri outputFileUri;
	private Uri cropFileUri;

	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them.
	 */
	private final int SELECT_CAMER = 11;
	private final int SELECT_PICTURE = 12;
	private final int CORP_PICTURE = 13;

	private void showPicSelDlg() {
		if (dlgSelPic == null) {
			dlgSelPic = new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
					.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							// The camera writes into this file. The URI is kept in a field because
							// onActivityResult reads the path from here and not from the returned
							// intent.
							outputFileUri = Uri.fromFile(FileUtil.getImageFile());
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
							startActivityForResult(intent, SELECT_CAMER);
						}
					}).addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

						@Override
						public void onClick(int which) {
							Common.selectPicFromLocal(ChangeBillActivity.this, SELECT_PICTURE);
						}
					});
			dlgSelPic.setSheetItems();
		}
		dlgSelPic.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picker and camera results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case SELECT_CAMER:
				if (outputFileUri != null && outputFileUri.getPath() != null) {
					// The scan broadcast makes the new photo visible to the media store before its
					// file path is uploaded.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputFileUri));
					Data2Server.uploadBill(getCommonViewOpt(), getHandler(), ChangeBillActivity.this, m_takeId,
							outputFileUri.getPath(), this);
				}
				break;

			case SELECT_PICTURE:
				if (data != null) {
					final Uri imageUri = data.getData();
					// Converts the picked content URI to a file path. A null path skips the upload
					// without any message.
					String strPath = FileUtil.getFilePath(ChangeBillActivity.this, imageUri);
					if (strPath != null)
						Data2Server.uploadBill(getCommonViewOpt(), getHandler(), ChangeBillActivity.this, m_takeId, strPath,
							this);
				}

				break;

			default:
				break;

			}
		}

	}



	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ArrayList<String> fileList;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone makes notifyDataSetChanged recreate all fragments.
			// Without it, the pager would keep showing the old bill image.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			String url = fileList.get(position);
			return ImageDetailFragment.newInstance(url);
		}

	}

	@Override
	public void OnRunFinish(int nReqCode, String strRet) {
		// The reply is forwarded as a handler message so that dispatchHandler processes it. A
		// success posts the result JSON under UPLOAD_BILL_SUCC, and a failure posts the error JSON
		// under ERROR.
		if (DataConvert.getSucessFlag(strRet)) {

			Common.sendMessage(getHandler(), DataConvert.getResultJson(strRet), RetStatus.UPLOAD_BILL_SUCC);
		} else {
			Common.sendMessage(getHandler(), DataConvert.getErrorJson(strRet), RetStatus.ERROR);
		}
	}

}
