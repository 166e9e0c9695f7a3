/*
 * Backs a ListView of service orders held as JSONObject rows. addItems appends a batch and also
 * records each batch row's status string in statusMap. getView reuses or inflates a row and fills
 * it from the row's JSON: service icon, status label, times, worker, price, customer phone and
 * verification code. Tapping a row's button area opens a call dialog for that row's phone number.
 * lastStatus is overwritten on each bind with the status code of the row just shown.
 */
package com.melvovio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.R;
import com.melvovio.util.CallUtil;
import com.melvovio.util.CommonUtil;
import com.melvovio.util.ImageLoader_DisplayImageOptions;
import com.melvovio.util.NumFormatUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * order list adapter[订单列表适配器]
 *
 */
public final class OrderListAdapter extends BaseAdapter {

    /** 上下文 */
    private Context context; 
    /** 布局填充 */
    private LayoutInflater inflater;
    /** 数据项 */
    private ArrayList<JSONObject> items;
    /**
     * Maps an index within the most recent non-empty batch to that row's "status" string. It is
     * rebuilt on every such batch, so a second batch of three again uses keys 0 to 2 rather than
     * list positions.
     */
    private HashMap<Integer, String> statusMap;
    /**
     * Holds the numeric status of the last row bound in getView. It stays 0 until a row with
     * status 2, 5, 6 or -3 is bound.
     */
    private int lastStatus = 0;
    
    public OrderListAdapter(Context context) {
	this.context = context;
	inflater = LayoutInflater.from(this.context);
	items = new ArrayList<JSONObject>();
    }

    /**
     * add data[添加数据]
     */
    public final void addItems(ArrayList<JSONObject> arrayList) {
	if (CommonUtil.isEmptyList(arrayList)) {
	} else {
	    for (int i = 0; i < arrayList.size(); i++) {
		JSONObject order = arrayList.get(i);
		items.add(order);
	    }
	    // Only non-empty batches replace the map, so an empty batch leaves the previous map, or
	    // null, in place.
	    statusMap = new HashMap<Integer, String>();
	    for(int x=0; x < arrayList.size(); x++){
		JSONObject item =  arrayList.get(x);
		// optString without a fallback returns "" for a missing status key.
		statusMap.put(x, item.optString("status"));
	    }
	}
	// String concatenation prints "null" when no non-empty batch has arrived yet.
	CommonUtil.log("add-----------OrderList---------map"+statusMap);
    }

    /**
     * clear data[清空数据]
     */
    public final void clear() {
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
	OrderViewHolder holder;
	// The row's child views are looked up once and cached in the tag, so recycled rows skip
	// findViewById.
	if (convertView == null) {
	    convertView = inflater.inflate(R.layout.fragment_order_list_view_item, null);
	    holder = new OrderViewHolder();
	    holder.verifyCodeLayout  = (LinearLayout)convertView.findViewById(R.id.ll_xiaofeima);
	    holder.buttonLayout  = (LinearLayout)convertView.findViewById(R.id.ll_btn);
	    holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
	    holder.callButton = (ImageView) convertView.findViewById(R.id.iv_call);
	    holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
	    holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
	    holder.startTimeView = (TextView) convertView.findViewById(R.id.tv_startTime);
	    holder.endTimeView = (TextView) convertView.findViewById(R.id.tv_endTime);
	    holder.serviceNameView = (TextView) convertView.findViewById(R.id.tv_serviceName);
	    holder.mobileView = (TextView) convertView.findViewById(R.id.tv_mobile);
	    holder.verifyCodeView = (TextView) convertView.findViewById(R.id.tv_xiaofeima);
	    holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
	    holder.techNameView = (TextView) convertView.findViewById(R.id.tv_techName);
	    convertView.setTag(holder);
	} else {
	    holder = (OrderViewHolder) convertView.getTag();
	}
	if (CommonUtil.isEmptyList(items)) {
	} else {
	    JSONObject order = items.get(position);

	    String ID = order.optString("ID", "");
	    String serviceID = order.optString("serviceID", "");
	    String serviceName = order.optString("serviceName", "");
	    String serviceStartTime = order.optString("serviceStartTime", "");
	    String serviceEndTime = order.optString("serviceEndTime", "");
	    String cancelTime = order.optString("cancelTime", "");
	    String payment = order.optString("payment", "");
	    String status = order.optString("status", "");
	    String storeID = order.optString("storeID", "");
	    String storeName = order.optString("storeName", "");
	    String storeAddress = order.optString("storeAddress", "");
	    String storeTel = order.optString("storeTel", "");

	    String workerID = order.optString("workerID", "");
	    String workerName = order.optString("workerName", "无");
	    String workerIcon = order.optString("workerIcon", "");
	    String serviceIcon = order.optString("serviceIcon", "");
	    String type = order.optString("type", "");
	    String verifyCode = order.optString("verifyCode", "");

	    String clientArea = order.optString("clientArea", "");
	    String clientAddress = order.optString("clientAddress", "");
	    String serviceType = order.optString("serviceType", "");
	    String isExtended = order.optString("isExtended", "");
	    String isExtensible = order.optString("isExtensible", "");
	    String orderTime = order.optString("orderTime", "");
	    
	    String dobackTime = order.optString("dobackTime", "");
	    String storeIcon = order.optString("storeIcon", "");

	    // The mobile value is final because the anonymous click listener below captures it.
	    final String mobile = order.optString("mobile", "");
	    // The image loader ties the request to this ImageView, and the small default image stands
	    // in while it loads or when serviceIcon is empty.
	    ImageLoader.getInstance().displayImage(serviceIcon, holder.icon, ImageLoader_DisplayImageOptions.getInstance().setDefaultImageSmallImg());
	   
	    // Status "2" hides the verification code and labels the time as the order time.
	    if("2".equals(status)){
		lastStatus = 2;
		holder.statusView.setText("待服务");
		holder.verifyCodeView.setVisibility(View.GONE);
		holder.timeView.setText("下单时间："+orderTime);
	    } else if("5".equals(status)){
		lastStatus = 5;
		holder.statusView.setText("已完成");
		holder.verifyCodeView.setVisibility(View.VISIBLE);
		holder.timeView.setText("下单时间："+orderTime);
	    } else if("6".equals(status)){//已完成
		lastStatus = 6;
		holder.statusView.setText("已完成");
		holder.verifyCodeView.setVisibility(View.VISIBLE);
		holder.timeView.setText("下单时间："+orderTime);
	    } else if("-3".equals(status)){//已取消
		lastStatus = -3;
		holder.statusView.setText("已取消");
		holder.verifyCodeView.setVisibility(View.GONE);
		holder.timeView.setText("取消时间："+dobackTime);
	    }
	    
	    holder.serviceNameView.setText(serviceName);
	    
	    // The payment string is formatted by NumFormatUtil.centFormatYuanToString and then
	    // prefixed with the yuan sign.
	    String priceStr = NumFormatUtil.centFormatYuanToString(payment);
	    holder.priceView.setText("￥" + priceStr);
	    
	    holder.startTimeView.setText("预约时间："+serviceStartTime);
	    
	    // Deleting the first 11 characters keeps only the clock part of a "yyyy-MM-dd HH:mm"
	    // value, leaving "HH:mm" to follow the start time. StringBuffer.delete clamps the end to
	    // the length, so a shorter string becomes empty instead of throwing.
	    StringBuffer sb = new StringBuffer(serviceEndTime);
	    sb.delete(0, 11);
	    holder.endTimeView.setText(" - " + sb);
	    
	    // workerName falls back to "无" when the key is missing, so the name is hidden only when
	    // the key is present with an empty value.
	    if(workerName.isEmpty()){
		holder.techNameView.setVisibility(View.INVISIBLE);
	    } else {
		holder.techNameView.setText("预约技师："+workerName);
		holder.techNameView.setVisibility(View.VISIBLE);
	    }
	    
	    holder.mobileView.setText("客户手机："+mobile);
	    holder.verifyCodeView.setText("消  费  码："+verifyCode);

	    // The click target is the whole button layout, and it dials the mobile captured for this
	    // bind.
	    holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    CallUtil.showCallDialog(context, mobile);
		}
	    });
	}
	return convertView;
    }
    
    /**
     * list view item's layout [ListView item布局]
     *
     */
    final class OrderViewHolder {
	LinearLayout verifyCodeLayout;
	LinearLayout buttonLayout;
	ImageView icon;
	ImageView callButton;
	TextView statusView;
	TextView timeView;
	TextView serviceNameView;
	TextView mobileView;
	TextView priceView;
	TextView verifyCodeView;
	TextView startTimeView;
	TextView endTimeView;
	TextView techNameView;
    }
    
}
