/*
 * Shows verification statistics for a start/end date range, and onCreate defaults that range to
 * the seven days ending today before sending the first request. requestData posts the user ID,
 * statWay "0" and both yyyy-MM-dd strings to a VerifyStatListTask on a background thread.
 * ResultHandler then reads whichever task is in the statRequest field when a message arrives, so a
 * newer request replaces the one whose results get read. The date pickers write the start or end
 * year/month/day fields and strings straight into the activity and reject an end before the start.
 * A new query runs only when the search button or the error view is clicked.
 */
package com.melvovio.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.R;
import com.melvovio.adapter.VerifyRecordAdapter;
import com.melvovio.base.BaseActivity;
import com.melvovio.base.MyApplication;
import com.melvovio.net.request.VerifyStatListTask;
import com.melvovio.util.CommonUtil;
import com.melvovio.util.DialogUtils;
import com.melvovio.util.NumFormatUtil;
import com.melvovio.util.Toast_Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class VerRecordActivity extends BaseActivity {

	private Context context;
    private LinearLayout startTimeLayout;
    private LinearLayout endTimeLayout;
    
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView timeView;
    private TextView searchInfoView;
    
    private Button searchButton;
    private TextView searchView;
    
    private ListView listView;
    private VerifyRecordAdapter adapter;
    private VerifyStatListTask statRequest;
    private Handler handler;
    
    private TextView noResultView;
    private RelativeLayout resultLayout;
    
    private RelativeLayout errorLayout;
    private RelativeLayout emptyLayout;
    
    /**
     * Start of the range kept as Calendar parts with a zero-based month (0 for January), so they
     * can go straight back into Calendar.set and formatDate.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    
    /**
     * Same form for the end of the range; the pickers compare these against the start fields.
     */
    private int endYear;
    private int endMonth;
    private int endDay;
    
    /**
     * Incremented on every end-date confirmation, accepted or rejected, and only written to the
     * log.
     */
    private int endPickCount = 0;
    
    /**
     * The yyyy-MM-dd strings sent as request parameters; a picker changes them only when its pick
     * passes the range check.
     */
    private String startTime = "";	//起始日期
    private String endTime = "";	//结束日期
    
    /**
     * Kept as strings from the response; a totalCount of exactly "0" switches the page to its
     * no-result view.
     */
    private String totalCount = "";
    private String totalPrice = "";
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.addActivity(this);
		context = this;
		setContentView(R.layout.activity_verrec);
		
		startTimeLayout = (LinearLayout) findViewById(R.id.ll_startTime);
		endTimeLayout = (LinearLayout) findViewById(R.id.ll_endTime);
		
		startTimeView = (TextView) findViewById(R.id.tv_startTime);
		endTimeView = (TextView) findViewById(R.id.tv_endTime);
		timeView = (TextView) findViewById(R.id.tv_time);
		searchInfoView = (TextView) findViewById(R.id.tv_search_info);
		
		searchButton = (Button) findViewById(R.id.btn_search);
		searchView = (TextView) findViewById(R.id.tv_search);
		
	    listView = (ListView) findViewById(R.id.lv_verrec);
	    adapter = new VerifyRecordAdapter(this);
	    listView.setAdapter(adapter);
	    
	    resultLayout = (RelativeLayout) findViewById(R.id.rl_result);
	    noResultView = (TextView) findViewById(R.id.tv_search_no_result);
	    
	    errorLayout = (RelativeLayout) findViewById(R.id.rl_loadData_error);
	    emptyLayout = (RelativeLayout) findViewById(R.id.rl_loadData_empty);

	    String shijian = null;
        //初始化结束时间为Day
    	StringBuilder sb = new StringBuilder();
    	sb.append(endYear).append("-").append(endMonth+1).append("-").append(endDay);
    	shijian = sb.toString();
		endTime = shijian;
		
		//初始化起始时间为Day前一周
		SimpleDateFormat tempformat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar temp = Calendar.getInstance();
		temp.add(Calendar.DATE, -7);
		Date da = temp.getTime();
		shijian = tempformat.format(da);
		
		// The int fields come from the same Calendar as the string, so both describe the same day.
		startYear = temp.get(Calendar.YEAR);
        startMonth = temp.get(Calendar.MONTH);
        startDay = temp.get(Calendar.DAY_OF_MONTH);
        CommonUtil.logE(startYear + "---" + startMonth + "---" + startDay);
        
		startTime = shijian;
		startTimeView.setText(startTime);
		
		//初始化结束时间为Day
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		// Adding zero leaves the calendar at the current moment, so the end defaults to today.
		cal.add(Calendar.DATE, +0);
		Date d = cal.getTime();
		shijian = format.format(d);
		
		endYear = cal.get(Calendar.YEAR);
        endMonth = cal.get(Calendar.MONTH);
        endDay = cal.get(Calendar.DAY_OF_MONTH);
        CommonUtil.logE(endYear + "---" + endMonth + "---" + endDay);

		endTime = shijian;
		endTimeView.setText(endTime);
	    
		// The handler must exist before requestData runs, because the task is given it to post its
		// result codes back.
		handler = new ResultHandler();
		bindListener();
		
		// One listener serves all five clickable views and dispatches on the view ID.
		ClickListener listener = new ClickListener();
		startTimeLayout.setOnClickListener(listener);
		endTimeLayout.setOnClickListener(listener);
		searchButton.setOnClickListener(listener);
		errorLayout.setOnClickListener(listener);
		searchView.setOnClickListener(listener);
		
		//加载数据
		requestData();
	}
    
    /**
     * 功能描述：格式化日期
     */
	private static String formatDate(int year, int month, int day, String pattern) {
        // Calendar.set keeps the current time of day and is lenient, so an out-of-range day rolls
        // over: day 32 with month index 0 formats as the 1st of month index 1. The month is
        // zero-based, so month 0 with "yyyy/MM/dd" prints 01.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        Date date = cal.getTime();
        return dateFormat.format(date);
    }
	
	/**
	 * 加载本页数据
	 */
	private void requestData() {
		// The progress dialog stays up until ResultHandler receives one of the codes -99999, 100
		// or 101 and closes it.
		showCustomCircleProgressDialog(null, getString(R.string.common_toast_net_prompt_submit));
		
		HashMap<String, String> asynPostParams = new HashMap<String, String>();
		asynPostParams.put("ID", MyApplication.getUserId());
		asynPostParams.put("statWay", "0");
		asynPostParams.put("startTime", startTime);
		asynPostParams.put("endTime", endTime);
		// The task is kept in statRequest because ResultHandler pulls the parsed result and list
		// from this object, not from the Message; it runs on a plain thread and reports through
		// handler.
		statRequest = new VerifyStatListTask(this, handler, asynPostParams);
		new Thread(statRequest).start();
	}
	
	/**
	 * Created in onCreate without an explicit Looper, so it runs on the UI thread and may touch
	 * views. Codes -99999 and 101 are failures, 100 is success, and any other code is ignored.
	 */
	@SuppressLint("HandlerLeak")
	final class ResultHandler extends Handler {
		public final void handleMessage(Message msg) {
			// Both overlay views are hidden first, so only the failure branches leave the error
			// view showing.
			errorLayout.setVisibility(View.GONE);
	    	emptyLayout.setVisibility(View.GONE);
	    	JSONObject obj = null;
			switch (msg.what) {
			case -99999: //获取数据失败
	    		errorLayout.setVisibility(View.VISIBLE);
	    		closeCustomCircleProgressDialog();
				break;
			case 100: //获取数据成功
				closeCustomCircleProgressDialog();
				obj = statRequest.getResult();
				CommonUtil.log("getVerifyCodeStatList:obj:" + obj);
				// With a null result the totals keep the previous response's values, which are
				// empty strings before the first response.
				if (obj != null) {
					totalCount = obj.optString("totalCount", "0");	//共验证消费码数
					totalPrice = obj.optString("totalPrice", "0"); //共验证消费码价格（分）
				}
				// Exact string match: only "0" hides the result panel; an empty string or any
				// other count shows it.
				if (totalCount.equals("0")) {
	            	noResultView.setVisibility(View.VISIBLE);
                	resultLayout.setVisibility(View.GONE);
	            }else {
	            	noResultView.setVisibility(View.GONE);
                	resultLayout.setVisibility(View.VISIBLE);
				}
				
				StringBuilder sb = new StringBuilder();
	        	// The label is built from the int fields reformatted with slashes; they match the
	        	// strings because the pickers update both together or neither.
	        	sb.append(formatDate(startYear, startMonth, startDay, "yyyy/MM/dd")).append("-").append(formatDate(endYear, endMonth, endDay, "yyyy/MM/dd"));
	        	timeView.setText(sb.toString());
				
				// totalPrice is in fen; NumFormatUtil turns it into a yuan string for the label.
				searchInfoView.setText("共验证" + totalCount + "张消费码 共计￥" + NumFormatUtil.centFormatYuanToString(totalPrice));
				
				//取数据的地方！
				ArrayList<JSONObject> arrayList = statRequest.getVerifyStats();
				// Clearing first makes each response replace the list instead of appending to it.
				adapter.clear();
				adapter.addItems(arrayList);
				break;
			case 101: //加载数据失败
				errorLayout.setVisibility(View.VISIBLE);
				closeCustomCircleProgressDialog();
				// Unlike -99999, this failure also shows a toast.
				DialogUtils.showToastMsg(VerRecordActivity.this, getString(R.string.common_toast_net_down_data_fail), Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The two picker cases pass 1 (start) or 2 (end) to DatePickerFragment, which carries that
	 * type in its arguments rather than in the shared "datePicker" tag.
	 */
	final class ClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			Intent intent = null;
			boolean isOK = false;
			switch (v.getId()) {
			case R.id.ll_startTime:
				DatePickerFragment dialog1 = new DatePickerFragment(1);
				dialog1.show(getFragmentManager(), "datePicker");
				break;
			case R.id.ll_endTime:
				DatePickerFragment dialog2 = new DatePickerFragment(2);
				dialog2.show(getFragmentManager(), "datePicker");
				break;
			case R.id.btn_search:
				// The query is sent only when both range strings are non-empty; otherwise a single
				// centred toast names the missing one.
				if (startTime.isEmpty()) {
					Toast_Util.showToastOnlyOne(VerRecordActivity.this, "请选择开始时间", Gravity.CENTER, false);
				} else if(endTime.isEmpty()){
					Toast_Util.showToastOnlyOne(VerRecordActivity.this, "请选择结束时间", Gravity.CENTER, false);
				} else {
					isOK = true;
				}
				if (isOK) {
					requestData();//加载本页数据
				}	    
				break;
			case R.id.tv_search:
				// Opens CodeSearchActivity and leaves this screen's range and list unchanged.
				intent = new Intent();
				intent.setClass(context, CodeSearchActivity.class);
			    startActivity(intent);
				break;
			// Tapping the error view retries with the same checks and range as the search button.
			case R.id.rl_loadData_error:
				if (startTime.isEmpty()) {
					Toast_Util.showToastOnlyOne(VerRecordActivity.this, "请选择开始时间", Gravity.CENTER, false);
				} else if(endTime.isEmpty()){
					Toast_Util.showToastOnlyOne(VerRecordActivity.this, "请选择结束时间", Gravity.CENTER, false);
				} else {
					isOK = true;
				}
				if (isOK) {
					requestData();//加载本页数据
				}	    
				break;
			default:
				break;
			}
		}

	}
	
	// pickerType: 1 起始日期, 2 结束日期
	// Public and static with a public no-argument constructor, so the system can recreate a
	// showing picker after a configuration change; pickerType survives in its arguments.
	public static final class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		/**
		 * 1 picks the start date and 2 the end date; any other value makes onDateSet do nothing.
		 */
		int pickerType;
		
		public DatePickerFragment() {
		}
		
		public DatePickerFragment(int pickerType) {
			super();
			Bundle args = new Bundle();
			args.putInt("pickerType", pickerType);
			setArguments(args);
		}
		
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	    	// Every onCreateDialog call reloads the type from the arguments, so a recreated
	    	// fragment has it again before onDateSet runs.
	    	pickerType = getArguments().getInt("pickerType");
	        // 使用当前时间作为缺省值
	    	final Calendar c = Calendar.getInstance();
	        int year;
	    	int month;
	        int day;
	        String weekDate=""; //星期
	        // All three branches open the picker on today, not on the stored start or end date.
	        if (pickerType == 1) {
	        	year = c.get(Calendar.YEAR);
	            month = c.get(Calendar.MONTH);
	            day = c.get(Calendar.DAY_OF_MONTH);
			} else if (pickerType == 2) {
	        	year = c.get(Calendar.YEAR);
	            month = c.get(Calendar.MONTH);
	            day = c.get(Calendar.DAY_OF_MONTH);
			} else {
				year = c.get(Calendar.YEAR);
	            month = c.get(Calendar.MONTH);
	            day = c.get(Calendar.DAY_OF_MONTH);
			}
	        // The weekday is taken from today, matching the title date, and mapped to its Chinese
	        // character below.
	        int week = c.get(Calendar.DAY_OF_WEEK);   //获得今天是星期几
	        DatePickerDialog dpd = new DatePickerDialog(getActivity(), this , year,month,day);
	        
	        switch(week){  
		        case Calendar.SUNDAY:  
		        	weekDate = "日";
		            break;  
		        case Calendar.MONDAY:  
		        	weekDate = "一";
		            break;  
		        case Calendar.TUESDAY:  
		        	weekDate = "二";
		            break;  
		        case Calendar.WEDNESDAY:  
		        	weekDate = "三";
		            break;  
		        case Calendar.THURSDAY:  
		        	weekDate = "四";
		            break;  
		        case Calendar.FRIDAY:  
		        	weekDate = "五"; 
		            break;  
		        case Calendar.SATURDAY:  
		        	weekDate = "六"; 
		            break;  
	        }
	        //显示当前日期和星期几
			dpd.setTitle(new StringBuilder().append(year).append("年").append(month+1).append("月").
			append(day).append("日周").append(weekDate).toString());//设置title
	        return dpd;
	    }
	    
	    public void onDateSet(DatePicker view, int year, int month, int day) {
	    	//用户点击确认按钮 
	    	VerRecordActivity activity = (VerRecordActivity) getActivity();
	    	String temp;
	        // The pick is written into the activity's fields first and then checked; on rejection
	        // the saved old parts are put back, so the start never ends up after the end.
	        if (pickerType == 1) {
	        	int oldstartYear = activity.startYear;
		    	int oldstartMonth = activity.startMonth;
		    	int oldstartDay = activity.startDay;
		    	CommonUtil.log("year:" + year + "\nmonth:" + month + "\nday:" + day);
		    	activity.startYear = year;
		    	activity.startMonth = month;
		    	activity.startDay = day;
		    	Calendar calS = Calendar.getInstance(); 
				// Both calendars take the current clock time from getInstance, and calE is made
				// after calS, so a start equal to the end compares as >= 0 and is accepted.
				calS.set(activity.startYear, activity.startMonth, activity.startDay);
				Calendar calE = Calendar.getInstance(); 
				calE.set(activity.endYear, activity.endMonth, activity.endDay);
				if(calE.compareTo(calS) >= 0) {
					// Only the fields and the label change here; the new range is queried on the
					// next search click.
					temp = formatDate(activity.startYear, activity.startMonth, activity.startDay, "yyyy-MM-dd");
					activity.startTime = temp;
					activity.startTimeView.setText(activity.startTime);//设置给页面起始时间
				}else{
					// startTime and its view were never touched on this path, so restoring the int
					// parts is enough.
					activity.startYear = oldstartYear;
			    	activity.startMonth = oldstartMonth;
			    	activity.startDay = oldstartDay;
					Toast_Util.showToastOnlyOne(activity, "结束时间必须大于起始时间", Gravity.CENTER, false);
				}
			} else if(pickerType == 2) {
				// Counted before the check, so rejected picks are included.
				activity.endPickCount ++ ;
				Log.e("onDateSet", "b---------------------->" + activity.endPickCount);
		    	int oldendYear = activity.endYear;
		    	int oldendMonth = activity.endMonth;
		    	int oldendDay = activity.endDay;
		    	CommonUtil.log("year:" + year + "\nmonth:" + month + "\nday:" + day);
		    	activity.endYear = year;
		    	activity.endMonth = month;
		    	activity.endDay = day;
		    	Calendar calS = Calendar.getInstance(); 
				calS.set(activity.startYear, activity.startMonth, activity.startDay);
				Calendar calE = Calendar.getInstance(); 
				calE.set(activity.endYear, activity.endMonth, activity.endDay);
				// The same rule from the end side: an end on the start day is accepted, and an
				// earlier one is rolled back with a toast.
				if(calE.compareTo(calS) >= 0) {
					temp = formatDate(activity.endYear, activity.endMonth, activity.endDay, "yyyy-MM-dd");
					activity.endTime = temp;
					activity.endTimeView.setText(activity.endTime);//设置给页面结束时间
				}else{
					activity.endYear = oldendYear;
		    		activity.endMonth = oldendMonth;
		    		activity.endDay = oldendDay;
					Toast_Util.showToastOnlyOne(activity, "结束时间必须大于起始时间", Gravity.CENTER, false);
				}
			}
	    }
	}

}
