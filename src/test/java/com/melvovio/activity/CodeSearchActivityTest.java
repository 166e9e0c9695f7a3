/*
 * Runs the code search screen against the backend replacement. An 11-digit code is refused with a
 * toast. A 12-digit code the server knows fills the project, code, amount and appointment fields.
 * An unknown code shows the server's message in an alert.
 */
package com.melvovio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.melvovio.AppTestCase;
import com.melvovio.R;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CodeSearchActivityTest extends AppTestCase {

	@Test
	public void searchRefusesShortShowsFieldsAndServerMessage() {
		login("staff01", "123456");
		CodeSearchActivity activity = Robolectric.buildActivity(CodeSearchActivity.class).setup().get();
		EditText input = (EditText) activity.findViewById(R.id.et_code);
		TextView project = (TextView) activity.findViewById(R.id.tv_project);

		input.setText("20000000000");
		activity.findViewById(R.id.btn_search).performClick();
		assertEquals("请正确输入12位消费码", ShadowToast.getTextOfLatestToast());

		input.setText("200000000001");
		activity.findViewById(R.id.btn_search).performClick();
		// The search replies on another thread, so the test runs the main looper until the project
		// field is filled.
		waitUntil(() -> project.getText().length() > 0);
		assertEquals("足疗60分钟", project.getText().toString());
		assertEquals("200000000001", ((TextView) activity.findViewById(R.id.tv_verifyCode)).getText().toString());
		// The amount shows as ￥ with two decimals, e.g. 98.00.
		assertEquals("￥98.00", ((TextView) activity.findViewById(R.id.tv_money)).getText().toString());
		// The stub appointment is dated relative to today, so the expected date is computed as
		// yesterday.
		assertEquals(LocalDate.now().minusDays(1) + " 10:00 — 11:00", ((TextView) activity.findViewById(R.id.tv_appointTime)).getText().toString());

		input.setText("999999999999");
		activity.findViewById(R.id.btn_search).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("消费码不存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
