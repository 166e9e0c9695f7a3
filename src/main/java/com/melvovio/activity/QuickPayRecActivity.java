/*
 * Lists quick-pay orders page by page in a pull-to-refresh list. requestPage sends the store ID,
 * status, type and current pageNo to OrderListTask on a new thread. ListHandler takes the reply,
 * stores the page count and either replaces the adapter rows on page 1 or appends them. Pulling
 * down or tapping the error layout resets pageNo to 1, while reaching the last row moves on only
 * while pageNo is below the reported page count. On failure the page number is stepped back so the
 * same page is asked for again.
 */
package com.melvovio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvovio.R;
import com.melvovio.adapter.QuickPayAdapter;
import com.melvovio.base.BaseActivity;
import com.melvovio.base.MyApplication;
import com.melvovio.net.request.OrderListTask;
import com.melvovio.util.CommonUtil;
import com.melvovio.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 快捷支付订单列表
 **/
public class QuickPayRecActivity extends BaseActivity implements
        View.OnClickListener {

    private Context context;
    /**
     * Built on the main thread in onCreate, so ListHandler can update views directly.
     */
    private Handler handler;

    // 请求数据任务
    private OrderListTask listTask;

    // 填充订单列表
    private PullToRefreshListView pullListView;
    /**
     * Holds every row shown so far; a page 1 reply with rows clears it and later pages append.
     */
    private QuickPayAdapter adapter;
    // 加载出错、空数据、无数据布局
    private RelativeLayout errorLayout, emptyLayout, noDataLayout;
    // 订单状态
    private String orderStatus = "4";
    // 起始页的值
    private int pageNo = 1;
    // 每一页行数的值
    private String pageSize = "10";
    // 订单总页数
    private int pageCount;

    /**
     * Rows from the latest reply only, not the whole list.
     */
    private ArrayList<JSONObject> orderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        MyApplication.addActivity(this);
        setContentView(R.layout.activity_quickpay_order);
        handler = new ListHandler();
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata);
        errorLayout = (RelativeLayout) findViewById(R.id.rl_loadData_error);
        errorLayout.setOnClickListener(this);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_loadData_empty);
        pullListView = (PullToRefreshListView) findViewById(R.id.lv_quickPay);
        // 设置列表适配器
        ListView lv = pullListView.getRefreshableView();
        adapter = new QuickPayAdapter(context);
        lv.setAdapter(adapter);

        bindListener();
        // 下拉刷新事件监听
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }
        });
        // 滚动到底部最后一行事件监听
        pullListView.setOnLastItemVisibleListener(
                new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public final void onLastItemVisible() {
                        loadNextPage();
                    }
                });

        // Loads page 1 at start; pageCount stays 0 until a reply sets it, so an early last-row
        // event only ends the refresh.
        requestPage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        CommonUtil.logE(
                "--------------------------------------------onNewIntent-----------------------------");
        super.onNewIntent(intent);
        setIntent(intent);
        // Starts over from page 1, so the reply replaces the loaded rows.
        pageNo = 1;
        requestPage();
    }

    /**
     * 下拉刷新
     */
    public final void refresh() {
        // A page 1 reply clears the adapter before adding, so pulled rows replace the list instead
        // of appending, provided the reply has rows.
        pageNo = 1;
        requestPage();
    }

    /**
     * 上拉加载
     */
    public final void loadNextPage() {
        // Example: with pageCount 3, pageNo 2 asks for page 3; at pageNo 3 no request is made and
        // only the refresh indicator stops.
        if (pageNo < pageCount) {
            pageNo++;
            requestPage();
        } else {
            pullListView.onRefreshComplete();
        }
    }

    /**
     * Each call shows the progress dialog and starts a new task; listTask is replaced, so
     * ListHandler reads whichever task was started last.
     */
    private void requestPage() {
        showCustomCircleProgressDialog(null,
                context.getResources().getString(
                        R.string.common_toast_net_prompt_submit));
        HashMap<String, String> params = new HashMap<String, String>();
        // 添加请求参数
        params.put("storeID",
                MyApplication.getStoreId());
        params.put("orderStatus",
                orderStatus);
        //判断快捷和其他订单
        params.put("type",
                "2");
        // 页数
        params.put("pageStart", String.valueOf(pageNo));
        // 每页多少条记录
        params.put("pageOffset", pageSize);
        // 启动请求任务
        listTask = new OrderListTask(context, handler, params);
        new Thread(listTask).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 请求数据出错了
            case R.id.rl_loadData_error:
                // Unlike refresh, the adapter is emptied before the request, so old rows are gone
                // even if the retry fails.
                pageNo = 1;
                adapter.clear();
                requestPage();
                break;

            default:
                break;
        }
    }

    /**
     * Ends the pull-to-refresh state after any message code, so the list can be pulled again.
     */
    final class ListHandler extends Handler {

        @Override
        public final void handleMessage(Message msg) {
            emptyLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            switch (msg.what) {
                case 100:
                    closeCustomCircleProgressDialog();
                    orderList = listTask.getOrders();
                    JSONObject o = listTask.getResult();
                    if (o != null) {
                        // A missing pageCount gives "0", which stops further paging in
                        // loadNextPage.
                        String totalPages = o.optString("pageCount", "0");
                        String totalCounts = o.optString("tupleCount", "0");
                        CommonUtil.log("我的订单列表总共页数：totalPages：" + totalPages);
                        CommonUtil.log("我的订单列表总共页数：totalCounts：" + totalCounts);
                        if (!TextUtils.isEmpty(totalPages)) {
                            pageCount = Integer.parseInt(totalPages);
                        }
                    }

                    // Only page 1 decides between the list and the no-data view; an empty later
                    // page changes neither and adds nothing.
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
                        // 首页是第一页
                        if (pageNo == 1) {
                            adapter.clear();
                        }
                        adapter.addItems(orderList);
                    }
                    break;
                case 101: {
                    // Page 1 failures show the retry layout; later page failures hide it and keep
                    // the loaded rows visible.
                    if (pageNo == 1) {
                        errorLayout.setVisibility(View.VISIBLE);
                    } else {
                        errorLayout.setVisibility(View.GONE);
                    }
                    // Stepping back keeps pageNo on the last page that loaded, so the next
                    // last-row event asks for the failed page again; a failure on page 3 sets
                    // pageNo to 2 and the next scroll requests 3.
                    if (pageNo > 1) {
                        pageNo = pageNo - 1;
                    }
                    closeCustomCircleProgressDialog();
                    DialogUtils.showToastMsg(context, context.getResources()
                                    .getString(R.string.common_toast_net_down_data_fail),
                            Toast.LENGTH_SHORT);
                    break;
                }
                case -99999:
                    // Handled like 101 but without a toast.
                    if (pageNo == 1) {
                        errorLayout.setVisibility(View.VISIBLE);
                    } else {
                        errorLayout.setVisibility(View.GONE);
                    }
                    // 当发生异常时，页面回到原来的页面
                    if (pageNo > 1) {
                        pageNo = pageNo - 1;
                    }
                    closeCustomCircleProgressDialog();
                    break;

                default:
                    break;
            }
            pullListView.onRefreshComplete();

        }
    }

}
