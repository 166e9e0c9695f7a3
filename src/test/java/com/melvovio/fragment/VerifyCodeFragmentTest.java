/*
 * Tests the keypad on HomeActivity's first tab, whose fragment has the tag fragmentFirst. Typed
 * digits appear in groups of four. A verified code opens CheckCodeSuccessActivity with the result
 * as JSON, and the success screen shows the code, service and appointment. Entering the same code
 * again is refused with an alert. The result still opens after the home activity is destroyed, and
 * input stops at twelve digits. type() maps each digit character to its button through KEYS.
 */
package com.melvovio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovio.AppTestCase;
import com.melvovio.R;
import com.melvovio.activity.CheckCodeSuccessActivity;
import com.melvovio.activity.HomeActivity;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class VerifyCodeFragmentTest extends AppTestCase {

	/**
	 * Indexed by digit value, so KEYS[3] is the button for 3.
	 */
	private static final int[] KEYS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
			R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

	private HomeActivity home() {
		login("staff01", "123456");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertNotNull(home.getSupportFragmentManager().findFragmentByTag("fragmentFirst"));
		return home;
	}

	private static void type(HomeActivity home, String digits) {
		for (char c : digits.toCharArray()) {
			// c - '0' turns the character '7' into index 7.
			home.findViewById(KEYS[c - '0']).performClick();
		}
	}

	@Test
	public void keypadCodeIsVerifiedAndUsedCodeRefused() throws Exception {
		HomeActivity home = home();
		EditText code = (EditText) home.findViewById(R.id.edt_code);
		type(home, "100000000001");
		// Twelve digits show as three groups of four, separated by spaces.
		assertEquals("1000 0000 0001", code.getText().toString());
		home.findViewById(R.id.button_ver).performClick();
		// The one-element array lets the lambda keep the intent it polled. The class-name check
		// skips any other activity started before the result screen.
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null
				&& CheckCodeSuccessActivity.class.getName().equals(started[0].getComponent().getClassName()));
		JSONObject result = new JSONObject(started[0].getStringExtra("checkCodeResult"));
		assertEquals("全身按摩90分钟", result.getString("serviceName"));
		CheckCodeSuccessActivity success = Robolectric.buildActivity(CheckCodeSuccessActivity.class, started[0]).setup().get();
		assertEquals("100000000001", ((TextView) success.findViewById(R.id.tv_verifyCode)).getText().toString());
		assertEquals("全身按摩90分钟", ((TextView) success.findViewById(R.id.tv_serviceName)).getText().toString());
		// The appointment is tomorrow from 11:00 to 12:00, joined by an em dash and built from
		// today's date.
		assertEquals(LocalDate.now().plusDays(1) + " 11:00 — 12:00", ((TextView) success.findViewById(R.id.tv_appointTime)).getText().toString());

		// A successful verify clears the input, so the same code can be typed again.
		assertEquals("", code.getText().toString());
		type(home, "100000000001");
		home.findViewById(R.id.button_ver).performClick();
		// An earlier alert may still be the latest one, so the wait repeats until the used-code
		// message itself appears.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "该消费码已使用".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void codeVerifiedAfterHomeClosedStillOpensResult() {
		login("staff01", "123456");
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		type(home, "100000000001");
		home.findViewById(R.id.button_ver).performClick();
		// Home is destroyed before the answer arrives. peek leaves the intent in place for the get
		// below.
		controller.pause().stop().destroy();
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(CheckCodeSuccessActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void keypadStopsAtTwelveDigits() {
		HomeActivity home = home();
		// Thirteen digits are typed; the final 3 is dropped, leaving 1234 5678 9012.
		type(home, "1234567890123");
		assertEquals("1234 5678 9012", ((EditText) home.findViewById(R.id.edt_code)).getText().toString());
	}
}
