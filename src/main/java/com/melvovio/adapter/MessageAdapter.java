/*
 * Backs a ListView of notification messages held as JSONObject rows, and opens a detail screen
 * when a row is tapped. Callers append rows with addItems, which also refreshes the list, and
 * empty the list with clear. getView inflates or reuses a row, caches its child views in a
 * MessageViewHolder, and fills them from the row's JSON. Each bound row gets a
 * MessageClickListener holding its position. On a tap, the listener reads the row's contentType to
 * pick between the order-detail and quick-pay-detail activities.
 */
package com.melvovio.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.R;
import com.melvovio.activity.OrderDetailActivity;
import com.melvovio.activity.QuickPayDetailActivity;
import com.melvovio.custom_widget.ImageViewCircle;
import com.melvovio.util.CommonUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * message list adapter[消息列表适配器]
 *
 */
public final class MessageAdapter extends BaseAdapter {

    /** 上下文 */
    private Context context; 
    /** 布局填充 */
    private LayoutInflater inflater;
    /** 数据项 */
    private ArrayList<JSONObject> items;
    
    /**
     * Rows start empty, and the inflater is built once from the given context so every getView
     * call can reuse it.
     */
    public MessageAdapter(Context context) {
	this.context = context;
	inflater = LayoutInflater.from(this.context);
	items = new ArrayList<JSONObject>();
    }

    /**
     * add data[添加数据]
     */
    public final void addItems(ArrayList<JSONObject> arrayList) {
	// A batch that CommonUtil.isEmptyList reports as empty adds nothing, but notifyDataSetChanged
	// still runs, so the list redraws either way.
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
	// Only drops the rows and does not call notifyDataSetChanged, so the list redraws on the next
	// addItems call, which always notifies.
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
	// The id is just the position, so it stays valid only until rows are added or cleared.
	return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
	MessageViewHolder holder;
	// A new row view is inflated only when the ListView has none to recycle, and its child views
	// are looked up once and kept in the tag. Recycled views take the holder back from the tag.
	if (convertView == null) {
	    convertView = inflater.inflate(R.layout.fragment_message_lv_item, null);
	    holder = new MessageViewHolder();
	    holder.unReadIcon = (ImageView) convertView.findViewById(R.id.iv_unRead);
	    holder.icon = (ImageViewCircle) convertView.findViewById(R.id.iv_message_icon);
	    holder.nameView = (TextView) convertView.findViewById(R.id.tv_message_name);
	    holder.timeView = (TextView) convertView.findViewById(R.id.tv_message_time);
	    holder.introView = (TextView) convertView.findViewById(R.id.tv_message_intro);
	    convertView.setTag(holder);
	} else {
	    holder = (MessageViewHolder) convertView.getTag();
	}
	if (CommonUtil.isEmptyList(items)) {
	} else {
	    JSONObject order = items.get(position);

	    String sendTime = order.optString("sendTime", "");
	    String alert = order.optString("alert", "");
	    // A missing isRead defaults to "1", so a message that lacks the flag shows as read.
	    String isRead = order.optString("isRead", "1");
	    String contentType = order.optString("contentType", "");
	    String orderID = order.optString("contentId", "");
	    
	    // Only the exact string "0" shows the unread marker. INVISIBLE rather than GONE keeps the
	    // row's layout the same width either way.
	    if ("0".equals(isRead)) {
		holder.unReadIcon.setVisibility(View.VISIBLE);
	    } else {
		holder.unReadIcon.setVisibility(View.INVISIBLE);
	    }
	    holder.nameView.setText("消息助手");
	    holder.timeView.setText(sendTime);
	    holder.introView.setText(alert);
	    
	    // A fresh listener is attached on every bind because a recycled view may have shown
	    // another position before.
	    convertView.setOnClickListener(new MessageClickListener(position));
	}
	return convertView;
    }

    /**
     * ListView Item listener [listview item监听器]
     *
     */
    final class MessageClickListener implements View.OnClickListener {
	/**
	 * This is the row index at bind time, and onClick looks the row up in items again when tapped.
	 */
	private int position;
	public MessageClickListener(int position) {
	    this.position = position;
	}
	@Override
	public final void onClick(View v) {
	    Intent intent = new Intent();
	    JSONObject order = items.get(position);
	    if (order != null) {
		String contentType = order.optString("contentType", "");
		String orderID = order.optString("contentId", "");
		String messageID = order.optString("ID", "");
		// Both contentType and contentId must be non-empty before any screen opens. A contentType
		// that is not an integer after trim() makes Integer.parseInt throw NumberFormatException.
		if(!TextUtils.isEmpty(contentType) && !TextUtils.isEmpty(orderID)){
		    // Only the values 4 and 5 start an activity, and any other number leaves the tap with
		    // no effect. In both cases the "orderID" extra carries the row's "ID" field, and
		    // "order_from" marks the message list as the source.
		    switch(Integer.parseInt(contentType.trim())){
		    case 4:
			intent.setClass(context, OrderDetailActivity.class);
			intent.putExtra("orderID", messageID);
			intent.putExtra("order_from", "from_messageList");
			context.startActivity(intent);
			break;
		    case 5:
			intent.setClass(context, QuickPayDetailActivity.class);
			intent.putExtra("orderID", messageID);
			intent.putExtra("order_from", "from_messageList");
			context.startActivity(intent);
			break;
		    }
		}
	    }
	}

    }

    /**
     * list view item's layout [ListView item布局]
     *
     */
    static final class MessageViewHolder {
	ImageView unReadIcon;
	ImageViewCircle icon;
	TextView nameView;
	TextView timeView;
	TextView introView;
    }
}
