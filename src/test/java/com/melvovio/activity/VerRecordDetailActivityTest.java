/*
 * Starts VerRecordDetailActivity with a day JSON shaped like the one the record list sends: date,
 * order count and total. It checks that the pull-to-refresh list shows ten rows, then twelve once
 * the end is scrolled into view. A new intent for another day must then replace the rows with that
 * day's first page. rows() leaves out header and footer views.
 */
package com.melvovio.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvovio.AppTestCase;
import com.melvovio.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class VerRecordDetailActivityTest extends AppTestCase {

	@Test
	public void lastRowVisibleLoadsNextPage() throws Exception {
		login("staff01", "123456");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		JSONObject day = new JSONObject();
		day.put("verifyTime", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
		day.put("orderCount", "12");
		day.put("allPrice", "198600");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerRecordDetailActivity.class).putExtra("verifyObj", day.toString());
		ActivityController<VerRecordDetailActivity> controller = Robolectric.buildActivity(VerRecordDetailActivity.class, intent).setup();
		PullToRefreshListView pull = (PullToRefreshListView) controller.get().findViewById(R.id.lv_verrec);
		ListView list = pull.getRefreshableView();
		waitUntil(() -> rows(list) == 10);
		// Select near the end, wait until it is visible, then send the idle state to the listener
		// so it requests the next page.
		list.setSelection(list.getCount() - 2);
		waitUntil(() -> list.getLastVisiblePosition() >= list.getCount() - 2);
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 12 rows means a second page of two rows was added to the first ten.
		waitUntil(() -> rows(list) == 12);

		// Another day while on page two: its first page replaces the rows.
		c.add(Calendar.DATE, -2);
		day.put("verifyTime", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
		controller.newIntent(new Intent().putExtra("verifyObj", day.toString()));
		// Two rows, rather than 12 or 14, means the old pages were dropped and only the new day's
		// single page is shown.
		waitUntil(() -> rows(list) == 2);
	}

	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
