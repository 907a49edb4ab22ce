/*
 * Checks the member grid: which cells start which screens, and registration through the form,
 * including its validation and a server failure. It also checks the member file built from the
 * stored profile, the hotline list's dial Intents and the event list's detail Intents. Shared
 * helpers open the grid through ActivityMain, tap cells and fill the register form, and DialogTest
 * and MessageTest reuse s() and settle(). Registration results live in the "Prefs" shared
 * preferences, so the tests read them there and expect the file to be empty when a registration is
 * refused.
 */
package com.welvador.im4s.fulitong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvador.im4s.fulitong.activity.*;

import apphost.AppTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The member grid and the screens it opens. */
public class MemberTest extends AppTest {
	/** The register form's fields, in the order member() gives their values. */
	private static final int[] FORM = { R.id.et_username, R.id.et_password, R.id.et_repassword, R.id.et_name,
			R.id.et_telphone, R.id.et_carname, R.id.et_car_no, R.id.et_chejia, R.id.et_fadongji };

	/**
	 * Resolves a string resource through the application, so the expected texts follow the
	 * resource files.
	 */
	static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static SharedPreferences prefs() {
		// This is the preference file where a registration leaves user_id and the profile and
		// which logout empties, so the tests inspect it directly.
		return RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", Activity.MODE_PRIVATE);
	}

	/** Waits until no loading dialog shows (ActivityMain also starts the news tab, which loads). */
	static void settle() {
		// Every shown dialog is checked, not just the latest, because another tab's load can open
		// its dialog after the screen under test opens its own.
		waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	/** The member tab as the home page opens it. */
	static GridView grid() {
		// tabIndex 4 makes ActivityMain open with the member tab as its current activity.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class).putExtra("tabIndex", 4);
		GridView grid = (GridView) start(ActivityMain.class, intent).getCurrentActivity().findViewById(R.id.gridView);
		settle();
		return grid;
	}

	/** Taps a cell; the Intent it started, or null. */
	static Intent tap(GridView grid, int cell) {
		// Clearing first means a cell that starts nothing returns null, not an Intent left over
		// from an earlier tap.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens a member grid cell's screen. */
	static <T extends Activity> T open(int cell, Class<T> cls) {
		Intent intent = tap(grid(), cell);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** Register form values in FORM's order, with a fresh user name and phone. */
	static String[] member() {
		// The last eight digits of nanoTime make the name, phone and plate differ between runs.
		// For example, a tail of 12345678 gives phone 13912345678 and plate 粤A45678.
		String n = String.valueOf(System.nanoTime()), tail = n.substring(n.length() - 8);
		return new String[] { "u" + n, "pw1", "pw1", "王" + tail, "139" + tail, "轩逸", "粤A" + tail.substring(3),
				"VIN" + tail, "ENG" + tail };
	}

	/** Fills the form, picks 2020-5-6 as registration date and taps register. */
	static void submit(ActivityRegister r, String[] values) {
		for (int i = 0; i < FORM.length; i++)
			((EditText) r.findViewById(FORM[i])).setText(values[i]);
		// Month 4 is May because DatePickerDialog counts months from zero, which is why the stored
		// date reads 2020-5-6.
		pickDate(r, R.id.et_dengji_date, 2020, 4, 6);
		r.findViewById(R.id.button_register).performClick();
	}

	/** Registers a new member from the member grid; returns the values. */
	static String[] register() {
		String[] m = member();
		ActivityRegister r = open(0, ActivityRegister.class);
		submit(r, m);
		// The register screen finishes after a successful registration, so isFinishing signals
		// that the server accepted it.
		waitUntil(r::isFinishing);
		return m;
	}

	static void pickDate(Activity a, int field, int year, int month, int day) {
		a.findViewById(field).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		// Idling the main looper lets any work posted by the positive button run before the caller
		// goes on.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void gridCellsOpenTheirScreens() {
		GridView grid = grid();
		// There are eleven cells, and null in screens marks a cell whose tap starts no Intent.
		assertEquals(11, grid.getAdapter().getCount());
		Class<?>[] screens = { ActivityRegister.class, ActivityShouhou.class, ActivityShicheng.class,
				ActivityYewu.class, null, null, ActivityTabHuodong.class, null, null, null, null };
		// titles is shorter than screens, but it is only read for cells 0 to 3 and 6, since null
		// cells skip ahead first.
		int[] titles = { R.string.dangan, R.string.shouhou, R.string.shicheng, R.string.yewu, 0, 0, R.string.huodong };
		for (int cell = 0; cell < screens.length; cell++) {
			Intent intent = tap(grid, cell);
			if (screens[cell] == null) {
				assertNull("cell " + cell, intent);
				continue;
			}
			assertEquals(screens[cell].getName(), intent.getComponent().getClassName());
			assertEquals(s(titles[cell]), intent.getStringExtra("title"));
		}
		// Once a user_id is stored, cell 0 opens the member file instead of the register form.
		prefs().edit().putString("user_id", "1001").commit();
		Intent intent = tap(grid, 0);
		assertEquals(ActivityDangan.class.getName(), intent.getComponent().getClassName());
		assertEquals(s(R.string.dangan), intent.getStringExtra("title"));
	}

	@Test
	public void registerStoresTheProfile() {
		String[] m = member();
		ActivityRegister r = open(0, ActivityRegister.class);
		assertEquals(s(R.string.dangan), shown(r, R.id.title_bar_text));
		submit(r, m);
		waitUntil(r::isFinishing);
		assertEquals(s(R.string.warn6), ShadowToast.getTextOfLatestToast());
		SharedPreferences p = prefs();
		assertFalse(p.getString("user_id", "").isEmpty());
		// null skips the two password fields, which are not checked against the preferences.
		String[] keys = { "user_name", null, null, "name", "telphone", "car_name", "car_no", "chejia", "fadongji" };
		for (int i = 0; i < keys.length; i++)
			if (keys[i] != null)
				assertEquals(keys[i], m[i], p.getString(keys[i], null));
		assertEquals("2020-5-6", p.getString("dengji_date", null));
		// A new member's credit is stored as "0".
		assertEquals("0", p.getString("credit", null));
	}

	@Test
	public void registerRejectsEmptyFieldsDifferentPasswordsAndTakenNames() {
		ActivityRegister r = open(0, ActivityRegister.class);
		String[] m = member();
		// Both the blank fadongji field and the mismatched passwords are refused without finishing
		// the screen or storing anything.
		m[8] = "";
		submit(r, m);
		assertEquals(s(R.string.warn1), ShadowToast.getTextOfLatestToast());
		m = member();
		m[2] = "pw2";
		submit(r, m);
		assertEquals(s(R.string.warn4), ShadowToast.getTextOfLatestToast());
		assertFalse(r.isFinishing());
		assertTrue(prefs().getAll().isEmpty());

		m[2] = m[1];
		submit(r, m);
		waitUntil(r::isFinishing);
		// Clearing the preferences logs the first account out, so cell 0 opens the register form
		// again. The phone changes from 139 to 138 but the user name is kept, so warn5 points at
		// the taken name.
		prefs().edit().clear().commit();
		ActivityRegister again = open(0, ActivityRegister.class);
		m[4] = "138" + m[4].substring(3);
		submit(again, m);
		// The taken-name answer arrives asynchronously, so the toast is awaited rather than read
		// at once.
		waitUntil(() -> s(R.string.warn5).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		assertTrue(prefs().getAll().isEmpty());

		AppTestRunner.stopServer();
		try {
			ActivityRegister down = open(0, ActivityRegister.class);
			submit(down, member());
			// The sending dialog is captured right after submit so the test can check that the
			// failure path closes it.
			Dialog sending = ShadowDialog.getLatestDialog();
			waitUntil(() -> s(R.string.service_form_toast_submit_failed).equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(sending.isShowing());
			assertFalse(down.isFinishing());
			assertTrue(prefs().getAll().isEmpty());
		} finally {
			AppTestRunner.startServer();
		}
	}

	@Test
	public void memberFileShowsProfileSearchesAndLogsOut() {
		String[] m = register();
		ActivityDangan d = open(0, ActivityDangan.class);
		int[] fields = { R.id.tv_dangan1, R.id.tv_dangan2, R.id.tv_dangan3, R.id.tv_dangan4, R.id.tv_dangan5,
				R.id.tv_dangan6, R.id.tv_dangan7 };
		// By FORM's order, m[3], m[5], m[6], m[4], m[7] and m[8] are name, car_name, car_no,
		// telphone, chejia and fadongji. They are followed by the starting credit "0".
		String[] values = { m[3], m[5], m[6], m[4], m[7], m[8], "0" };
		for (int i = 0; i < fields.length; i++)
			assertEquals(values[i], shown(d, fields[i]));

		d.findViewById(R.id.search_phone).performClick();
		// The phone search screen opens with the member's phone already filled in.
		ActivitySearchTelephone search = follow(ActivitySearchTelephone.class);
		EditText phone = (EditText) search.findViewById(R.id.et_phone);
		assertEquals(m[4], phone.getText().toString());
		// A phone made only of a space is refused with warn1 before any dialog opens, so the
		// latest dialog is still the same object as before.
		phone.setText(" ");
		Dialog before = ShadowDialog.getLatestDialog();
		search.findViewById(R.id.search_phone).performClick();
		assertEquals(s(R.string.warn1), ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowDialog.getLatestDialog());

		d.findViewById(R.id.logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The logout confirmation's work runs once the main looper idles. After that the
		// preferences are empty and the file screen is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs().getAll().isEmpty());
		assertTrue(d.isFinishing());
	}

	@Test
	public void hotlineRowsDialTheirNumbers() {
		ActivityYewu y = open(3, ActivityYewu.class);
		assertEquals(s(R.string.yewu), shown(y, R.id.title_bar_text));
		ListView list = (ListView) y.findViewById(R.id.yewu_list);
		String[] lines = y.getResources().getStringArray(R.array.telephone);
		assertEquals(lines.length, list.getAdapter().getCount());
		for (int i = 0; i < lines.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(lines[i] + "\n", text(row));
			list.performItemClick(row, i, list.getAdapter().getItemId(i));
			Intent dial = nextStarted();
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			assertEquals("tel", dial.getData().getScheme());
			// Only digits are compared, so separators or labels in the telephone array entries do
			// not matter.
			assertEquals(lines[i].replaceAll("\\D", ""), dial.getData().getSchemeSpecificPart().replaceAll("\\D", ""));
		}
	}

	@Test
	public void eventRowsOpenTheirDetail() throws Exception {
		// huodong.json is read directly, so the expected count, titles and IDs come from the stub
		// data.
		JSONArray events = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/huodong.json")), "UTF-8"));
		ActivityTabHuodong h = open(6, ActivityTabHuodong.class);
		ListView list = (ListView) h.findViewById(R.id.guide_listview);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		assertEquals(events.length(), list.getAdapter().getCount());
		for (int i = 0; i < events.length(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// contains is used because the row shows more text than the title.
			assertTrue(text(row), text(row).contains(events.getJSONObject(i).getString("Title") + "\n"));
			list.performItemClick(row, i, list.getAdapter().getItemId(i));
			Intent detail = nextStarted();
			assertEquals(ActivityNewsDetail.class.getName(), detail.getComponent().getClassName());
			// Each event row opens ActivityNewsDetail with that event's ID as the id extra.
			assertEquals(events.getJSONObject(i).getString("ID"), detail.getStringExtra("id"));
		}
	}
}
