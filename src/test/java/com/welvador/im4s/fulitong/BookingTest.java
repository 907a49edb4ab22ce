/*
 * Drives the booking screens end to end against the local dealer server. A test registers a
 * member, fills the after-sales form (ActivityShouhou) or test-drive form (ActivityShicheng),
 * posts it and reads the result dialog. It then finds the booking through the phone search reached
 * from the member file. pickTime and confirm idle the main looper directly, while post and
 * bookings use waitUntil until a worker's answer has been handled. Tests that stop the server
 * restart it in finally so later tests find it running.
 */
package com.welvador.im4s.fulitong;

import static com.welvador.im4s.fulitong.MemberTest.open;
import static com.welvador.im4s.fulitong.MemberTest.pickDate;
import static com.welvador.im4s.fulitong.MemberTest.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.welvador.im4s.fulitong.activity.*;

import apphost.AppTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** After-sales and test-drive bookings, found again through the member file's search. */
public class BookingTest extends AppTest {

	/**
	 * Opens the field's time picker, sets the hour and minute, confirms, and then idles the looper
	 * so the field shows the value the screen accepted, which may differ from what was picked.
	 */
	private static void pickTime(Activity a, int field, int hour, int minute) {
		a.findViewById(field).performClick();
		// This cast assumes the click opened a TimePickerDialog as the latest dialog.
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void set(Activity a, int field, String value) {
		((EditText) a.findViewById(field)).setText(value);
	}

	/** Taps post and waits for the answer dialog; its message. */
	private static String post(Activity a) {
		a.findViewById(R.id.button_post).performClick();
		// The progress dialog is the latest dialog right after the click, before any answer
		// arrives. Capturing it here lets the wait below watch it close.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// waitUntil runs the main looper, so the worker's answer is handled and the alert read
		// next is the one showing that answer.
		waitUntil(() -> !progress.isShowing());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Closes the success dialog, which closes the screen. */
	private static void confirm(Activity a) {
		// After the success dialog's positive button runs on the looper, the form must be
		// finishing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	/** The bookings under a phone, as the member file's search lists them: a string a row. */
	private static String[] bookings(String phone) {
		// Grid position 0 leads to ActivityDangan only when a user_id is stored, as ActivityVip
		// shows, so callers must have registered first.
		open(0, ActivityDangan.class).findViewById(R.id.search_phone).performClick();
		ActivitySearchTelephone search = follow(ActivitySearchTelephone.class);
		set(search, R.id.et_phone, phone);
		search.findViewById(R.id.search_phone).performClick();
		ListView list = (ListView) search.findViewById(R.id.listView);
		// The search screen sets its adapter only after the worker finishes, so a non-null adapter
		// means the rows are present.
		waitUntil(() -> list.getAdapter() != null);
		String[] rows = new String[list.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = text(list.getAdapter().getView(i, null, list));
		return rows;
	}

	@Test
	public void afterSalesBookingIsFound() {
		String[] m = MemberTest.register();
		ActivityShouhou a = open(1, ActivityShouhou.class);
		// The month argument 4 appears as 5 in the row asserted below ("2030-5-6"), so pickDate
		// takes a zero-based month.
		pickDate(a, R.id.et_shouhou3, 2030, 4, 6);
		// 10:30 is within the accepted hours, so it is kept and appears as "10:30".
		pickTime(a, R.id.et_shouhou6, 10, 30);
		set(a, R.id.et_shouhou4, "12000");
		set(a, R.id.et_shouhou7, "换机油" + m[0]);
		// the form's car and phone, as the member edited them, are booked
		String phone = "136" + m[4].substring(3);
		set(a, R.id.et_shouhou2, phone);
		set(a, R.id.et_shouhou1, "粤B" + m[6].substring(3));
		set(a, R.id.et_shouhou5, "天籁");
		// warn8 is the success text; every required field has been filled.
		assertEquals(s(R.string.warn8), post(a));
		confirm(a);
		// Searching by the edited phone rather than the registered one must find exactly this
		// booking.
		String[] rows = bookings(phone);
		assertEquals(1, rows.length);
		// The first line of the row is the booking date and time: "2030-5-6" from the picker and
		// "10:30".
		assertTrue(rows[0], rows[0].startsWith("2030-5-6 10:30\n"));
		assertTrue(rows[0], rows[0].contains("12000") && rows[0].contains("换机油" + m[0]));
		// The car name and plate are joined into one line in the form "车型：…，车牌：…".
		assertTrue(rows[0], rows[0].contains("车型：天籁，车牌：粤B" + m[6].substring(3)));
	}

	@Test
	public void afterSalesClampsTimeAndReportsEmptyFieldsAndFailures() {
		// a member without a name: the server refuses the booking
		MemberTest.prefs().edit().putString("telphone", "13700000001").putString("car_no", "粤A00001")
				.putString("car_name", "轩逸").commit();
		ActivityShouhou a = open(1, ActivityShouhou.class);
		EditText time = (EditText) a.findViewById(R.id.et_shouhou6);
		// 8:45 is before the earliest time and becomes 9:00, and 18:30 is after the latest and
		// becomes 18:00. 10:05 is kept, with the minute padded to two digits.
		pickTime(a, R.id.et_shouhou6, 8, 45);
		assertEquals("9:00", time.getText().toString());
		pickTime(a, R.id.et_shouhou6, 18, 30);
		assertEquals("18:00", time.getText().toString());
		pickTime(a, R.id.et_shouhou6, 10, 5);
		assertEquals("10:05", time.getText().toString());

		set(a, R.id.et_shouhou4, "800");
		// With the description still empty, the post only shows the warn1 toast and sends nothing.
		a.findViewById(R.id.button_post).performClick();
		assertEquals(s(R.string.warn1), ShadowToast.getTextOfLatestToast());
		set(a, R.id.et_shouhou7, "刹车异响");
		// The server answers but refuses the booking, and the screen reports it with warn9.
		assertEquals(s(R.string.warn9), post(a));

		// The refusal dialog is dismissed and kept, so the next check can show that the failure
		// below opens a new dialog.
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		refused.dismiss();
		// With no server, the request itself fails; it must show the same warn9 text, in a fresh
		// dialog.
		AppTestRunner.stopServer();
		try {
			assertEquals(s(R.string.warn9), post(a));
			assertNotSame(refused, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			// This runs even if an assertion failed, so later tests find the server running.
			AppTestRunner.startServer();
		}
	}

	@Test
	public void testDriveBookingIsFound() throws Exception {
		// The expected car list is read from the server's data directory, so the spinner is
		// checked entry by entry against the same data.
		JSONArray cars = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/shicheng_cars.json")), "UTF-8"));
		String[] m = MemberTest.register();
		ActivityShicheng a = open(2, ActivityShicheng.class);
		Spinner spinner = (Spinner) a.findViewById(R.id.shicheng_chexi_spinner);
		// The spinner's adapter is set once the worker has loaded the car list.
		waitUntil(() -> spinner.getAdapter() != null);
		assertEquals(cars.length(), spinner.getAdapter().getCount());
		for (int i = 0; i < cars.length(); i++)
			assertEquals(cars.getJSONObject(i).getString("CarName"), spinner.getAdapter().getItem(i));
		// Index 2 is the third car; its CarName must appear in the found booking.
		spinner.setSelection(2);
		// Month 5 appears as 6 in the row ("2030-6-7").
		pickDate(a, R.id.et_shicheng3, 2030, 5, 7);
		// The minute 5 is padded, so the row shows "14:05".
		pickTime(a, R.id.et_shicheng5, 14, 5);
		// the form's name and phone, as the member edited them, are booked
		String phone = "135" + m[4].substring(3);
		set(a, R.id.et_shicheng1, "张三");
		set(a, R.id.et_shicheng2, phone);
		assertEquals(s(R.string.warn8), post(a));
		confirm(a);
		String[] rows = bookings(phone);
		assertEquals(1, rows.length);
		assertTrue(rows[0], rows[0].startsWith("2030-6-7 14:05\n"));
		assertTrue(rows[0], rows[0].contains(cars.getJSONObject(2).getString("CarName")));
	}

	@Test
	public void testDriveWithTheServerDownReportsTheFailure() {
		// The server is stopped before the screen opens, so the car list load fails as well.
		AppTestRunner.stopServer();
		try {
			ActivityShicheng a = open(2, ActivityShicheng.class);
			Spinner spinner = (Spinner) a.findViewById(R.id.shicheng_chexi_spinner);
			waitUntil(() -> spinner.getAdapter() != null);
			// A failed load still installs an adapter, but an empty one.
			assertEquals(0, spinner.getAdapter().getCount());
			set(a, R.id.et_shicheng1, "张三");
			set(a, R.id.et_shicheng2, "13500000001");
			pickTime(a, R.id.et_shicheng5, 14, 5);
			// post expects a progress dialog, so name, phone and time pass the form's checks even
			// with an empty car list. The failed request then shows warn9.
			assertEquals(s(R.string.warn9), post(a));
		} finally {
			AppTestRunner.startServer();
		}
	}
}
