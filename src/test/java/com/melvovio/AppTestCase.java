package com.melvovio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.melvovio.net.request.LoginTask;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Starts the backend replacement on the port of serviceBaseUrl before each test, with the shipped data,
 * and stops it after.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected BackendServer server;

	@Before
	public void startServer() throws Exception {
		String baseUrl = RuntimeEnvironment.getApplication().getString(R.string.serviceBaseUrl);
		server = BackendServer.start(Uri.parse(baseUrl).getPort(), "stubs/server/backend-data.txt");
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Logs in through the app's own LoginTask, which keeps the session in MyApplication. */
	protected void login(String username, String password) {
		new LoginTask(new Handler(Looper.getMainLooper()), RuntimeEnvironment.getApplication(), username, password).run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app's tasks run on their own threads: runs the main looper until the condition holds. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
