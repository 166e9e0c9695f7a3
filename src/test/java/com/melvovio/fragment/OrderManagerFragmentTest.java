package com.melvovio.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melvovio.AppTestCase;
import com.melvovio.R;
import com.melvovio.activity.HomeActivity;
import com.melvovio.custom_widget.CustomDialog;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Native graphics: text is measured as on a device, so a squeezed end time wraps. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderManagerFragmentTest extends AppTestCase {

	@Test
	public void rowsShowStatusWordsAndCallAreaOpensCallDialog() {
		login("staff01", "123456");
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		activity.findViewById(R.id.tv_tab_orderManager).performClick();
		// lv_order exists only once the tab's fragment has been created, so it is polled before
		// the cast.
		waitUntil(() -> activity.findViewById(R.id.lv_order) != null);
		PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.lv_order);
		ListView list = pull.getRefreshableView();
		waitUntil(() -> rows(list) == 10 && list.getChildCount() > 1);
		View first = list.getChildAt(list.getHeaderViewsCount());
		assertEquals("待服务", status(first));
		// The appointment is tomorrow from 13:00 to 14:00; LocalDate's toString gives yyyy-MM-dd,
		// the format the row shows.
		assertEquals("预约时间：" + LocalDate.now().plusDays(1) + " 13:00", text(first, R.id.tv_startTime));
		assertEquals(" - 14:00", text(first, R.id.tv_endTime));
		assertEquals(1, ((TextView) first.findViewById(R.id.tv_endTime)).getLineCount());
		first.findViewById(R.id.ll_btn).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		// The class is compared exactly, so a subclass or a plain AlertDialog would fail.
		assertEquals(CustomDialog.class, call.getClass());
		assertEquals("13700000003", ((TextView) call.findViewById(R.id.tv_message)).getText().toString());
		call.dismiss();

		// The fifth data row (row 4) should be completed; rowAt scrolls it into view first.
		assertEquals("已完成", status(rowAt(list, 4)));
		list.setSelection(list.getCount() - 2);
		waitUntil(() -> list.getLastVisiblePosition() >= list.getCount() - 2);
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 20 rows means the second page added ten more.
		waitUntil(() -> rows(list) == 20);
		// Row 18 lies on the second page, so this also checks that the appended rows show their
		// status.
		assertEquals("已取消", status(rowAt(list, 18)));
	}

	/**
	 * A ListView only has child views for visible rows. rowAt adds the header count to turn a data
	 * row into a list position, for example row 4 with one header is position 5. It then selects
	 * that position and waits until it is first visible, so child 0 is that row.
	 */
	private static View rowAt(ListView list, int row) {
		int position = list.getHeaderViewsCount() + row;
		list.setSelection(position);
		waitUntil(() -> list.getFirstVisiblePosition() == position);
		return list.getChildAt(0);
	}

	private static String status(View row) {
		return text(row, R.id.tv_status);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
