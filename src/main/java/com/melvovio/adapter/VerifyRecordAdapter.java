/*
 * Backs a ListView of verification summaries held as JSONObject rows, each showing a verify time,
 * an order count and a total price. addItems appends rows and refreshes, and clear drops them
 * without a refresh. getView binds rows through a cached VerifyRecordViewHolder and attaches a
 * VerifyRecordClickListener. On a tap, the listener passes the whole row as a JSON string to
 * VerRecordDetailActivity.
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
import com.melvovio.activity.VerRecordDetailActivity;
import com.melvovio.util.CommonUtil;
import com.melvovio.util.NumFormatUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * verify record list adapter[验证列表适配器]
 *
 */
public final class VerifyRecordAdapter extends BaseAdapter {

    /** 上下文 */
    private Context context; 
    /** 布局填充 */
    private LayoutInflater inflater;
    /** 数据项 */
    private ArrayList<JSONObject> items;
    
    public VerifyRecordAdapter(Context context) {
	this.context = context;
	inflater = LayoutInflater.from(this.context);
	items = new ArrayList<JSONObject>();
    }

    /**
     * add data[添加数据]
     */
    public final void addItems(ArrayList<JSONObject> arrayList) {
	// Empty batches are skipped, but the list is still told to redraw.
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
	// No redraw happens here, and the next addItems call triggers it.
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
	VerifyRecordViewHolder holder;
	// Views are looked up only for newly inflated rows and then cached in the tag for reuse.
	if (convertView == null) {
	    convertView = inflater.inflate(R.layout.activity_verrec_lv_item, null);
	    holder = new VerifyRecordViewHolder();
	    holder.timeView = (TextView) convertView.findViewById(R.id.tv_verrec_time);
	    holder.allPriceView = (TextView) convertView.findViewById(R.id.tv_allPrice);
	    holder.orderCountView = (TextView) convertView.findViewById(R.id.tv_orderCount);
	    convertView.setTag(holder);
	} else {
	    holder = (VerifyRecordViewHolder) convertView.getTag();
	}
	if (CommonUtil.isEmptyList(items)) {
	} else {
	    JSONObject order = items.get(position);

	    String verifyTime = order.optString("verifyTime", "");
	    // Missing counts and totals default to "0", so a bare record shows an order count of 0 and
	    // a total formatted from "0".
	    String orderCount = order.optString("orderCount", "0");
	    String allPrice = order.optString("allPrice", "0");
	    
	    holder.timeView.setText(verifyTime);
	    // The total passes through NumFormatUtil.centFormatYuanToString, and the yuan sign is
	    // added before it.
	    holder.allPriceView.setText("￥"+NumFormatUtil.centFormatYuanToString(allPrice));
	    holder.orderCountView.setText(orderCount);
	    
	    // The listener is rebuilt per bind so the tapped position matches the data now shown in a
	    // recycled row.
	    convertView.setOnClickListener(new VerifyRecordClickListener(position));
	}
	return convertView;
    }

    /**
     * list view item's layout [ListView item布局]
     *
     */
    static final class VerifyRecordViewHolder {
	TextView timeView;
	TextView orderCountView;
	TextView allPriceView;
    }

    /**
     * ListView子项监听器
     * 
     */
    final class VerifyRecordClickListener implements View.OnClickListener {
	
	/**
	 * This is the row index captured at bind time, and the row is read from items again on tap.
	 */
	private int pos;
	
	public VerifyRecordClickListener(int position) {
	    pos = position;
	}
	
        @Override
        public final void onClick(View v) {
            JSONObject verObj = items.get(pos);
            if (verObj != null) {
        	Intent intent = new Intent();
        	intent.setClass(context, VerRecordDetailActivity.class);
        	// The whole record travels as its JSON text under "verifyObj" rather than as an ID, so
        	// the detail screen gets every field without another lookup.
        	intent.putExtra("verifyObj", verObj.toString());
        	context.startActivity(intent);
            }
        }

    }
}
