/*
 * Lets the user pick pictures on the device, either from all of them or one folder at a time, and
 * returns the chosen paths to the caller. onCreate reads the launch extras, builds the grid,
 * starts a background MediaStore scan and sets up the folder button. The scan fills the picture
 * list, the folder map and the folder entries, then posts to mHandler, which on the main thread
 * fills the grid and builds the folder popup. Picking a folder swaps the contents of mImgsSel, the
 * list the adapter shows by reference. Selections live in the adapter's static list and go back
 * under "listSel", either from the action-bar confirm or straight after a camera or picker result.
 */
package com.galrotix.circle.pictureselecter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrotix.actionbar.PicSelActionBarActivity;
import com.galrotix.bean.PicFileInfo;
import com.galrotix.doctor.R;
import com.galrotix.util.FileUtil;
import com.galrotix.util.ToastUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PictureSelecterActivity extends PicSelActionBarActivity implements ListImageDirPopupWindow.OnImageDirSelected, Adapter_Album_GridView.OnImgageItemOnClickListener
{
	/**
	 * Set from the "bSelectTopicImage" extra; the action button shows a count only when this is
	 * true.
	 */
	private boolean bSelectTopicImage = false;

	/**
	 * Number of pictures the caller already has. It is replaced from the launch extras and passed
	 * to the adapter, so only Selected_MAX minus this value more can be chosen.
	 */
	private int nCountSelected = 5; //选中了几张专题图片
	private int Selected_MAX = 6;

	/**
	 * 存储所有扫描到的图片
	 */
	private ArrayList<String> mImgsTotal = new ArrayList<>();
	/**
	 * 所有扫描到的图片文件名，包括路径
	 */
	private ArrayList<PicFileInfo> mPicFileTotal = new ArrayList<>();

	/**
	 * 当前显示的文件夹下扫描到的图片
	 */
	private ArrayList<String> mImgsSel = new ArrayList<>();
	private GridView mGirdView;
	private Adapter_Album_GridView mAdapter;
	/**
	 * 代表全部图片的文件夹
	 */
	private ImageFloder imageFloderAll;
	/**
	 * 临时的辅助类，用于防止同一个文件夹的多次扫描
	 */
	private HashSet<String> mDirPaths = new HashSet<String>();

	/**
	 * 扫描拿到所有的图片文件夹
	 */
	private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();

	/**
	 * 存储所有的有图片文件夹和他下面的所有图片文件
	 */
	private Map<String, List<String>> mImageMap = new HashMap<String, List<String>>();

	private RelativeLayout mBottomLy;

	private TextView mChooseDir;
	private TextView mImageCount;
	/**
	 * Counts scanned MediaStore rows that have a parent folder. The scan thread writes it and the
	 * main thread reads it after the handler message.
	 */
	int totalCount = 0;

	private int mScreenHeight;

	private ProgressDialog mProgressDialog;

	/**
	 * 实现Adapter的data到View的映射
	 */
	private void data2View()
	{
		// The all-pictures view copies mImgsTotal, so a later folder switch can clear mImgsSel
		// without losing the full list.
		mImgsSel.clear();
		mImgsSel.addAll(mImgsTotal);

		if (mImgsSel.size() == 0){
			ToastUtil.showLongToast(getApplicationContext(), "没有扫描到图片");
			// The adapter is still in all-folders mode from its constructor, so this one empty
			// entry shows as the camera tile and the user can still take a photo.
			mImgsSel.add("");
			mAdapter.notifyDataSetChanged();
			mImageCount.setText("0张");
		}else{
			// Called after addAll so the placeholder goes in ahead of the first picture.
			mAdapter.setDirPath("",true);
			mAdapter.notifyDataSetChanged();
			mImageCount.setText(totalCount + "张");
		}
	}

	/**
	 * 初始化展示文件夹的popupWindw
	 */
	private void initListDirPopupWindw()
	{
		// Null when the scan found no picture, so no popup is built and the folder button does
		// nothing.
		if(imageFloderAll!=null) {
			imageFloderAll.setCount(totalCount);
			// The all-pictures entry goes first, ahead of the per-folder entries in scan order.
			mImageFloders.add(0, imageFloderAll);

			// Height is 70% of the screen, for example 1344 px on a screen 1920 px tall.
			mListImageDirPopupWindow = new ListImageDirPopupWindow(
					WindowManager.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.7),
					mImageFloders, LayoutInflater.from(getApplicationContext()).inflate(R.layout.pic_sel_list_dir, null)
			);

			mListImageDirPopupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						public void onDismiss() {
							// 恢复背景亮度
							WindowManager.LayoutParams lp = getWindow()
									.getAttributes();
							lp.alpha = 1.0f;
							getWindow().setAttributes(lp);
						}
					});

			mListImageDirPopupWindow.setOnImageDirSelected(this);
		}

	}

	/**
	 * Created on the main thread while the activity is built, so handleMessage runs there and may
	 * touch views. The message value is not read.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			mProgressDialog.dismiss();
			// 为View绑定数据
			data2View();
			// 初始化展示文件夹的popupWindw
			initListDirPopupWindw();
		}
	};

	private ListImageDirPopupWindow mListImageDirPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_sel_activity);


		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		mScreenHeight = outMetrics.heightPixels;

		// Must run before initView, which passes nCountSelected to the adapter.
		getShowFlag();
		initView();
		getImages();
		initEvent();
		// In topic mode this shows the starting 0/N count on the button.
		onImageClick(0);
	}

	private void getShowFlag()
	{
		if(getIntent().getExtras()!= null)
		{
			bSelectTopicImage = getIntent().getExtras().getBoolean("bSelectTopicImage");
			// A missing key gives 0 here, not the field's default of 5.
			nCountSelected = getIntent().getExtras().getInt("nCountSelected");
		}
	}

	/**
	 * 利用ContentProvider扫描手机中的图片，此方法在运行在子线程中 完成图片的扫描
	 */
	private void getImages()
	{
		// Without mounted storage neither the dialog nor the scan starts, so the grid stays empty
		// and the popup is never built.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			ToastUtil.showLongToast(this, "暂无外部存储");
			return;
		}
		// 显示进度条
		mProgressDialog = ProgressDialog.show(this, null, "正在加载...");

		new Thread(new Runnable() {
			@Override
			public void run()
			{
				String firstImage = null;

				// The query returns rows newest first, so the first row seen in each folder
				// provides its cover image.
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = PictureSelecterActivity.this
						.getContentResolver();
				// 只查询jpg和png的图片
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[]{"image/jpeg", "image/png"},
						MediaStore.Images.Media.DATE_MODIFIED + " desc");
				Log.e("TAG", mCursor.getCount() + "");
				while (mCursor.moveToNext())
				{
					// 获取图片的路径
					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));

					Log.e("TAG", path);
					// 获取所有的图片路径
					if (firstImage == null)
					{
						firstImage = path;
					}
					// 获取该图片的父路径名
					File parentFile = new File(path).getParentFile();
					if (parentFile == null)
						continue;

					String dirPath = parentFile.getAbsolutePath();

					// Stored with its modified time so the merged list can be sorted newest first
					// after the loop.
					PicFileInfo picFileInfo = new PicFileInfo(mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)),path);
					mPicFileTotal.add(picFileInfo);

					/**
					 * 利用一个HashMap来保存图片的信息，未扫描第一次的时候，将图片信息先放入HashMap中，存放的格式为： key =
					 * 文件夹路径， value = List<图片路径> ；当需要用的时候再从HashMap中取出
					 */
					// 利用一个HashMap来保存图片的路径素具体的值，如果已经包含父路径，则直接放入父路径对应的集合中，没有则新建一个集合
					if (!mImageMap.containsKey(dirPath))
					{
						List<String> listPath = new ArrayList<String>();
						listPath.add(path);
						// 添加该文件夹内的所有图片
						mImageMap.put(dirPath, listPath);
					} else
					{
						mImageMap.get(dirPath).add(path);
					}
					// Counted before the folder check, so every picture is counted, not only the
					// first one in each folder.
					totalCount++;
					// 利用一个HashSet防止多次扫描同一个文件夹（不加这个判断，图片多起来还是相当恐怖的~~）

					if (mDirPaths.contains(dirPath))
					{
						// Folder already recorded; its entry and count were made when its first
						// picture was seen.
						continue;
					} else
					{
						mDirPaths.add(dirPath);

						if(imageFloderAll==null) {
							// Built once, on the first folder found, with the newest picture as
							// its cover; its count is set later from totalCount.
							imageFloderAll= new ImageFloder(true);
							imageFloderAll.setDir("/"+getString(R.string.floder_all));
							imageFloderAll.setDirChoose(true);
							imageFloderAll.setFirstImagePath(path);
						}
					}

					// The folder count comes from files on disk with these extensions, so it can
					// differ from the number of MediaStore rows for that folder.
					String[] picNames = parentFile.list(new FilenameFilter()
					{
						@Override
						public boolean accept(File dir, String filename)
						{
							return (filename.toLowerCase(Locale.US).endsWith(".jpg") || filename
									.toLowerCase(Locale.US).endsWith(".png"))
									|| filename.toLowerCase(Locale.US).endsWith(
											".jpeg");
						}
					});
					// A folder the app may not list gives null, and counts no picture.
					int picSize = picNames == null ? 0 : picNames.length;

					// 初始化imageFloder
					ImageFloder floder = new ImageFloder(false);
					floder.setDir(dirPath);
					floder.setFirstImagePath(path);

					floder.setCount(picSize);
					mImageFloders.add(floder);
				}
				mCursor.close();
				// FileComparator puts the larger modified time first.
				Collections.sort(mPicFileTotal, new FileComparator());

				for (PicFileInfo info : mPicFileTotal)
				{
					mImgsTotal.add(info.strUrl);
				}
				mPicFileTotal.clear();
				// 扫描完成，辅助的HashSet也就可以释放内存了
				mDirPaths = null;
				// 通知Handler扫描图片完成
				mHandler.sendEmptyMessage(0x110);

			}
		}).start();

	}

	/**
	 * Orders picture records newest first by lastModified.
	 */
	public class FileComparator implements Comparator<PicFileInfo>
	{
		@Override
		public int compare(PicFileInfo file1, PicFileInfo file2)
		{ // 日期比较，最先排最新的文件
			if (file1.lastModified > file2.lastModified)
			{
				return -1;
			} else
			{
				return 1;
			}

		}
	}

	/**
	 * 初始化View
	 */
	private void initView()
	{
		mGirdView = (GridView) findViewById(R.id.id_gridView);

		mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
		mImageCount = (TextView) findViewById(R.id.id_total_count);

		mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);


		// The adapter holds mImgsSel by reference, so changes made to it here show after
		// notifyDataSetChanged.
		mAdapter = new Adapter_Album_GridView(this, mImgsSel);
		mAdapter.setCountSelected(nCountSelected);
		mGirdView.setAdapter(mAdapter);
	}

	/**
	 * 选择图片文件夹的按钮
	 */
	private void initEvent()
	{
		mBottomLy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// There is no folder list before the scan ends, or when it found no picture.
				if (mListImageDirPopupWindow == null)
					return;
				mListImageDirPopupWindow
						.setAnimationStyle(R.style.anim_popup_dir);
				mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);

				// 设置背景颜色变暗
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// Dims the window to 30% while the popup is open; the popup's dismiss listener
				// sets it back to full.
				lp.alpha = .3f;
				getWindow().setAttributes(lp);
			}
		});
	}

	@Override
	public void selected(ImageFloder floder)
	{

		mImgsSel.clear();

		// Only the all-pictures entry gets the camera tile; setDirPath(true) runs after addAll so
		// the placeholder goes first.
		if(floder.isTotalDir()){
			mImgsSel.addAll(mImgsTotal);
			mAdapter.setDirPath("",true);
		}else{
			mAdapter.setDirPath("",false);
			// Paths in mImageMap are absolute, so the adapter's directory prefix stays empty.
			mImgsSel.addAll(mImageMap.get(floder.getDir()));
		}
		mAdapter.notifyDataSetChanged();
		// For one folder this shows the on-disk file count, which can differ from the number of
		// tiles shown.
		mImageCount.setText(floder.getCount() + "张");
		mChooseDir.setText(floder.getName());

		mListImageDirPopupWindow.dismiss();
	}

	@Override
	public void onPicSelected()
	{
		// putStringArrayListExtra needs an ArrayList, and this copy is not affected when onDestroy
		// later clears the static list.
		ArrayList<String> listSel = new ArrayList<String>(Adapter_Album_GridView.mSelectedImage);

		// Confirming with nothing selected keeps the screen open.
		if (listSel.size() == 0)
		{
			return;
		}

		setResult(RESULT_OK, new Intent().putStringArrayListExtra("listSel", listSel));
		finish();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Without this, the static selection would carry over into the next time the picker opens.
		Adapter_Album_GridView.mSelectedImage.clear();
	}

	private final int SELECT_CAMER = 11;
	private Uri outputFileUri;

	@Override
	public void onActivityResult(final int requestCode,
								 final int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// The camera writes to outputFileUri, set in onTakePhotoClick. The scan broadcast adds
			// the new file to MediaStore.
			if (requestCode == SELECT_CAMER) {
				if(outputFileUri!=null) {
					Adapter_Album_GridView.mSelectedImage.add(outputFileUri.getPath());
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,outputFileUri));
				}
			}
			// Request code 0 returns a content URI, and the picture's path is read from column 1
			// of the queried row.
			if (requestCode == 0&&data!=null) {
				Uri mImageCaptureUri = data.getData();

				if (mImageCaptureUri != null) {

					ContentResolver cr = getContentResolver();
					Cursor cursor = cr.query(mImageCaptureUri, null, null, null, null);

					cursor.moveToFirst();
					if (cursor.getColumnCount() > 1) {
						String path = cursor.getString(1);
						Adapter_Album_GridView.mSelectedImage.add(path);
					}
				}
			}

			// Any successful result returns every selection at once, including pictures ticked in
			// the grid before.
			ArrayList<String> listSel = new ArrayList<String>(Adapter_Album_GridView.mSelectedImage);
			setResult(RESULT_OK, new Intent().putStringArrayListExtra("listSel", listSel));
			finish();
		}
	}

	@Override
	public void onImageClick(int nSelCount)
	{
		//添加一张专题图，通知一次头像显示
		if(bSelectTopicImage)
		{
			// Example: with nCountSelected 2 and 3 pictures ticked, the button shows 3/4.
			setBtnText(String.valueOf(nSelCount) + "/" + String.valueOf(Selected_MAX - nCountSelected));
		}

	}

	@Override
	public void onTakePhotoClick()
	{
		// Kept in a field for onActivityResult, which takes the path from here and not from the
		// returned intent.
		outputFileUri = Uri.fromFile(FileUtil.getImageFile());

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra( MediaStore.EXTRA_OUTPUT, outputFileUri );
		startActivityForResult(intent, SELECT_CAMER);
	}
}
