/*
 * Drives the login screen against the backend replacement. An empty password raises no dialog and
 * starts nothing. A wrong password and an inactive account each show an alert with the server's
 * message. The right credentials open HomeActivity on tab 0 and save the store in MyApplication.
 * For response codes the replacement never returns, the test binds its own HTTP server to the same
 * port, answering every request with one fixed code. Code 700 gives the generic failure toast and
 * 5001 shows the server's message.
 */
package com.melvovio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.melvovio.AppTestCase;
import com.melvovio.R;
import com.melvovio.base.MyApplication;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

	private static void type(LoginActivity activity, String user, String password) {
		((EditText) activity.findViewById(R.id.et_userName)).setText(user);
		((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
		activity.findViewById(R.id.btn_login).performClick();
	}

	private static String alertAfterLogin(LoginActivity activity, String user, String password) {
		type(activity, user, password);
		// The alert is dismissed after the wait, so a later login in the same test can raise a new
		// one.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.dismiss();
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void loginOpensHomeOnlyWithRightCredentials() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(activity, "staff01", "");
		// An empty password must raise no dialog and start nothing.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());

		assertEquals("密码输入有误，请重新输入", alertAfterLogin(activity, "staff01", "654321"));

		type(activity, "staff01", "123456");
		// A successful login starts home and then finishes the login screen.
		waitUntil(() -> activity.isFinishing());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(0, started.getIntExtra("tabIndex", -1));
		assertEquals("1", MyApplication.getStoreId());
		assertEquals("美沃旗舰店", MyApplication.getStoreName());
	}

	@Test
	public void errorCodeBranches() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("该账号未激活，如有疑问请联系客服", alertAfterLogin(activity, "staff02", "123456"));

		// codes the backend replacement never gives: a server on the same port answering only them
		server.stop();
		// Nulling server keeps stopServer from stopping it a second time.
		server = null;
		assertEquals(activity.getString(R.string.common_toast_net_down_data_fail), toastAfterLogin(activity, 700));
		assertEquals("系统维护中", toastAfterLogin(activity, 5001));
	}

	private static String toastAfterLogin(LoginActivity activity, int code) throws Exception {
		int port = Uri.parse(activity.getString(R.string.serviceBaseUrl)).getPort();
		// Listens on loopback at the serviceBaseUrl port, where the app's requests go once the
		// replacement is stopped.
		HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		fake.createContext("/", exchange -> {
			// Every path gets the same body, with only the code changed.
			byte[] body = ("{\"code\":" + code + ",\"message\":\"系统维护中\",\"result\":{}}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		fake.start();
		try {
			// Resetting first means the wait sees only the toast from this login.
			ShadowToast.reset();
			type(activity, "staff01", "123456");
			waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			return ShadowToast.getTextOfLatestToast();
		} finally {
			// stop(0) frees the port at once for the next call.
			fake.stop(0);
		}
	}
}
