/*
 * Drives QuickPayRecActivity in a logged-in session and checks four things. It waits for a first
 * page of ten rows in the pull-to-refresh list. A row click must start QuickPayDetailActivity with
 * the order ID and origin extras. Scrolling near the end must append a second page of three rows.
 * The detail screen built from that same intent must show its formatted amounts. Last, a new
 * intent must reset the list to one page instead of appending. rows() leaves out header and footer
 * views, so the counts compare data rows only.
 */
package com.melvovio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvovio.AppTestCase;
import com.melvovio.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class QuickPayRecActivityTest extends AppTestCase {

	@Test
	public void rowsNextPageAndRowOpensDetailWithAmounts() {
		login("staff01", "123456");
		ActivityController<QuickPayRecActivity> controller = Robolectric.buildActivity(QuickPayRecActivity.class).setup();
		QuickPayRecActivity activity = controller.get();
		PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.lv_quickPay);
		ListView list = pull.getRefreshableView();
		// A child count above two makes sure the row clicked next, at header count plus one,
		// exists as a laid-out view and not only as an adapter entry.
		waitUntil(() -> rows(list) == 10 && list.getChildCount() > 2);
		// Header count plus one is the second data row, whose intent should carry order ID Q12.
		list.getChildAt(list.getHeaderViewsCount() + 1).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(QuickPayDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Q12", next.getStringExtra("orderID"));
		assertEquals("from_order_quick_list", next.getStringExtra("order_from"));

		// Selecting the second-to-last position brings the last row into view. The idle scroll
		// state is then handed straight to the list's listener, so its end-of-list check runs
		// without a real fling.
		list.setSelection(list.getCount() - 2);
		waitUntil(() -> list.getLastVisiblePosition() >= list.getCount() - 2);
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 10 + 3 = 13 rows means the second page was appended to the first.
		waitUntil(() -> rows(list) == 13);

		QuickPayDetailActivity detail = Robolectric.buildActivity(QuickPayDetailActivity.class, next).setup().get();
		TextView payment = (TextView) detail.findViewById(R.id.tv_quick_pament);
		waitUntil(() -> payment.getText().length() > 0);
		assertEquals("￥155.00", payment.getText().toString());
		assertEquals("+￥170.00", ((TextView) detail.findViewById(R.id.tv_quick_old_price)).getText().toString());
		assertEquals("-￥10.00", ((TextView) detail.findViewById(R.id.tv_quick_cunpon_price)).getText().toString());
		assertEquals("-￥5.00", ((TextView) detail.findViewById(R.id.tv_quick_save)).getText().toString());

		// A new intent after page two starts over: page one replaces the rows, none twice.
		controller.newIntent(new Intent());
		// Waiting for the count to leave 13 and then asserting 10 shows that page one replaced the
		// rows; appending it would give 23.
		waitUntil(() -> rows(list) != 13);
		assertEquals(10, rows(list));
	}

	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
