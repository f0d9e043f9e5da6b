/*
 * Reuses the customer list's row binding for search results and hides the first-letter header on
 * every row.
 */
package com.galrotix.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galrotix.bean.CustomerInfo;
import com.galrotix.customer.CustomerListAdapter;
import com.galrotix.doctor.R;

import java.util.List;

/**
 * 客户搜索结果: the customer list's rows in list order, without letter headers.
 */
public class CustomerResultListAdapter extends CustomerListAdapter {

    public CustomerResultListAdapter(List<CustomerInfo> list, Context context) {
        super(list, context, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView binds the row first, and the header is hidden after it on every call, so
        // this overrides whatever visibility the base chose.
        View view = super.getView(position, convertView, parent);
        // 搜索结果不分组，不显示字母标题
        view.findViewById(R.id.tv_first_char).setVisibility(View.GONE);
        return view;
    }
}
