/*
 * Checks that the join link on the login screen starts JoinActivity, and that the activity loads
 * the sign-up form into its WebView.
 */
package com.melvovio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.melvovio.AppTestCase;
import com.melvovio.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class JoinActivityTest extends AppTestCase {

	@Test
	public void joinLinkOnLoginOpensTheJoinForm() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_join).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(JoinActivity.class.getName(), intent.getComponent().getClassName());
		// The captured intent is passed to a new JoinActivity, as the system would do.
		JoinActivity activity = Robolectric.buildActivity(JoinActivity.class, intent).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		assertEquals("http://form.mikecrm.com/f.php?t=YOUR_FORM_ID", shadowOf(webView).getLastLoadedUrl());
	}
}
