/*
 * Shows the customer list: it fetches customers from the server, files each one under a letter key
 * in mapCustomer, and flattens that map into mInfoList, which backs the list adapter. Server
 * replies reach OnDataFromServerFinish, which posts them as handler messages; dispatchHandler then
 * rebuilds the map, the list and the letter bar. mapCustomer and mInfoList must stay in step, so
 * every change goes through the map and then formatMap2List, or is removed from both. Rows can be
 * swiped to delete, tapped to open details, or jumped to through the letter bar, and new customers
 * are added by a camera scan followed by an add screen.
 */
package com.galrotix.customer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.galrotix.actionbar.BaseFragment;
import com.galrotix.bean.AppUserInfo;
import com.galrotix.bean.CustomerInfo;
import com.galrotix.city.MyLetterListView;
import com.galrotix.customer.msg.MsgListActivity;
import com.galrotix.doctor.R;
import com.galrotix.search.SearchActivity;
import com.galrotix.util.Common;
import com.galrotix.util.Data2Server;
import com.galrotix.util.DataConvert;
import com.galrotix.util.DataFromServer;
import com.galrotix.util.RetStatus;
import com.galrotix.util.ToastUtil;
import com.galrotix.widget.pullableview.PullableSwipeMenuListView;
import com.galrotix.widget.swipelistview.SwipeMenu;
import com.galrotix.widget.swipelistview.SwipeMenuCreator;
import com.galrotix.widget.swipelistview.SwipeMenuItem;
import com.galrotix.widget.swipelistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class Fragment_customer extends BaseFragment implements DataFromServer.OnDataFromServerFinishListener, AddOptionPopupWindow.OnOptionItemClick {
    /**
     * Given to the adapter at creation and only changed in place (clear, addAll, remove), each
     * time followed by notifyDataSetChanged so the rows follow it.
     */
    private List<CustomerInfo> mInfoList = new ArrayList<>();
    private PullableSwipeMenuListView mListView;
    private CustomerListAdapter mAdapter;
    private View btn_add;
    private AddOptionPopupWindow mOptPopWindow;
    private MyLetterListView letterListView;
    private View contentView = null;
    /**
     * Shop id in force when the last list request was sent; onResume compares it with the current
     * shop to decide whether to reload.
     */
    private String strCurrentShopID = "";
    /**
     * key:字母，Set<CustomerInfo> 该字母对应的客户
     */
    private Map<String, Set<CustomerInfo>>	mapCustomer = new LinkedHashMap<>();
    /**
     * initMapCustomer inserts the map keys in this order, and LinkedHashMap iterates them the same
     * way, so the flattened list and the letter bar run A to Z and then "#".
     */
    public String arrLetter[] =  { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
            "Y", "Z", "#" };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_customer, null);
        initAnimLoading(contentView);
        initRefreshLayout(contentView);
        this.getRefreshLayout().hideMore(true);
        initHandler();
        mListView = (PullableSwipeMenuListView) contentView.findViewById(R.id.lv_customer);
        // The adapter receives the same mInfoList instance that formatMap2List refills, and the
        // letter bar later asks it for section positions.
        mAdapter = new CustomerListAdapter(mInfoList, contentView.getContext(), getActivity());
        mListView.setAdapter(mAdapter);
        // Creates the letter buckets before getData sends the first request, so the first reply
        // already has every key to merge into.
        initMapCustomer();
        initSwipeMenu();
        initAddEvent();
        initSearchEvent();
        initLetter();
        getData();

        return contentView;
    }

    /**
     * Gives each letter an empty LinkedHashSet, so customers keep their arrival order within a
     * letter and one equal to a customer already there is not added twice.
     */
    private void initMapCustomer(){
        for (int i =0; i < arrLetter.length; i++){
            mapCustomer.put(arrLetter[i], new LinkedHashSet<CustomerInfo>());
        }
    }

    /**
     * desc:菜单
     */
    private void initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        contentView.getContext().getApplicationContext());
                // set item background
                deleteItem.setBackground(R.color.red);
                // set item width
                deleteItem.setWidth(Common.dip2px(menu.getContext(), 50));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(16);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);

            }
        };
        mListView.setMenuCreator(creator);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The swipe menu holds just the delete item, so index 0 is the delete action.
                switch (index) {
                    case 0:
                        // delete
                        final CustomerInfo infoDel = mInfoList.get(position);
                        // Each delete hands its own customer to case 25 once the server confirms
                        // it, because the rows may change before then.
                        //发送删除请求
                        Data2Server.delCustomer(getHandler(), contentView.getContext(), infoDel.getCustomerId(), new Data2Server.OnRunFinishListener() {
                            @Override
                            public void OnRunFinish(int nReqCode, String strRet) {
                                if (DataConvert.getSucessFlag(strRet)) {
                                    // msg.obj carries the deleted CustomerInfo so dispatchHandler
                                    // can take that object out of both the list and its letter set
                                    // on the handler's thread.
                                    getHandler().obtainMessage(RetStatus.DLE_CUSTOMER_SUCC, infoDel).sendToTarget();
                                } else {
                                    // A failed delete is posted as ERROR, which the switch in
                                    // dispatchHandler here has no case for, so the rows stay
                                    // unchanged.
                                    Common.sendMessage(getHandler(), DataConvert.getErrorJson(strRet), RetStatus.ERROR);
                                }
                            }
                        });
                        break;
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row position indexes mInfoList directly, since the adapter shows that list
                // in order.
                String strID = mInfoList.get(position).getCustomerId();
                Common.startCustomerDetailActivity(parent.getContext(), strID);
            }
        });
    }

    private void initSearchEvent(){
        View layout_search = contentView.findViewById(R.id.layout_search);
        layout_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), SearchActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * disc:初始化添加按钮的事件
     */
    private void initAddEvent() {
        btn_add = contentView.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOptPopWindow == null) {
                    mOptPopWindow = new AddOptionPopupWindow(getActivity(), Fragment_customer.this);
                    // 窗口关闭时恢复背景透明度
                    mOptPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            Common.backgroundAlpha(getActivity(), 1.0f);
                        }
                    });
                }
                Common.backgroundAlpha(getActivity(), 0.6f);
                // 设置好参数之后再show
                mOptPopWindow.showPopupWindow(getRefreshLayout());
            }
        });
    }

    private void initLetter(){
        letterListView = (MyLetterListView) contentView.findViewById(R.id.letterListView);
        // Hidden until changeLetterView finds at least one non-empty letter.
        letterListView.setVisibility(View.INVISIBLE);
        letterListView
                .setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String s) {
                        // Looks up the first row for the touched letter; -1 means no customer sits
                        // under it, so the list keeps its current scroll position.
                        int positon = mAdapter.getPositionForSection(s.charAt(0));
                        if (positon != -1) {
                            mListView.setSelection(positon);
                        }
                    }
                });

    }
    private void getData() {
        // Saves the shop before requesting, then asks for the current page with request code 1,
        // which OnDataFromServerFinish maps to a normal list load.
        strCurrentShopID = AppUserInfo.getInstance().getShopID();
        //请求数据
        DataFromServer.getCustomerList(1, getHandler(), contentView.getContext(), getCurrentPage(), this);
    }

    @Override
    public void OnDataFromServerFinish(int nReqCode, final String strRet) {
        if (DataConvert.getSucessFlag(strRet)) {
            // Code 1 comes from getData and becomes SUCC; any other code, in practice 11 from
            // onActivityResult after adding a customer, becomes ADD_CUSTOMER_SUCC, which merges
            // without clearing.
            if (nReqCode == 1){
                Common.sendMessage(getHandler(), DataConvert.getResultJson(strRet), RetStatus.SUCC);
            } else{
                Common.sendMessage(getHandler(), DataConvert.getResultJson(strRet), RetStatus.ADD_CUSTOMER_SUCC);
            }

        } else {
            //it is error
            Common.sendMessage(getHandler(), DataConvert.getErrorJson(strRet), RetStatus.ERROR);
        }
    }

    /**
     * desc:将map里的数据转到list
     */
    private void formatMap2List(){
        // Rebuilt from scratch each time by walking the map in key order, so the list is grouped
        // by letter, for example every "A" customer before any "B".
        mInfoList.clear();
        for ( String key : mapCustomer.keySet()) {
            mInfoList.addAll(mapCustomer.get(key));
        }
    }
    /**
     * desc:根据数据的变化，动态的设置字母栏的字母
     */
    private void changeLetterView(){
        // Collects only letters that have customers; with customers only under "B" and "#", the
        // bar shows those two letters and is visible, and with none it gets an empty array and is
        // hidden.
        ArrayList<String> strArrList = new ArrayList<String>();
        for ( String key : mapCustomer.keySet()) {
            Set<CustomerInfo> setCur = mapCustomer.get(key);
            if (setCur.size() > 0){
                strArrList.add(key);
            }

        }
        if (strArrList.size() > 0){
            letterListView.setVisibility(View.VISIBLE);
        } else{
            letterListView.setVisibility(View.INVISIBLE);
        }
        letterListView.setArrLetter(strArrList.toArray(new String[strArrList.size()]));
        letterListView.invalidate();
    }

    @Override
    public void dispatchHandler(Message msg) {
        switch (msg.what) {
            case RetStatus.SUCC: {
                //获取客户列表的返回消息
                String strJson = msg.getData().getString("ret");
                // On the first page, both the list and every bucket are cleared so a refresh
                // replaces old data; later pages merge into the existing buckets, where the sets
                // drop repeats.
                if (getCurrentPage() == super.PageStartNo){
                    mInfoList.clear();
                    for ( String key : mapCustomer.keySet()) {
                        mapCustomer.get(key).clear();
                    }
                }
                DataConvert.getCustomerMap(strJson, mapCustomer);
                formatMap2List();
                // An empty result shows the "暂无客户" placeholder; the adapter is notified in both
                // branches so emptied rows disappear.
                if (mInfoList.size() == 0) {
                    //当返回的信息为空的时候
                    mAdapter.notifyDataSetChanged();
                    getRefreshLayout().showNoResult(true, "暂无客户");
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                changeLetterView();
            }
            break;
            case RetStatus.ADD_CUSTOMER_SUCC:{
                //获取客户列表的返回消息
                String strJson = msg.getData().getString("ret");
                // Merges the reloaded first page into the existing buckets without clearing them,
                // so the new customer is added alongside those already loaded, and the placeholder
                // is hidden.
                DataConvert.getCustomerMap(strJson, mapCustomer);
                formatMap2List();
                getRefreshLayout().showNoResult(false, "");
                mAdapter.notifyDataSetChanged();
                changeLetterView();
            }
            break;
            case RetStatus.DLE_CUSTOMER_SUCC: {
                //删除客户
                ToastUtil.showLongToast(contentView.getContext(), "删除成功");
                CustomerInfo delInfo = (CustomerInfo) msg.obj;
                // Removes the customer from the list and from whichever letter set holds it, so
                // the next formatMap2List cannot bring it back.
                mInfoList.remove(delInfo);
                for ( String key : mapCustomer.keySet()) {
                    if (mapCustomer.get(key).contains(delInfo)){
                        mapCustomer.get(key).remove(delInfo);
                    }
                }
                mAdapter.notifyDataSetChanged();
                // Deleting the last customer brings back the empty placeholder.
                if (mInfoList.size() == 0){
                    getRefreshLayout().showNoResult(true, "暂无客户");
                }
                changeLetterView();
            }
            break;
        }

    }

    @Override
    public void onMyRefresh() {
        // Refresh and load more both call getData; which page is fetched depends only on
        // getCurrentPage().
        getData();
    }

    @Override
    public void onMyLoadMore() {
        getData();
    }

    @Override
    public void onAddCustomer() {
        // Request code 10 links this camera request to doSomething1 and doFailSomething1, which
        // PermissionGen calls once onRequestPermissionsResult forwards the result.
        PermissionGen.needPermission(this, 10,
                new String[] {
                        Manifest.permission.CAMERA
                }
        );

    }

    @PermissionSuccess(requestCode = 10)
    public void doSomething1(){
        Intent i = new Intent(contentView.getContext(), CamerScanActivity.class);
        // Request code 0 marks the scan, whose result onActivityResult handles.
        startActivityForResult(i, 0);

    }

    @PermissionFail(requestCode = 10)
    public void doFailSomething1(){
        ToastUtil.showLongToast(contentView.getContext(), "在设置-应用-" + getString(R.string.app_name) + "-权限中开启相机权限，以正常使用App。");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(Fragment_customer.this, requestCode, permissions, grantResults);
    }

    @Override
    public void onSendMsg() {
        Intent i = new Intent(contentView.getContext(), MsgListActivity.class);
        startActivity(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Flow: a successful scan (0) opens CustomerAddActivity with the scanned "ret" value
        // passed as "result" under code 1; a successful add (1) reloads page 1 with request code
        // 11, which ends in ADD_CUSTOMER_SUCC.
        if (requestCode == 0){
            //扫描二维码的回调
            if (resultCode == Activity.RESULT_OK){
                Intent intent = new Intent(contentView.getContext(), CustomerAddActivity.class);
                intent.putExtra("result", data.getStringExtra("ret"));
                startActivityForResult(intent, 1);
            }
        } else if (requestCode == 1){
            //添加客户的回调
            if (resultCode == Activity.RESULT_OK){
                //添加成功后，刷新客户列表
                DataFromServer.getCustomerList(11, getHandler(), contentView.getContext(), 1, this);
            }
        }
    }

    @Override
    public void onUserNeedLogout() {

    }

    @Override
    public void onMySaveInstanceState(Bundle outState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when a user is logged in and the shop differs from the one used for the
        // last request, so coming back to the same shop keeps the loaded list.
        if (AppUserInfo.getInstance().isLogin()) {
            if (!AppUserInfo.getInstance().getShopID().equals(strCurrentShopID)) {
                getData();
            }
        }
    }


    @Override
    public void netErrorReLoad() {

    }
}
