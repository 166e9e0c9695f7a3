package com.melvovio.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melvovio.AppTestCase;
import com.melvovio.R;
import com.melvovio.activity.HomeActivity;
import com.melvovio.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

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
	}

	@Test
	public void serverDownShowsRetryLayout() {
		login("staff01", "123456");
		server.stop();
		server = null;
		HomeActivity activity = managerTab();
		View error = view(activity, R.id.rl_loadData_error);
		waitUntil(() -> error.getVisibility() == View.VISIBLE);
	}
}
