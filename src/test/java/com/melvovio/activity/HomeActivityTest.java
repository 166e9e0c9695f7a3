/*
 * Tests HomeActivity after a login through the backend replacement. Tab clicks show one fragment
 * at a time. The unread badge follows the server count and the update broadcast. Back with confirm
 * finishes home and login, and destroy unregisters the badge receiver. The update notice downloads
 * the APK and opens the installer. For a required update, the notice comes back after a cancel or
 * a failed download. Those tests restart the server on the same port with data whose minimum
 * version is raised.
 */
package com.melvovio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.melvovio.AppTestCase;
import com.melvovio.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class HomeActivityTest extends AppTestCase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Fragment tags in tab order; index i is the fragment that must be visible while tab i is
	 * selected.
	 */
	private static final String[] TAGS = {"fragmentFirst", "fragmentOrderManager", "fragmentMessageCenter", "fragmentHuatuo"};

	private HomeActivity start() {
		login("staff01", "123456");
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("tabIndex", 0)).setup().get();
		TextView badge = (TextView) activity.findViewById(R.id.tv_message_num);
		// A visible badge shows the unread count request has returned, so tests start from a
		// finished startup.
		waitUntil(() -> badge.getVisibility() == View.VISIBLE);
		return activity;
	}

	private static void assertShown(HomeActivity activity, int tab) {
		// Idling runs pending fragment transactions before the tags are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < TAGS.length; i++) {
			Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAGS[i]);
			// The selected tab's fragment must exist and be visible. The others may be absent, if
			// never created, or hidden.
			assertTrue(TAGS[i], i == tab ? fragment != null && !fragment.isHidden() : fragment == null || fragment.isHidden());
		}
	}

	@Test
	public void tabsBadgeAndExit() {
		// Built before home, so the exit check can confirm that leaving home also finishes the
		// login screen.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		HomeActivity activity = start();
		TextView badge = (TextView) activity.findViewById(R.id.tv_message_num);
		assertEquals("2", badge.getText().toString());
		assertShown(activity, 0);
		// Clicks go order manager, message, huatuo, then first, so click i shows tab (i + 1) % 4;
		// for example, i = 3 wraps to tab 0.
		int[] tabs = {R.id.tv_tab_orderManager, R.id.tv_tab_message, R.id.tv_tab_huatuo, R.id.tv_tab_first};
		for (int i = 0; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
			assertShown(activity, (i + 1) % 4);
		}

		// A broadcast count of 0 must hide the badge.
		activity.sendBroadcast(new Intent("com.melvovio.update_messagenum").putExtra("num", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, badge.getVisibility());

		activity.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.pc_confirm).performClick();
		assertTrue(activity.isFinishing());
		assertTrue(login.isFinishing());
	}

	@Test
	public void destroyedHomeReleasesItsBadgeReceiver() {
		login("staff01", "123456");
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		Intent update = new Intent("com.melvovio.update_messagenum");
		// The badge receiver is registered while home is alive and must be gone after destroy.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(update));
		controller.pause().stop().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(update));
	}

	@Test
	public void newerVersionDownloadsAndStartsInstaller() throws Exception {
		HomeActivity activity = start();
		// The shipped data offers a newer, optional version, so the latest alert after start is
		// the update notice.
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新", shadowOf(update).getTitle().toString());
		assertEquals("立即更新", update.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download runs on its own thread; the install intent appears once it completes.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must match the stub APK byte for byte, showing the whole body was
		// written.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/app-update.apk")),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	/** Serves a required update (minimum above the app's 1.0), its file present or missing, and taps 立即更新 on its notice. */
	private AlertDialog downloadRequiredUpdate(boolean withFile) throws Exception {
		// A temporary folder holds the edited data. With withFile false it has no APK, which the
		// failure test uses to make the download fail.
		Path dir = folder.getRoot().toPath();
		String data = new String(Files.readAllBytes(Paths.get("stubs/server/backend-data.txt")), StandardCharsets.UTF_8);
		// Raising the minimum above the app's version turns the offer into a required update.
		Files.write(dir.resolve("data.txt"), data.replace("minimum=0.9", "minimum=1.1").getBytes(StandardCharsets.UTF_8));
		if (withFile) {
			Files.copy(Paths.get("stubs/server/app-update.apk"), dir.resolve("app-update.apk"));
		}
		server.stop();
		// Same port as serviceBaseUrl, so the app's requests reach the new data without any change
		// to the app.
		server = BackendServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.serviceBaseUrl)).getPort(),
				dir.resolve("data.txt").toString());
		start();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本，请更新后继续使用", shadowOf(notice).getMessage().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return notice;
	}

	private static void assertRequiredNoticeAgain(AlertDialog earlier) {
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// It must be a new dialog that is showing, and its negative button must be hidden because
		// a required notice has no later button.
		assertTrue(again != earlier && again.isShowing());
		assertEquals("检测到新版本，请更新后继续使用", shadowOf(again).getMessage().toString());
		assertEquals(View.GONE, again.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void cancellingRequiredUpdateBringsItsNoticeBack() throws Exception {
		downloadRequiredUpdate(true);
		// Idling shows the download dialog opened by the update click.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在下载更新", shadowOf(download).getTitle().toString());
		// Cancelling a required download must reopen the required notice.
		download.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertRequiredNoticeAgain(download);
	}

	@Test
	public void failedRequiredDownloadShowsToastAndNoticeAgain() throws Exception {
		AlertDialog notice = downloadRequiredUpdate(false);
		// The missing APK makes the download fail; waiting for the toast lets the download thread
		// finish.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("数据加载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertRequiredNoticeAgain(notice);
	}
}
