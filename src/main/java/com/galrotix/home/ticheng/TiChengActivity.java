/*
 * Lists coupons page by page and lets the user attach a bill photo to one of them. Tapping a row
 * opens TiChengDetailActivity with that coupon's id. An upload click reported by the adapter
 * through OnUploadBillClick stores the coupon in m_selCouponId and offers camera or gallery.
 * onActivityResult passes the chosen image path to Data2Server.uploadTichengBill. OnRunFinish and
 * OnDataFromServerFinish both post their outcome to the handler, where dispatchHandler updates the
 * list. m_selCouponId and the camera's output URI are saved in onMySaveInstanceState and read back
 * in onCreate, so they survive a recreation before the result returns.
 */
package com.galrotix.home.ticheng;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.galrotix.actionbar.BaseActionBarActivity;
import com.galrotix.bean.Coupons;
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
import java.util.List;

public class TiChengActivity extends BaseActionBarActivity
        implements DataFromServer.OnDataFromServerFinishListener, Data2Server.OnRunFinishListener,
        TichengCouponAdapter.OnUploadBillClickListener {
    private TichengCouponAdapter adapter;
    private final int CORP_PICTURE = 13;
    private Uri cropFileUri;
    private ActionSheetDialog dlgSelPic;
    private List<Coupons> mList = new ArrayList();
    private Uri outputFileUri;
    private PullableListView lv_coupon;
    /**
     * Id of the coupon the current upload is for; it is set before the picker opens and read when
     * the picture result and the server reply come back.
     */
    private String m_selCouponId = "";
    /**
     * Request codes for startActivityForResult, matched against requestCode in onActivityResult.
     */
    private final int SELECT_CAMER = 11;
    private final int SELECT_PICTURE = 12;

    @Override
    public void onMySaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreate.
        outState.putParcelable("outputFileUri", outputFileUri);
        outState.putString("m_selCouponId", m_selCouponId);
    }

    @Override
    public void onUserNeedLogout() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's file and its coupon outlive a recreation while the camera is in front.
        if (savedInstanceState != null) {
            outputFileUri = savedInstanceState.getParcelable("outputFileUri");
            m_selCouponId = savedInstanceState.getString("m_selCouponId");
        }
        setTitle(R.string.home_item2);
        setContentView(R.layout.activity_ticheng);
        initView();
        initAnimLoading();//动画
        getCommonViewOpt().initLoadingDlg(this);
        initRefreshLayout();
        // onCreate issues no request itself; loading is left to the refresh layout's automatic
        // refresh.
        getRefreshLayout().autoRefresh();
    }

    public void getDataFromServer() {
        // Asks for pages of 10, the same size dispatchHandler uses to decide whether another page
        // may exist.
        DataFromServer.getTichengCoupons(getHandler(), this, 10, getCurrentPage(), this);
    }

    public void initView() {
        this.lv_coupon = (PullableListView) findViewById(R.id.lv_main);
        this.adapter = new TichengCouponAdapter(this.mList, this);
        this.lv_coupon.setAdapter(this.adapter);
        this.lv_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(TiChengActivity.this, TiChengDetailActivity.class);
                // Passed under couponId, the key TiChengDetailActivity reads.
                i.putExtra("couponId", TiChengActivity.this.mList.get(position).getId());
                TiChengActivity.this.startActivity(i);
            }
        });
    }

    /**
     * Unlike the other screens, the success path posts the raw reply, and dispatchHandler unwraps
     * it with getResultJson.
     */
    public void OnDataFromServerFinish(int nReqCode, String strRet) {
        if (DataConvert.getSucessFlag(strRet)) {
            Common.sendMessage(getHandler(), strRet, RetStatus.SUCC);
        } else {
            Common.sendMessage(getHandler(), DataConvert.getErrorJson(strRet), RetStatus.ERROR);
        }
    }

    public void dispatchBeforeFinish() {
    }

    public void dispatchHandler(Message msg) {
        switch (msg.what) {
            case RetStatus.SUCC:
                String strRet = msg.getData().getString("ret");
                strRet = DataConvert.getResultJson(strRet);
                List<Coupons> list = DataConvert.getS_couponStatus(strRet);
                // Page 1 replaces the list; later pages are appended to it.
                if (getCurrentPage() == 1) {
                    this.mList.clear();
                    if (list.size() == 0) {
                        getRefreshLayout().showNoResult(true, "暂无提成券");
                    }
                }
                // A page of fewer than 10 ends paging: 10 coupons on page 1 leave pull-up on, and
                // 3 on page 2 turn it off. An empty first page also turns it off and shows the
                // no-result message.
                if (list.size() < 10) {
                    getRefreshLayout().hideMore(true);
                    this.lv_coupon.bCanPullUp = false;
                } else {
                    getRefreshLayout().hideMore(false);
                    this.lv_coupon.bCanPullUp = true;
                }
                this.mList.addAll(list);
                this.adapter.notifyDataSetChanged();
                return;
            // Errors from both the list request and the upload arrive here. Only one fixed error
            // description is acted on: the coupon matching m_selCouponId gets its take count
            // raised and the list is redrawn. Any other error has no effect here.
            case RetStatus.ERROR:
                if (DataConvert.getErrorRetInfo(msg.getData().getString("ret")).getDesc().equals("优惠券已用完")) {
                    for (Coupons coupon : this.mList) {
                        if (coupon.getId().equals(this.m_selCouponId)) {
                            coupon.addTakeCount();
                            this.adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                    return;
                }
                return;
            case RetStatus.UPLOAD_BILL_SUCC:
                // Only the first coupon whose id matches is updated; the success toast shows even
                // when none matches.
                for (Coupons coupon : this.mList) {
                    if (coupon.getId().equals(this.m_selCouponId)) {
                        coupon.addTakeCount();
                        this.adapter.notifyDataSetChanged();
                        break;
                    }
                }
                ToastUtil.showLongToast(this, "上传成功");
                return;
            default:
                return;
        }
    }

    public void netErrorReLoad() {
    }

    public void onMyRefresh() {
        getDataFromServer();
    }

    public void onMyLoadMore() {
        getDataFromServer();
    }

    /**
     * Upload replies get their own status code, so a successful upload is not parsed as a coupon
     * page; failures share ERROR with the list request.
     */
    public void OnRunFinish(int nReqCode, String strRet) {
        if (DataConvert.getSucessFlag(strRet)) {
            Common.sendMessage(getHandler(), strRet, RetStatus.UPLOAD_BILL_SUCC);
        } else {
            Common.sendMessage(getHandler(), DataConvert.getErrorJson(strRet), RetStatus.ERROR);
        }
    }

    public void OnUploadBillClick(Coupons coupon) {
        this.m_selCouponId = coupon.getId();
        showPicSelDlg();
    }

    private void showPicSelDlg() {
        // Built once and reused; back and outside touches do not cancel it.
        if (this.dlgSelPic == null) {
            this.dlgSelPic = new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    // A new file URI is made on each camera pick and kept in the field, because
                    // the camera branch of onActivityResult does not read the result intent.
                    TiChengActivity.this.outputFileUri = Uri.fromFile(FileUtil.getImageFile());
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full image to that URI.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, TiChengActivity.this.outputFileUri);
                    TiChengActivity.this.startActivityForResult(intent, SELECT_CAMER);
                }
            }).addSheetItem("从相册中选择", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    Common.selectPicFromLocal(TiChengActivity.this, SELECT_PICTURE);
                }
            });
            this.dlgSelPic.setSheetItems();
        }
        this.dlgSelPic.show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and captures are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_CAMER:
                    // Guards against a camera result with no output file on record.
                    if (this.outputFileUri != null && this.outputFileUri.getPath() != null) {
                        // Asks the media scanner to index the captured file so it appears in the
                        // gallery.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, this.outputFileUri));
                        Data2Server.uploadTichengBill(getCommonViewOpt(), getHandler(), this, this.m_selCouponId, this.outputFileUri.getPath(), this);
                    }
                    break;
                case SELECT_PICTURE:
                    if (data != null) {
                        Uri uri = data.getData();
                        // The gallery's content URI is turned into a file path; when none is
                        // found, nothing is uploaded.
                        String strPath = FileUtil.getFilePath(this, uri);
                        if (strPath != null)
                            Data2Server.uploadTichengBill(getCommonViewOpt(), getHandler(), this, this.m_selCouponId, strPath, this);
                    }
                    break;
                default:
                    return;
            }
        }
    }
}
