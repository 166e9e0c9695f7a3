/*
 * Exercises the manager tab of HomeActivity, opened with tabIndex 3, whose fragment has the tag
 * fragmentHuatuo. The tab must show the manager's name. Logging out through the confirm dialog
 * must lead to LoginActivity, and the tab must reload on return after a new login. A retry that
 * fails must still toast after the activity is destroyed, and a stopped server must bring up the
 * retry layout. view() searches inside that fragment's root view, so it only works while the
 * fragment has a view.
 */
package com.melvovio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melvovio.AppTestCase;
import com.melvovio.R;
import com.melvovio.activity.HomeActivity;
import com.melvovio.activity.LoginActivity;
import com.melvovio.base.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ManagerFragmentTest extends AppTestCase {

	private HomeActivity managerTab() {
		return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("tabIndex", 3)).setup().get();
	}

	private static View view(HomeActivity activity, int id) {
		return activity.getSupportFragmentManager().findFragmentByTag("fragmentHuatuo").getView().findViewById(id);
	}

	@Test
	public void showsManagerAndLogsOut() {
		login("staff01", "123456");
		HomeActivity activity = managerTab();
		TextView name = (TextView) view(activity, R.id.tv_name);
		waitUntil(() -> name.getText().length() > 0);
		assertEquals("王丽", name.getText().toString());

		view(activity, R.id.tv_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pc_confirm).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Back on this tab after logging in again, the reloaded manager can be called.
		login("staff01", "123456");
		activity.findViewById(R.id.tv_tab_first).performClick();
		activity.findViewById(R.id.tv_tab_huatuo).performClick();
		waitUntil(() -> name.getText().length() > 0);
		// btn_call being clickable is the sign that the reloaded manager data reached the
		// fragment.
		assertTrue(view(activity, R.id.btn_call).isClickable());
	}

	@Test
	public void retryFailingAfterScreenClosedStillToasts() {
		login("staff01", "123456");
		// Setting the store ID to 9 is what makes this load fail, as the wait for the error layout
		// shows.
		MyApplication.setStoreId("9");
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("tabIndex", 3)).setup();
		View error = view(controller.get(), R.id.rl_loadData_error);
		waitUntil(() -> error.getVisibility() == View.VISIBLE);
		// The count is taken before the retry, so the wait below needs a new toast and not one the
		// first failure may have shown.
		int toasts = ShadowToast.shownToastCount();
		error.performClick();
		// The activity is destroyed before the retry can answer, so the failure toast has to
		// appear with no live screen.
		controller.pause().stop().destroy();
		waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("数据加载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverDownShowsRetryLayout() {
		login("staff01", "123456");
		// Stopping the server before the tab is built makes its first load fail.
		server.stop();
		server = null;
		HomeActivity activity = managerTab();
		View error = view(activity, R.id.rl_loadData_error);
		waitUntil(() -> error.getVisibility() == View.VISIBLE);
	}
}
