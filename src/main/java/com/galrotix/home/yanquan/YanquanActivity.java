/*
 * Shows a paged list of YanquanHistory records from the server and lets the user type or scan a
 * code to open the confirm screen. It also lets the user mark records and upload one photo as the
 * bill for all marked ones. Server replies come back through OnDataFromServerFinish and
 * OnRunFinish, which post handler messages tagged SUCC, CONFIRM_SUCC, UPLOAD_BILL_SUCC or ERROR.
 * dispatchHandler then updates mListInfo from those messages. mListInfo is the same list object
 * the adapter holds, so each change is followed by notifyDataSetChanged, and selection mode is
 * shared between the adapter's flag and each record's selection state.
 */
package com.galrotix.home.yanquan;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.galrotix.actionbar.BaseNoTitleBarActivity;
import com.galrotix.bean.Coupons;
import com.galrotix.bean.YanquanHistory;
import com.galrotix.customer.CamerScanActivity;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.Data2Server;
import com.galrotix.util.DataConvert;
import com.galrotix.util.DataFromServer;
import com.galrotix.util.FileUtil;
import com.galrotix.util.RetStatus;
import com.galrotix.util.ToastUtil;
import com.galrotix.widget.ActionSheetDialog;
import com.galrotix.widget.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class YanquanActivity extends BaseNoTitleBarActivity implements DataFromServer.OnDataFromServerFinishListener,Data2Server.OnRunFinishListener
{
	private PullableListView mListView;
	private YanquanHistoryListAdapter mAdapter;
	/**
	 * Handed to the adapter by reference at construction, so it is only changed in place
	 * (clear/add), never reassigned, or the list view would stop seeing updates.
	 */
	private List<YanquanHistory> mListInfo = new ArrayList<>();

	private View layout_upload;
	private View layout_upload_sel;
	private TextView tv_sel;
	private EditText edt_quanCode;

	private ActionSheetDialog dlgSelPic;
	private Uri outputFileUri;
	private Uri cropFileUri;

	/**
	 * Request codes for startActivityForResult; onActivityResult also uses the literals 0
	 * (scanner) and 11 (confirm screen), so these values must stay distinct from them.
	 */
	private final int REQ_CHANGE_BILL = 110;
	private final int SELECT_CAMER = 111;
	private final int SELECT_PICTURE = 112;
	private final int CORP_PICTURE = 113;

	public YanquanActivity()
	{

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_yanquan);
		initCustomBar();
		initAnimLoading();
		initRefreshLayout();

		getCommonViewOpt().initLoadingDlg(this);
		
		setTitle(R.string.home_item1);
		
		initView();
		getDataFromServer();
	}
	
	private void getDataFromServer()
	{
		// Request code 1 makes OnDataFromServerFinish post RetStatus.SUCC; the page number comes
		// from the base class, so refresh and load-more differ only in the page it holds.
		DataFromServer.getYanquanHistoryList(1, getHandler(), this, getCurrentPage(), this);
	}

	private void initView()
	{
		edt_quanCode = (EditText)findViewById(R.id.edt_quanCode);
		edt_quanCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_ACTION_UNSPECIFIED is accepted too, so a plain Enter also submits, once: a
				// hardware Enter comes down and up, and only the up starts. The action is consumed
				// even when the field is empty, in which case nothing starts.
				if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED ||
						actionId == EditorInfo.IME_ACTION_GO) {
					String strCode = edt_quanCode.getText().toString();
					if(!strCode.isEmpty () && (event == null || event.getAction() == KeyEvent.ACTION_UP))
						Common.startConfirmYanquanActivity(YanquanActivity.this, strCode, 11);
					return true;
				}
				return false;
			}
		});

		View layout_scan = findViewById(R.id.layout_scan);
		layout_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 10 links this call to the @PermissionSuccess and @PermissionFail
				// methods below, so the scanner opens only after CAMERA is granted.
				PermissionGen.needPermission(YanquanActivity.this, 10, new String[]{Manifest.permission.CAMERA});
			}
		});

		mListView = (PullableListView)findViewById(R.id.lv_customer);
		mListView.setDividerHeight(Common.dip2px(this, 5));
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.white)));

		mAdapter = new YanquanHistoryListAdapter(mListInfo, this);
		mListView.setAdapter(mAdapter);

		layout_upload = findViewById(R.id.layout_upload);
		layout_upload_sel = findViewById(R.id.layout_upload_sel);
		layout_upload_sel.setVisibility(View.GONE);
		layout_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entering selection mode swaps the two bars; setShowSelState also clears every
				// earlier selection and redraws the rows with their marks.
				layout_upload.setVisibility(View.GONE);
				layout_upload_sel.setVisibility(View.VISIBLE);
				mAdapter.setShowSelState(true);
			}
		});
		layout_upload_sel.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelUpload();
			}
		});
		tv_sel = (TextView)layout_upload_sel.findViewById(R.id.tv_sel);
		tv_sel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mAdapter.getSelCount() == 0)
					ToastUtil.showLongToast(getApplicationContext(), "请至少选择一条记录");
				else
					showPicSelDlg();
			}
		});

		this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				YanquanHistory his = mListInfo.get(position);

				// A record that needs a ticket and already has a bill opens ChangeBillActivity to
				// replace the bill, but only outside selection mode; the result returns under
				// REQ_CHANGE_BILL with the takeId used to find the record again.
				if(his.getCoupons().isNeedTicket() && his.getHasBill() && !mAdapter.getShow())
				{
					ArrayList<String> list = new ArrayList<String>();
					list.add(his.getBillUrl());

					Intent intent = new Intent(YanquanActivity.this, ChangeBillActivity.class);

					intent.putExtra("image_urls", list);
					intent.putExtra("takeId", his.getCoupons().getTakeId());
					intent.putExtra("isDuizhang", his.getCoupons().isDuizhang());
					startActivityForResult(intent, REQ_CHANGE_BILL);
				}
				else
				{
					// The adapter hides img_selState on rows that cannot be selected and on every
					// row outside selection mode, so this visibility check decides whether a tap
					// toggles anything.
					if(view.findViewById(R.id.img_selState).getVisibility() == View.GONE)
						return;

					boolean bSel = mListInfo.get(position).getSelState();

					his.setSelState(!bSel);

					// The count is taken over the whole list after each toggle, e.g. a second
					// selected row makes the label read "选择记录(2)".
					if(mAdapter.getSelCount() == 0)
						tv_sel.setText("选择记录");
					else
						tv_sel.setText(String.format("选择记录(%d)", mAdapter.getSelCount()));

					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@PermissionSuccess(requestCode = 10)
	public void doSomething1()
	{
		Intent i = new Intent(this, CamerScanActivity.class);
		i.putExtra("tipText", "请扫描微美薇用户优惠券二维码");
		startActivityForResult(i, 0);
	}

	@PermissionFail(requestCode = 10)
	public void doFailSomething1()
	{
		ToastUtil.showLongToast(this, "在设置-应用-微美薇商家-权限中开启相机权限，以正常使用App。");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	private void cancelUpload()
	{
		// Returns quietly if called before initView has created the views.
		if(layout_upload_sel == null ||
			layout_upload == null ||
			mAdapter == null ||
				tv_sel == null)
			return;

		layout_upload_sel.setVisibility(View.GONE);
		layout_upload.setVisibility(View.VISIBLE);
		mAdapter.setShowSelState(false);
		tv_sel.setText("选择记录");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are dropped before any request code is examined.
		if(resultCode != RESULT_OK)
			return;

		switch (requestCode)
		{
			// The scanner's "ret" extra holds the decoded code, which goes to the confirm screen
			// under request 11, the same as a typed code.
			case 0:
				String strCode = data.getStringExtra("ret");
				Common.startConfirmYanquanActivity(this, strCode, 11);
				break;
			case 11:
				// After a confirm, page 1 is fetched with request code 2, so the reply is merged
				// into the list through CONFIRM_SUCC instead of replacing it.
				DataFromServer.getYanquanHistoryList(2, getHandler(), this, 1, this);
				break;
			case REQ_CHANGE_BILL:
				String takeId = data.getStringExtra("takeId");
				String strNewBillUrl = data.getStringExtra("billUrl");
				// Only the first record whose takeId matches is updated; the loop stops there.
				for(YanquanHistory his : mListInfo)
				{
					if(his.getCoupons().getTakeId().equals(takeId))
					{
						his.getCoupons().setBillInfo(strNewBillUrl);
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			case SELECT_CAMER:
				// The photo path comes from outputFileUri, saved when the camera was launched, not
				// from the result intent.
				if(this.outputFileUri != null && this.outputFileUri.getPath() != null)
				{
					// 插入到系统相册
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputFileUri));
					// Uploads the file together with the comma-joined takeIds of the selected
					// records; the reply arrives in OnRunFinish.
					Data2Server.uploadBill(this.getCommonViewOpt(), this.getHandler(), this, this.getSelectedIds(), outputFileUri.getPath(), this);
				}
				break;
			case SELECT_PICTURE:
				if(data == null)
				{
					return;
				}
				Uri uri = data.getData();
				// If the URI cannot be resolved to a file path, nothing is uploaded and no message
				// is shown.
				String strPath = FileUtil.getFilePath(this, uri);
				if (strPath != null)
					Data2Server.uploadBill(this.getCommonViewOpt(), this.getHandler(), this, this.getSelectedIds(), strPath, this);
				break;
		}
	}

	private String getSelectedIds()
	{
		// Joins the takeIds of the selected records with commas, e.g. records A and C give "A,C";
		// with none selected the result is "".
		String strIds = "";

		for(YanquanHistory his : mListInfo)
		{
			if(his.getSelState())
				strIds += his.getCoupons().getTakeId() + ",";
		}

		if(strIds.endsWith(","))
			strIds = strIds.substring(0, strIds.length() - 1);

		return strIds;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	public void dispatchHandler(Message msg)
	{
		switch (msg.what)
		{
		case RetStatus.SUCC:
		{
			String strJson = msg.getData().getString("ret");
			List<Coupons> listRet = DataConvert.getHistoryCoupons(strJson);
			// An empty first page shows the no-result view and leaves mListInfo untouched; an
			// empty later page falls through and only hides load-more.
			if(listRet.size() == 0 && getCurrentPage() == 1)
			{
				getRefreshLayout().showNoResult(true, "暂无验券记录");
				break;
			}

			if(getCurrentPage() == 1)
				this.mListInfo.clear();

			// A page with fewer than 10 items is treated as the last one; a full page of exactly
			// 10 keeps load-more visible even when nothing follows.
			if(listRet.size() < 10)
				getRefreshLayout().hideMore(true);
			else
				getRefreshLayout().hideMore(false);

			for(Coupons coupons : listRet)
			{
				this.mListInfo.add(new YanquanHistory(coupons));
			}
			mAdapter.notifyDataSetChanged();
		}
		break;
		case RetStatus.CONFIRM_SUCC:
		{
			String strJson = msg.getData().getString("ret");
			List<Coupons> listRet = DataConvert.getHistoryCoupons(strJson);

			// The LinkedHashSet puts the fresh server records first, followed by the existing
			// ones; an existing Coupons equal to a fresh one is not added again, so the fresh copy
			// takes its place at the top.
			Set<Coupons> setHis = new LinkedHashSet<>();
			setHis.addAll(listRet);
			for(YanquanHistory history : mListInfo)
			{
				setHis.add(history.getCoupons());
			}

			mListInfo.clear();
			for(Coupons coupons : setHis)
			{
				this.mListInfo.add(new YanquanHistory(coupons));
			}
			mAdapter.notifyDataSetChanged();
		}
		break;
		case RetStatus.UPLOAD_BILL_SUCC:
		{
			String strJson = msg.getData().getString("ret");
			// Every record still selected gets the returned ticketPath. This must happen before
			// cancelUpload, which clears all selections through setShowSelState(false).
			String ticketPath = DataConvert.getJsonStr(strJson, "ticketPath");
			for(YanquanHistory his : mListInfo)
			{
				if(his.getSelState())
					his.getCoupons().setBillInfo(ticketPath);
			}
			cancelUpload();
			ToastUtil.showLongToast(this, "上传成功");
		}
		break;
		}
	}
	
	@Override
	public void onMyRefresh()
	{
		getDataFromServer();
	}
	
	@Override
	public void onMyLoadMore()
	{
		// Uses the same request as refresh; which page is fetched depends only on
		// getCurrentPage().
		getDataFromServer();
	}

	@Override
	public void onUserNeedLogout()
	{

	}
	
	@Override
	public void onMySaveInstanceState(Bundle outState)
	{

	}

	@Override
	public void dispatchBeforeFinish()
	{

	}

	@Override
	public void OnDataFromServerFinish(int nReqCode, String strRet)
	{
		// Request codes 1 and 2 choose the message type; a successful reply with any other code
		// posts nothing, and any failure is posted as ERROR.
		if(DataConvert.getSucessFlag(strRet))
		{
			if(nReqCode == 1)
				Common.sendMessage(getHandler(), DataConvert.getResultJson(strRet), RetStatus.SUCC);
			else if(nReqCode == 2)
				Common.sendMessage(getHandler(), DataConvert.getResultJson(strRet), RetStatus.CONFIRM_SUCC);
		}
		else
			Common.sendMessage(getHandler(), DataConvert.getErrorJson(strRet), RetStatus.ERROR);
	}

	@Override
	public void netErrorReLoad()
	{

	}

	private void showPicSelDlg()
	{
		// The dialog is built on first use and reused when opened again.
		if(dlgSelPic == null)
		{
			dlgSelPic = new ActionSheetDialog(this).builder()
					.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									// Each "拍照" choice creates a new image file; its URI is kept
									// in the field so the SELECT_CAMER branch can upload that
									// file.
									outputFileUri = Uri.fromFile(FileUtil.getImageFile());
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
									startActivityForResult(intent, SELECT_CAMER);
								}
							}).addSheetItem("从相册中选择",
							ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {

									Common.selectPicFromLocal(YanquanActivity.this, SELECT_PICTURE);
								}
							});
			dlgSelPic.setSheetItems();
		}

		dlgSelPic.show();
	}

	@Override
	public void OnRunFinish(int nReqCode, String strRet)
	{
		// On success, the UPLOAD_BILL_SUCC branch of dispatchHandler applies the returned ticket
		// path to the selected records.
		if(DataConvert.getSucessFlag(strRet))
		{
			Common.sendMessage(getHandler(), DataConvert.getResultJson(strRet), RetStatus.UPLOAD_BILL_SUCC);
		}
		else
			Common.sendMessage(getHandler(), DataConvert.getErrorJson(strRet), RetStatus.ERROR);
	}
}
