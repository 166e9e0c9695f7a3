/*
 * Backs a ListView of individual verified orders, each showing a verification code, a verify time,
 * a service name and a formatted payment. addItems appends JSONObject rows and refreshes, and
 * clear removes rows without a refresh. getView inflates or reuses a row and binds it through a
 * cached VerifyRecordDetailViewHolder. Rows have no click handling.
 */
package com.melvovio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvovio.R;
import com.melvovio.util.CommonUtil;
import com.melvovio.util.NumFormatUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * verify record list adapter[验证列表适配器]
 *
 */
public final class VerifyRecordDetailAdapter extends BaseAdapter {

    /** 上下文 */
    private Context context; 
    /** 布局填充 */
    private LayoutInflater inflater;
    /** 数据项 */
    private ArrayList<JSONObject> items;
    
    /**
     * Rows start empty, and the inflater is built once from the context for reuse in every getView
     * call.
     */
    public VerifyRecordDetailAdapter(Context context) {
	this.context = context;
	inflater = LayoutInflater.from(this.context);
	items = new ArrayList<JSONObject>();
    }

    /**
     * add data[添加数据]
     */
    public final void addItems(ArrayList<JSONObject> arrayList) {
	// A batch that CommonUtil.isEmptyList reports empty adds nothing, yet the redraw below still
	// runs.
	if (CommonUtil.isEmptyList(arrayList)) {
	} else {
	    for (int i = 0; i < arrayList.size(); i++) {
		JSONObject order = arrayList.get(i);
		items.add(order);
	    }
	}
	notifyDataSetChanged();
    }

    /**
     * clear data[清空数据]
     */
    public final void clear() {
	// The list redraws only on the next addItems call, because this method does not notify.
	items.clear();
    }

    @Override
    public final int getCount() {
	return items.size();
    }

    @Override
    public final Object getItem(int position) {
	return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
	// Ids are plain positions, so they change whenever rows are cleared or appended.
	return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
	VerifyRecordDetailViewHolder holder;
	// Child views are resolved once per inflated row and kept in the tag, so recycled rows skip
	// the lookups.
	if (convertView == null) {
	    convertView = inflater.inflate(R.layout.activity_verrec_detail_lv_item, null);
	    holder = new VerifyRecordDetailViewHolder();
	    holder.verifyCodeView = (TextView) convertView.findViewById(R.id.tv_verifyCode);
	    holder.verifyTimeView = (TextView) convertView.findViewById(R.id.tv_verifyTime);
	    holder.paymentView = (TextView) convertView.findViewById(R.id.tv_payment);
	    holder.serviceNameView = (TextView) convertView.findViewById(R.id.tv_serviceName);
	    convertView.setTag(holder);
	} else {
	    holder = (VerifyRecordDetailViewHolder) convertView.getTag();
	}
	if (CommonUtil.isEmptyList(items)) {
	} else {
	    JSONObject order = items.get(position);

	    String verifyCode = order.optString("verifyCode", "");
	    String verifyTime = order.optString("verifyTime", "");
	    String serviceName = order.optString("serviceName", "");
	    // A missing payment defaults to "0", so the row still shows a formatted amount.
	    String payment = order.optString("payment", "0");
	    
	    
	    holder.verifyCodeView.setText(verifyCode);
	    holder.verifyTimeView.setText(verifyTime);
	    holder.serviceNameView.setText(serviceName);
	    // The payment is formatted by NumFormatUtil.centFormatYuanToString before the yuan sign is
	    // added.
	    holder.paymentView.setText("￥"+NumFormatUtil.centFormatYuanToString(payment));
	}
	return convertView;
    }

    /**
     * list view item's layout [ListView item布局]
     *
     */
    static final class VerifyRecordDetailViewHolder {
	TextView verifyCodeView;
	TextView verifyTimeView;
	TextView paymentView;
	TextView serviceNameView;
    }
}
