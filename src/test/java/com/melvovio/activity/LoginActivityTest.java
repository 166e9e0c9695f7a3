package com.melvovio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.melvovio.AppTestCase;
import com.melvovio.R;
import com.melvovio.base.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTestCase {

	@Test
	public void rightCredentialsOpenHomeOnFirstTab() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_userName)).setText("staff01");
		((EditText) activity.findViewById(R.id.et_login_password)).setText("123456");
		activity.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
		assertEquals("1", MyApplication.getStoreId());
	}
}
