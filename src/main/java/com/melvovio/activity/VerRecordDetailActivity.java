/*
 * Shows the verification records of one day, read from a JSON string in the "verifyObj" extra, and
 * loads them ten per page with a VerifyRecordListTask run on a background thread. pageNumber is
 * shared by pull-to-refresh (reset to 1), scrolling to the last row (advances while below
 * totalPages) and ResultHandler. ResultHandler clears the list for page 1, appends later pages and
 * steps pageNumber back after a failed later page. onNewIntent rereads the extra and reloads from
 * page 1.
 */
package com.melvovio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvovio.R;
import com.melvovio.adapter.VerifyRecordDetailAdapter;
import com.melvovio.base.BaseActivity;
import com.melvovio.base.MyApplication;
import com.melvovio.net.request.VerifyRecordListTask;
import com.melvovio.util.CommonUtil;
import com.melvovio.util.DialogUtils;
import com.melvovio.util.NumFormatUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VerRecordDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView timeView;
    private TextView searchInfoView;
	
	private PullToRefreshListView listView;
    private VerifyRecordDetailAdapter adapter;
    private VerifyRecordListTask listRequest;
    private Handler handler;
    
    private RelativeLayout errorLayout;
    private RelativeLayout emptyLayout;
    
    private JSONObject verifyObj;
    
    private String totalCount = "";
    private String totalPrice = "";
    private String verifyTime = "";
    
    /**
     * One-based page sent as pageStart; after a failed later page ResultHandler steps it back to
     * the last page that loaded.
     */
    int pageNumber = 1;// 当前页码
    /**
     * Sent as pageOffset.
     */
    private String pageSize = "10"; //每页记录数
    /**
     * Zero until the first successful response sets it from pageCount, so before that loadNextPage
     * never advances.
     */
    private int totalPages; //一共分页数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.addActivity(this);
		setContentView(R.layout.activity_verrec_detail);
		
		timeView = (TextView) findViewById(R.id.tv_time);
		searchInfoView = (TextView) findViewById(R.id.tv_search_info);
		
		listView = (PullToRefreshListView) findViewById(R.id.lv_verrec);
	    ListView lv = listView.getRefreshableView();
	    adapter = new VerifyRecordDetailAdapter(this);
	    lv.setAdapter(adapter);
	    
	    errorLayout = (RelativeLayout) findViewById(R.id.rl_loadData_error);
	    emptyLayout = (RelativeLayout) findViewById(R.id.rl_loadData_empty);
	    
	    handler = new ResultHandler();
		bindListener();
		
		errorLayout.setOnClickListener(this);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reset before loading so the handler clears the adapter instead of appending.
				pageNumber = 1;
				loadPage();
			}
		});
		
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadNextPage();
			}
		});
		
		//解析数据
		readIntentData();
		
		//加载数据
		loadPage();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		CommonUtil.logE("--------------------------------------------onNewIntent-----------------------------");
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, which readIntentData reads next.
		setIntent(intent);
		
		//解析数据
		readIntentData();
		
		// The new date starts at page 1, so its rows replace the old ones.
		pageNumber = 1;
		loadPage();
	}

	/**
	 * 解析数据
	 */
	private void readIntentData() {
		// With no extras or an empty verifyObj, the previous verifyTime and header stay; a JSON
		// parse error is only printed.
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			String verifyObjStr = extras.getString("verifyObj");
			if (TextUtils.isEmpty(verifyObjStr)) {
				return;
			}
			try {
				//解析全部数据
				verifyObj = new JSONObject(verifyObjStr);
				verifyTime = verifyObj.optString("verifyTime", ""); //验证时间
				totalCount = verifyObj.optString("orderCount", "0");	//共验证消费码数
				totalPrice = verifyObj.optString("allPrice", "0"); //共验证消费码价格（分）
				
				timeView.setText(verifyTime);
				searchInfoView.setText("共验证" + totalCount + "张消费码  共计：￥" + NumFormatUtil.centFormatYuanToString(totalPrice));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 功能描述：加载下一页
	 */
	public void loadNextPage() {
		// With totalPages 3, successive last-row events move pageNumber from 1 to 2 to 3; at 3
		// nothing is requested and only the refresh indicator is stopped.
		if (pageNumber < totalPages) {
			pageNumber++;
			loadPage();
		} else {
			listView.onRefreshComplete();
		}
	}
	
	/**
	 * 加载本页数据
	 */
	void loadPage() {
		showCustomCircleProgressDialog(null, getString(R.string.common_toast_net_prompt_submit));
		
		HashMap<String, String> asynPostParams = new HashMap<String, String>();
		asynPostParams.put("ID", MyApplication.getUserId());
		asynPostParams.put("statWay", "0");
		// The day read from the intent, or "" if readIntentData found nothing.
		asynPostParams.put("verifyTime", verifyTime);
		asynPostParams.put("pageStart", String.valueOf(pageNumber));
		asynPostParams.put("pageOffset", pageSize);
		listRequest = new VerifyRecordListTask(this, handler, asynPostParams);
		new Thread(listRequest).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_loadData_error:
			// The error view is only made visible after a failed first page, so this normally
			// retries page 1.
			loadPage();
			break;

		default:
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	final class ResultHandler extends Handler {
		public final void handleMessage(Message msg) {
	    	errorLayout.setVisibility(View.GONE);
	    	emptyLayout.setVisibility(View.GONE);
	    	
			JSONObject obj = null;
			switch (msg.what) {
			case -99999: //获取数据失败
	    		// A failed first page shows the error view; a failed later page steps pageNumber
	    		// back, e.g. from 3 to 2, so the next scroll asks for page 3 again.
	    		if (pageNumber == 1) {
					errorLayout.setVisibility(View.VISIBLE);
				} else {
					errorLayout.setVisibility(View.GONE);
				}
				if (pageNumber > 1) {
					pageNumber--;
				}
				closeCustomCircleProgressDialog();
				break;
				
			case 100: //获取数据成功
				closeCustomCircleProgressDialog();
				
				//获取总页数
				obj = listRequest.getResult();
				CommonUtil.log("getVerifyCodeList:obj:" + obj);
				if (obj != null) {
					String pageCount = obj.optString("pageCount", "0");//验证码列表总共页数
					CommonUtil.log("验证详情 验证码列表总共页数：totalPages：" + pageCount);
					// A missing pageCount defaults to "0", which sets totalPages to 0 and stops
					// further pages.
					if (!TextUtils.isEmpty(pageCount)) {
						totalPages = Integer.parseInt(pageCount);
					}
				}
				
				//取数据的地方！
				ArrayList<JSONObject> arrayList = listRequest.getVerifyRecords();
				
				// Page 1 replaces the list; higher pages append to it.
				if (pageNumber == 1) {
					adapter.clear();
				}
				adapter.addItems(arrayList);
				break;
				
			case 101: //加载数据失败
				if (pageNumber == 1) {
					errorLayout.setVisibility(View.VISIBLE);
				} else {
					errorLayout.setVisibility(View.GONE);
				}
				if (pageNumber > 1) {
					pageNumber--;
				}
				closeCustomCircleProgressDialog();
				DialogUtils.showToastMsg(VerRecordDetailActivity.this, getString(R.string.common_toast_net_down_data_fail), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
			// Runs after every message, so the pull-to-refresh indicator stops on success and
			// failure alike.
			listView.onRefreshComplete();
		}
	}

}
