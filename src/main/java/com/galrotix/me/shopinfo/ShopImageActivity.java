/*
 * Fetches the shop's images from the server and shows them in a grid; tapping a cell opens an
 * image browser at that index. onCreate builds the grid over mListInfo through ShopImgGridAdapter
 * and then sends a single request. OnDataFromServerFinish posts SUCC or ERROR to the handler.
 * dispatchHandler parses the JSON, appends the records and their URLs, and tells the adapter to
 * redraw.
 */
package com.galrotix.me.shopinfo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galrotix.actionbar.BaseActionBarActivity;
import com.galrotix.bean.ShopImgInfo;
import com.galrotix.doctor.R;
import com.galrotix.util.Common;
import com.galrotix.util.DataConvert;
import com.galrotix.util.DataFromServer;
import com.galrotix.util.RetStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 商店图片
 */
public class ShopImageActivity extends BaseActionBarActivity implements
		DataFromServer.OnDataFromServerFinishListener {

	private GridView gridView;
	private ShopImgGridAdapter mAdapter;// gridView用的adapter

	/**
	 * The adapter holds this same list, so appending here and calling notifyDataSetChanged is how
	 * new images reach the grid.
	 */
	private ArrayList<ShopImgInfo> mListInfo = new ArrayList<ShopImgInfo>();
	/**
	 * URL i belongs to grid cell i; the whole list and the tapped position go to
	 * Common.imageBrower.
	 */
	private ArrayList<String> imgUrlList = new ArrayList<String>();

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.shop_img);
		setContentView(R.layout.activity_shop_imgs);
		initView();

		DataFromServer.getS_ShopImgs(getHandler(), this, this);
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.gridView);
		mAdapter = new ShopImgGridAdapter(mListInfo, this,
				R.layout.item_img_shop);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid position doubles as the index into imgUrlList, so both lists must stay
				// in the same order.
				Common.imageBrower(view.getContext(), position, imgUrlList);
			}
		});// 设置点击事件
		// Both measure specs are 0, which is MeasureSpec.UNSPECIFIED, so the grid measures with no
		// size limit.
		gridView.measure(0, 0);
	}

	@Override
	public void dispatchBeforeFinish() {

	}

	@Override
	public void dispatchHandler(Message msg) {
		switch (msg.what) {
		case RetStatus.SUCC:
			// The reply JSON is read from the message data under the key "ret".
			String strJson = msg.getData().getString("ret");
			List<ShopImgInfo> listRet = DataConvert.getS_shopImages(strJson);
			mListInfo.addAll(listRet);
			// Walks the whole mListInfo; with the single request made in onCreate, one SUCC
			// arrives and URL i matches record i, for example 3 records give 3 URLs.
			for (int i = 0; i < mListInfo.size(); i++) {
				imgUrlList.add(mListInfo.get(i).getImgUrl());
			}
			mAdapter.notifyDataSetChanged();
			break;
		}

	}

	@Override
	public void onMySaveInstanceState(Bundle saveInstance) {
	}

	@Override
	public void netErrorReLoad() {

	}

	@Override
	public void OnDataFromServerFinish(int nReqCode, String strRet) {
		if (DataConvert.getSucessFlag(strRet)) {
			Common.sendMessage(getHandler(), strRet, RetStatus.SUCC);
		} else {
			Common.sendMessage(getHandler(),
					DataConvert.getErrorJson(strRet), RetStatus.ERROR);
		}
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
