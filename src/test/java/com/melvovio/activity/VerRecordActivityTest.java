/*
 * Checks VerRecordActivity's verification records. The default date range lists per-day totals,
 * and a row opens VerRecordDetailActivity with that day passed as JSON. An end date before the
 * start is refused with a toast, while an end equal to the start is accepted. A start-date picker
 * left open across recreation must still write into the recreated screen. pickEndDate and pick
 * drive the real DatePickerDialog: set a date, press the positive button, then wait for the dialog
 * to close. All expected dates are computed from the run date through daysAgo.
 */
package com.melvovio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.AppTestCase;
import com.melvovio.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VerRecordActivityTest extends AppTestCase {

	/**
	 * Formats today minus n days as yyyy-MM-dd, the text the date fields are compared against; n =
	 * 0 gives today and n = 7 the default start.
	 */
	private static String daysAgo(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -n);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	@Test
	public void defaultRangeListsDayTotalsAndRowOpensDetail() throws Exception {
		login("staff01", "123456");
		VerRecordActivity activity = Robolectric.buildActivity(VerRecordActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_verrec);
		// Three laid-out children means every day row in the default range is on screen; the
		// adapter count then confirms there are no more.
		waitUntil(() -> list.getChildCount() == 3);
		assertEquals(3, list.getAdapter().getCount());
		// The summary sums all listed days: 15 codes in total, of which the first day holds 12,
		// with the amount shown to two decimals.
		assertEquals("共验证15张消费码 共计￥2520.00", ((TextView) activity.findViewById(R.id.tv_search_info)).getText().toString());
		// The first row is yesterday, the newest day, so its JSON must carry daysAgo(1) and an
		// order count of 12.
		list.getChildAt(0).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(VerRecordDetailActivity.class.getName(), next.getComponent().getClassName());
		JSONObject day = new JSONObject(next.getStringExtra("verifyObj"));
		assertEquals(daysAgo(1), day.getString("verifyTime"));
		assertEquals("12", day.getString("orderCount"));
	}

	@Test
	public void endDateBeforeStartIsRefusedAndSameDayAccepted() {
		login("staff01", "123456");
		VerRecordActivity activity = Robolectric.buildActivity(VerRecordActivity.class).setup().get();
		TextView end = (TextView) activity.findViewById(R.id.tv_endTime);
		// Eight days ago is before the default start of seven days ago, so the pick is refused and
		// both fields keep their values.
		pickEndDate(activity, 8);
		assertEquals("结束时间必须大于起始时间", ShadowToast.getTextOfLatestToast());
		assertEquals(daysAgo(0), end.getText().toString());
		assertEquals(daysAgo(7), ((TextView) activity.findViewById(R.id.tv_startTime)).getText().toString());
		// An end equal to the start is accepted, so the end field changes to seven days ago.
		pickEndDate(activity, 7);
		assertEquals(daysAgo(7), end.getText().toString());
	}

	@Test
	public void startPickerOpenAcrossRecreationSetsNewScreensStart() {
		login("staff01", "123456");
		ActivityController<VerRecordActivity> controller = Robolectric.buildActivity(VerRecordActivity.class).setup();
		controller.get().findViewById(R.id.ll_startTime).performClick();
		// Waiting for the dialog makes sure the picker fragment exists before recreation, so the
		// fragment manager can restore it under the tag datePicker.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		controller.recreate();
		VerRecordActivity activity = controller.get();
		// The dialog is taken from the restored fragment rather than from ShadowDialog's latest
		// dialog. The assert then proves the restored picker writes to the new activity, not the
		// destroyed one.
		DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("datePicker");
		pick((DatePickerDialog) picker.getDialog(), 3);
		assertEquals(daysAgo(3), ((TextView) activity.findViewById(R.id.tv_startTime)).getText().toString());
	}

	private static void pickEndDate(VerRecordActivity activity, int daysAgo) {
		activity.findViewById(R.id.ll_endTime).performClick();
		// isShowing is needed because the latest dialog may still be an earlier, already dismissed
		// picker.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
		pick((DatePickerDialog) ShadowDialog.getLatestDialog(), daysAgo);
	}

	private static void pick(DatePickerDialog dialog, int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		// Calendar months count from 0, as updateDate expects, so the values pass through
		// unchanged.
		dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting for the dismissal lets the positive-button handling finish before the caller
		// asserts on the fields or opens another picker.
		waitUntil(() -> !dialog.isShowing());
	}
}
