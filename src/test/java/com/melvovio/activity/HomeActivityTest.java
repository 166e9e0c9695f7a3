package com.melvovio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.melvovio.AppTestCase;
import com.melvovio.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class HomeActivityTest extends AppTestCase {

	private static final String[] TAGS = {"fragmentFirst", "fragmentOrderManager", "fragmentMessageCenter", "fragmentHuatuo"};

	private HomeActivity start() {
		login("staff01", "123456");
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("tabIndex", 0)).setup().get();
		TextView badge = (TextView) activity.findViewById(R.id.tv_message_num);
		waitUntil(() -> badge.getVisibility() == View.VISIBLE);
		return activity;
	}

	private static void assertShown(HomeActivity activity, int tab) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < TAGS.length; i++) {
			Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAGS[i]);
			assertTrue(TAGS[i], i == tab ? fragment != null && !fragment.isHidden() : fragment == null || fragment.isHidden());
		}
	}

	@Test
	public void tabsBadgeAndExit() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		HomeActivity activity = start();
		TextView badge = (TextView) activity.findViewById(R.id.tv_message_num);
		assertEquals("2", badge.getText().toString());
		assertShown(activity, 0);
		int[] tabs = {R.id.tv_tab_orderManager, R.id.tv_tab_message, R.id.tv_tab_huatuo, R.id.tv_tab_first};
		for (int i = 0; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
			assertShown(activity, (i + 1) % 4);
		}

		activity.sendBroadcast(new Intent("com.melvovio.update_messagenum").putExtra("num", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, badge.getVisibility());

		activity.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.pc_confirm).performClick();
		assertTrue(activity.isFinishing());
		assertTrue(login.isFinishing());
	}

	@Test
	public void newerVersionDownloadsAndStartsInstaller() throws Exception {
		HomeActivity activity = start();
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新", shadowOf(update).getTitle().toString());
		assertEquals("立即更新", update.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/app-update.apk")),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}
}
