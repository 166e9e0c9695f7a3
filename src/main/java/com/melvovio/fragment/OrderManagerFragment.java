/*
 * Paged order list for the store. requestPage sends the current pageNo with a page size of 10 on a
 * new thread. OrderListHandler, on the main thread, records the total page count from the reply,
 * then replaces the rows when page 1 has any or appends them for later pages. Pull-to-refresh,
 * showing the tab again and tapping the error view all restart from page 1, while reaching the
 * last row asks for the next page until pageCount is reached. pageNo, pageCount and the listTask
 * field are the state these callbacks share.
 */
package com.melvovio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvovio.R;
import com.melvovio.adapter.OrderListAdapter;
import com.melvovio.base.BaseFragment;
import com.melvovio.base.MyApplication;
import com.melvovio.net.request.OrderListTask;
import com.melvovio.util.CommonUtil;
import com.melvovio.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 订单管理页面
 */
public final class OrderManagerFragment extends BaseFragment implements View.OnClickListener {
	private Context context;
	private View rootView;
	private Handler handler;
	private OrderListTask listTask;
	private PullToRefreshListView pullListView;
	private OrderListAdapter adapter;
	// 加载出错、空数据、无订单布局
	private RelativeLayout errorLayout, emptyLayout, noDataLayout;
	// 起始页的值
	private int pageNo = 1;
	// 每一页行数的值
	private String pageSize = "10";
	// 订单总页数
	private int pageCount;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(
				R.layout.fragment_order_management, null);
		context = getActivity();
		handler = new OrderListHandler();
		noDataLayout = (RelativeLayout) rootView.findViewById(R.id.rl_nodata);
		errorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loadData_error);
		emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loadData_empty);
		errorLayout.setOnClickListener(this);
		pullListView = (PullToRefreshListView) rootView.findViewById(R.id.lv_order);
		ListView lv = pullListView.getRefreshableView();
		adapter = new OrderListAdapter(context);
		lv.setAdapter(adapter);
		// 下拉刷新
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo = 1;
				requestPage();
			}
		});
		// 滚动到最后一行加载下一页
		pullListView.setOnLastItemVisibleListener(
				new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public final void onLastItemVisible() {
						// Example: with pageCount 3, pageNo 2 moves to 3 and loads, and at pageNo
						// 3 nothing loads. Before the first reply pageCount is 0, so no extra page
						// is requested.
						if (pageNo < pageCount) {
							pageNo++;
							requestPage();
						} else {
							// Ends the refreshing state when no page is left to load.
							pullListView.onRefreshComplete();
						}
					}
				});
		requestPage();
		return rootView;
	}

	/**
	 * Reloads page 1 each time the tab is shown again.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		CommonUtil.log("-------------------onHiddenChanged--------------------" + hidden);
		if (!hidden) {
			pageNo = 1;
			requestPage();
		}
	}

	private void requestPage() {
		showProgress(getString(R.string.common_toast_net_prompt_submit));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("storeID", MyApplication.getStoreId());
		params.put("type", "1");
		params.put("orderStatus", "");
		// pageStart carries pageNo as a string, and pageOffset carries the fixed page size.
		params.put("pageStart", String.valueOf(pageNo));
		params.put("pageOffset", pageSize);
		listTask = new OrderListTask(context, handler, params);
		new Thread(listTask).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_loadData_error:
				pageNo = 1;
				adapter.clear();
				adapter.notifyDataSetChanged();
				requestPage();
				break;
			default:
				break;
		}
	}

	final class OrderListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			emptyLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);
			switch (msg.what) {
			case 100:
				dismissProgress();
				ArrayList<JSONObject> orderList = listTask.getOrders();
				JSONObject o = listTask.getResult();
				if (o != null) {
					// A missing pageCount reads as "0"; an empty string leaves the previous
					// pageCount in place.
					String totalPages = o.optString("pageCount", "0");
					CommonUtil.log("订单列表总共页数：totalPages：" + totalPages);
					if (!TextUtils.isEmpty(totalPages)) {
						pageCount = Integer.parseInt(totalPages);
					}
				}
				// Only the first page decides between the list and the no-orders view; an empty
				// later page changes neither.
				if (pageNo == 1) {
					if (!CommonUtil.isEmptyList(orderList)) {
						pullListView.setVisibility(View.VISIBLE);
						noDataLayout.setVisibility(View.GONE);
					} else {
						pullListView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					}
				}
				if (!CommonUtil.isEmptyList(orderList)) {
					// Page 1 replaces the rows and later pages append, so scrolling builds one
					// growing list.
					if (pageNo == 1) {
						adapter.clear();
					}
					adapter.addItems(orderList);
					adapter.notifyDataSetChanged();
				}
				break;
			case 101:
				// Only a failed first page shows the error view, so rows from earlier pages stay
				// visible.
				if (pageNo == 1) {
					errorLayout.setVisibility(View.VISIBLE);
				}
				// Rolling back a failed later page lets the next last-row event ask for that page
				// again. Example: a failed page 3 sets pageNo to 2, and the next scroll requests 3
				// once more.
				if (pageNo > 1) {
					pageNo = pageNo - 1;
				}
				dismissProgress();
				DialogUtils.showToastMsg(context, context.getString(R.string.common_toast_net_down_data_fail), Toast.LENGTH_SHORT);
				break;
			case -99999:
				if (pageNo == 1) {
					errorLayout.setVisibility(View.VISIBLE);
				}
				if (pageNo > 1) {
					pageNo = pageNo - 1;
				}
				dismissProgress();
				break;
			default:
				break;
			}
			// Runs for every message code, so the pull-to-refresh indicator stops after each
			// reply.
			pullListView.onRefreshComplete();
		}
	}
}
