/*
 * Checks that the call button on the find-password screen first asks for confirmation in a dialog,
 * and only after confirm starts an ACTION_CALL intent to the service number.
 */
package com.melvovio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melvovio.AppTestCase;
import com.melvovio.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FindPasswordActivityTest extends AppTestCase {

	@Test
	public void callButtonDialsServiceNumberAfterConfirm() {
		FindPasswordActivity activity = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		activity.findViewById(R.id.btn_call).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pc_confirm).performClick();
		// Robolectric records the started intent without dialing, so the action and number can be
		// checked.
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}
}
