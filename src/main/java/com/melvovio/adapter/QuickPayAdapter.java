/*
 * Backs a ListView of quick-pay orders held as JSONObject rows. Each row shows the payer's mobile,
 * the order time and the formatted payment. addItems appends a batch and refreshes, clear empties
 * the rows, and getView binds rows through a cached QuickPayViewHolder. Each bound row gets a
 * QuickPayClickListener that opens QuickPayDetailActivity with that row's ID.
 */
package com.melvovio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvovio.R;
import com.melvovio.activity.QuickPayDetailActivity;
import com.melvovio.util.CommonUtil;
import com.melvovio.util.NumFormatUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * quick pay adapter[快速买单适配器]
 * 
 */
public final class QuickPayAdapter extends BaseAdapter {

    /** 上下文 */
    private Context context;
    /** 布局填充 */
    private LayoutInflater inflater;
    /** 数据项 */
    private ArrayList<JSONObject> items;

    public QuickPayAdapter(Context context) {
	this.context = context;
	inflater = LayoutInflater.from(this.context);
	items = new ArrayList<JSONObject>();
    }

    /**
     * add data[添加数据]
     */
    public final void addItems(ArrayList<JSONObject> arrayList) {
	// Empty batches add nothing, yet notifyDataSetChanged still runs so the list redraws.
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
	// The rows are removed without a redraw, and the next addItems call triggers one.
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
	return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
	QuickPayViewHolder holder;
	// The row's three text views are found once and stored in the tag, and recycled rows read them
	// back from it.
	if (convertView == null) {
	    convertView = inflater.inflate(R.layout.activity_quickpay_lv_item, null);
	    holder = new QuickPayViewHolder();
	    holder.nameView = (TextView) convertView.findViewById(R.id.tv_quickName);
	    holder.timeView = (TextView) convertView.findViewById(R.id.tv_quickTime);
	    holder.priceView = (TextView) convertView.findViewById(R.id.tv_quickPrice);
	    convertView.setTag(holder);
	} else {
	    holder = (QuickPayViewHolder) convertView.getTag();
	}
	if (CommonUtil.isEmptyList(items)) {
	} else {
	    JSONObject order = items.get(position);

	    String mobile = order.optString("mobile", "");
	    String orderTime = order.optString("orderTime", "");
	    String payment = order.optString("payment", "");

	    holder.nameView.setText(mobile);
	    holder.timeView.setText(orderTime);
	    // The payment is formatted by NumFormatUtil.centFormatYuanToString before the yuan sign is
	    // added. A missing payment reaches the formatter as "".
	    String priceStr = NumFormatUtil.centFormatYuanToString(payment);
	    holder.priceView.setText("￥" + priceStr);

	    // The listener is replaced on each bind so a recycled row opens the order it now shows.
	    convertView.setOnClickListener(new QuickPayClickListener(position));
	}
	return convertView;
    }

    /**
     * ListView子项监听器
     * 
     */
    final class QuickPayClickListener implements View.OnClickListener {
	private int pos;

	public QuickPayClickListener(int position) {
	    pos = position;
	}

	@Override
	public final void onClick(View v) {
	    Intent intent = new Intent();
	    JSONObject order = items.get(pos);
	    if (order != null) {
		// A missing ID is passed on as "", and the detail screen receives it under "orderID".
		String orderID = order.optString("ID", "");
		intent.setClass(context, QuickPayDetailActivity.class);
		intent.putExtra("orderID", orderID);
		// "from_order_quick_list" tags the source, while MessageAdapter sends "from_messageList"
		// to the same activity.
		intent.putExtra("order_from", "from_order_quick_list");
		context.startActivity(intent);
	    }
	}

    }

    static final class QuickPayViewHolder {
	TextView nameView;
	TextView timeView;
	TextView priceView;
    }

}
