package com.melvovio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.melvovio.AppTestCase;
import com.melvovio.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class JoinActivityTest extends AppTestCase {

	@Test
	public void loadsTheJoinForm() {
		JoinActivity activity = Robolectric.buildActivity(JoinActivity.class).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		assertEquals("http://form.mikecrm.com/f.php?t=YOUR_FORM_ID", shadowOf(webView).getLastLoadedUrl());
	}
}
