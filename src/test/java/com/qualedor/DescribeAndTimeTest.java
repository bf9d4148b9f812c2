/*
 * Checks Step 2's job description and timing buttons, and the calendar screen that picks time
 * slots. Step 2 is reached through openStep2. Views are then found by id, or by tag for calendar
 * cells, and clicked, and the chosen times are read from QualedorApp's shared list. Both screens
 * write to that list, and it is null after a cancelled pick. The last test shifts the default time
 * zone to put the clock at chosen hours and restores it afterwards.
 */
package com.qualedor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.qualedor.activities.*;
import com.qualedor.app.QualedorApp;

/** Jobs 4 and 5: describing the job in Step 2 and choosing when, there and in the time slot screen. */
@RunWith(RobolectricTestRunner.class)
public class DescribeAndTimeTest {

	/** Launches the app, searches Plumbers in 94103 on Step 1 and returns the Step 2 that opens. */
	static SCStep2DetailsActivity openStep2(AppDriver driver) throws Exception {
		return CallCompaniesTest.search(driver, StartAndSearchTest.toStep1(driver));
	}

	/**
	 * Finds the view by id when given an Integer and by tag otherwise, then returns the resource
	 * id the shadow recorded for its drawable, so states are compared by resource.
	 */
	static int image(Activity activity, Object idOrTag) {
		ImageView view = idOrTag instanceof Integer ? activity.findViewById((Integer) idOrTag)
				: activity.getWindow().getDecorView().findViewWithTag(idOrTag);
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Calendar cells carry tags such as box23; a missing tag gives a null view and performClick
	 * throws.
	 */
	static void tap(Activity activity, String tag) {
		activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
	}

	static List<String> times() {
		// Step 2 and the calendar both write this list, so one read reflects the buttons and the
		// saved slots.
		return QualedorApp.getSharedApplication().getServiceTimeChoosed();
	}

	static String shown(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Today plus the given days, formatted in the default locale and time zone; e.g. day(1,
	 * "yyyy-MM-dd") is tomorrow's date.
	 */
	static String day(int plus, String pattern) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, plus);
		return new SimpleDateFormat(pattern).format(calendar.getTime());
	}

	static String latestDialogMessage() {
		// Asserts the alert is still showing, so an earlier dialog that was dismissed cannot pass
		// the check.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void describeTheJobAndChooseWhen() throws Exception {
		SCStep2DetailsActivity step2 = openStep2(new AppDriver());
		assertEquals("Plumbers", shown(step2, R.id.title_text));
		// The limit is 250; "My kitchen sink leaks" is 21 characters, which leaves 229.
		assertEquals("250 characters left", shown(step2, R.id.details_charactercount_text_view));
		EditText details = step2.findViewById(R.id.details_edit_text);
		details.setText("My kitchen sink leaks");
		assertEquals("229 characters left", shown(step2, R.id.details_charactercount_text_view));
		// The field cuts 300 characters to 250, so the count reads 0.
		details.setText("x".repeat(300));
		assertEquals(250, details.length());
		assertEquals("0 characters left", shown(step2, R.id.details_charactercount_text_view));

		// Now stores box41=Now; Any Time replaces it with box42=Next Week and unselects Now; a
		// second tap on Any Time empties the list.
		step2.findViewById(R.id.nowButton).performClick();
		assertEquals(Arrays.asList("box41=Now"), times());
		assertEquals(R.drawable.theme2_new_theme_now_selected, image(step2, R.id.nowButton));
		step2.findViewById(R.id.anyTimeButton).performClick();
		assertEquals(Arrays.asList("box42=Next Week"), times());
		assertEquals(R.drawable.theme2_new_theme_now_normal, image(step2, R.id.nowButton));
		assertEquals(R.drawable.theme2_new_theme_any_time_selected, image(step2, R.id.anyTimeButton));
		step2.findViewById(R.id.anyTimeButton).performClick();
		assertEquals(Collections.emptyList(), times());
		assertEquals(R.drawable.theme2_new_theme_any_time_normal, image(step2, R.id.anyTimeButton));
	}

	@Test
	public void pickTimeSlotsUpToTheLimit() throws Exception {
		AppDriver driver = new AppDriver();
		SCStep2DetailsActivity step2 = openStep2(driver);
		step2.findViewById(R.id.PickTimeButton).performClick();
		SCCalenderSelectTimeSlotActivity calendar = (SCCalenderSelectTimeSlotActivity) driver.followNext();
		// Today and the next six days, each as a weekday name then MM/dd, must appear in this
		// order among the screen's texts.
		List<String> headers = new ArrayList<String>();
		for (int i = 0; i < 7; i++)
			headers.addAll(Arrays.asList(day(i, "EEE"), day(i, "MM/dd")));
		assertTrue(Collections.indexOfSubList(AppDriver.texts(calendar.getWindow().getDecorView()), headers) >= 0);

		// Five picks reach the limit; a sixth, box37, brings the limit alert and the cell stays
		// unselected.
		for (String tag : new String[] { "box12", "box23", "box34", "box15", "box42" })
			tap(calendar, tag);
		assertEquals(R.drawable.theme2_cell_selected, image(calendar, "box23"));
		tap(calendar, "box37");
		assertEquals("You can pick up to 5 time slots.", latestDialogMessage());
		assertEquals(R.drawable.theme2_cell_bg, image(calendar, "box37"));
		calendar.onClickSaveButton(null);
		assertTrue(calendar.isFinishing());
		driver.returnToPrevious();

		// The tag's last digit is the day column, with column 1 being today, so box12 is tomorrow
		// and box15 four days ahead; box42 keeps its Next Week value.
		assertEquals(Arrays.asList("box12=" + day(1, "yyyy-MM-dd"), "box23=" + day(2, "yyyy-MM-dd"),
				"box34=" + day(3, "yyyy-MM-dd"), "box15=" + day(4, "yyyy-MM-dd"), "box42=Next Week"), times());
		assertEquals(R.drawable.theme2_new_theme_pick_up_selected, image(step2, R.id.PickTimeButton));
		assertEquals(R.drawable.theme2_new_theme_any_time_selected, image(step2, R.id.anyTimeButton));
		// With five slots held, Now is refused with the same alert and the list stays at five.
		step2.findViewById(R.id.nowButton).performClick();
		assertEquals("You can pick up to 5 time slots.", latestDialogMessage());
		assertEquals(5, times().size());
		assertEquals(R.drawable.theme2_new_theme_now_normal, image(step2, R.id.nowButton));
	}

	@Test
	public void cancelAndBackDropThePicks() throws Exception {
		AppDriver driver = new AppDriver();
		SCStep2DetailsActivity step2 = openStep2(driver);
		step2.findViewById(R.id.nowButton).performClick();
		step2.findViewById(R.id.PickTimeButton).performClick();
		SCCalenderSelectTimeSlotActivity calendar = (SCCalenderSelectTimeSlotActivity) driver.followNext();
		// Now chosen on Step 2 shows as the selected box41 in the calendar.
		assertEquals(R.drawable.theme2_new_theme_big_now_selected, image(calendar, "box41"));
		tap(calendar, "box12");
		// Cancel discards the whole choice, the earlier Now included: the list becomes null and
		// both Step 2 buttons return to normal.
		calendar.onClickCancelButton(null);
		assertTrue(calendar.isFinishing());
		assertNull(times());
		driver.returnToPrevious();
		assertEquals(R.drawable.theme2_new_theme_now_normal, image(step2, R.id.nowButton));
		assertEquals(R.drawable.theme2_new_theme_pick_up_normal, image(step2, R.id.PickTimeButton));

		step2.findViewById(R.id.PickTimeButton).performClick();
		calendar = (SCCalenderSelectTimeSlotActivity) driver.followNext();
		tap(calendar, "box13");
		// Back drops the new pick just as Cancel does.
		calendar.onBackPressed();
		assertTrue(calendar.isFinishing());
		assertNull(times());
	}

	/** The device's time zone puts its clock at each hour; today's slots that have passed are greyed. */
	@Test
	public void todaysPassedSlotsFollowTheClock() throws Exception {
		AppDriver driver = new AppDriver();
		SCStep2DetailsActivity step2 = openStep2(driver);
		TimeZone zone = TimeZone.getDefault();
		try {
			for (int hour : new int[] { 0, 9, 11, 16, 21 }) {
				// The offset that makes the local hour equal hour; e.g. UTC 14 and hour 9 give -5,
				// formatted as GMT-05:00.
				int offset = hour - ZonedDateTime.now(ZoneOffset.UTC).getHour();
				TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
				step2.findViewById(R.id.PickTimeButton).performClick();
				Activity calendar = driver.followNext();
				// The first three rows of today's column end at 10, 15 and 20; a row has passed
				// once the hour is past its end, e.g. at 16 rows 1 and 2 are greyed and row 3 is
				// still open.
				String[] today = { "box11", "box21", "box31" };
				for (int i = 0; i < 3; i++) {
					boolean passed = hour > new int[] { 10, 15, 20 }[i];
					assertEquals(hour + " " + today[i], !passed,
							calendar.getWindow().getDecorView().findViewWithTag(today[i]).isClickable());
					assertEquals(passed ? R.drawable.theme2_passed_event : R.drawable.theme2_cell_bg, image(calendar, today[i]));
				}
				// Back to Step 2 so that each hour opens a fresh calendar.
				calendar.onBackPressed();
				driver.returnToPrevious();
			}
		} finally {
			// Restores the zone so later tests in the same JVM do not inherit the shifted clock.
			TimeZone.setDefault(zone);
		}
	}
}
