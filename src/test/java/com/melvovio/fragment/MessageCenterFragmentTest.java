/*
 * Covers the message tab of HomeActivity, whose fragment has the tag fragmentMessageCenter. Four
 * messages are listed, and a row opens OrderDetailActivity with the order ID and the
 * from_messageList origin. The detail screen must show that order's status, service name and code.
 * Clear-all must empty the list, show the empty layout and broadcast a badge count of zero. The
 * second test checks that a clear failing after the home activity is destroyed still shows the
 * not-connected toast.
 */
package com.melvovio.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.AppTestCase;
import com.melvovio.R;
import com.melvovio.activity.HomeActivity;
import com.melvovio.activity.OrderDetailActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MessageCenterFragmentTest extends AppTestCase {

	@Test
	public void rowsOpenOrderDetailAndClearAllEmptiesListAndSendsBadgeBroadcast() {
		login("staff01", "123456");
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		activity.findViewById(R.id.tv_tab_message).performClick();
		// The fragment may be added some time after the tab click, so its tag is polled before
		// getView is used.
		waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("fragmentMessageCenter") != null);
		View root = activity.getSupportFragmentManager().findFragmentByTag("fragmentMessageCenter").getView();
		ListView list = (ListView) root.findViewById(R.id.frgment_message_list);
		// The click below needs a laid-out row, not only adapter data, so both conditions are
		// awaited.
		waitUntil(() -> list.getAdapter().getCount() == 4 && list.getChildCount() > 0);

		list.getChildAt(0).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("9001", next.getStringExtra("orderID"));
		assertEquals("from_messageList", next.getStringExtra("order_from"));
		// Building the detail from the captured intent feeds it exactly the extras the row
		// supplied.
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
		TextView status = (TextView) detail.findViewById(R.id.tv_status);
		waitUntil(() -> status.getText().length() > 0);
		assertEquals("待服务", status.getText().toString());
		assertEquals("全身按摩90分钟", ((TextView) detail.findViewById(R.id.tv_serviceName)).getText().toString());
		assertEquals("100000000001", ((TextView) detail.findViewById(R.id.tv_xiaofeima)).getText().toString());

		root.findViewById(R.id.tv_clear_message).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pc_confirm).performClick();
		// Waiting for the adapter to reach 0 covers the clear request's round trip before its
		// effects are checked.
		waitUntil(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, root.findViewById(R.id.rl_loadData_empty).getVisibility());
		// The newest broadcast must be the badge update. The default of -1 makes a missing num
		// extra fail the assert instead of reading as zero.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent badge = sent.get(sent.size() - 1);
		assertEquals("com.melvovio.update_messagenum", badge.getAction());
		assertEquals(0, badge.getIntExtra("num", -1));
	}

	@Test
	public void clearFailingAfterScreenClosedStillToasts() {
		login("staff01", "123456");
		// tabIndex 2 opens the message tab directly, so its fragment view can be fetched right
		// after setup.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("tabIndex", 2)).setup();
		View root = controller.get().getSupportFragmentManager().findFragmentByTag("fragmentMessageCenter").getView();
		// With the server stopped, the clear request cannot connect.
		server.stop();
		server = null;
		root.findViewById(R.id.tv_clear_message).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pc_confirm).performClick();
		// The activity is destroyed before the clear fails, so the toast must come without a live
		// screen.
		controller.pause().stop().destroy();
		// The expected text is read from the app's string resource, so the test follows any change
		// to that wording.
		String notConnected = RuntimeEnvironment.getApplication().getString(R.string.common_toast_net_not_connect);
		waitUntil(() -> notConnected.equals(ShadowToast.getTextOfLatestToast()));
	}
}
