/*
 * Tests the launcher splash and the home page it opens. splash() starts the manifest's launcher
 * and checks its twelve images begin invisible. It then makes the activity visible, advances the
 * main looper by 4800 ms (12 × 300 + 1200) and waits until the splash finishes. home() runs the
 * splash, follows it to MainActivity and returns its ViewFlow, on which shown and flingLeft act.
 * Expected titles, dates and descriptions come from stubs/data/start.json, which the server
 * returns for start_N.xml paths.
 */
package com.welvador.im4s.fulitong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welvador.im4s.fulitong.activity.ActivityMain;
import com.welvador.im4s.fulitong.activity.ActivityNewsDetail;
import com.welvador.im4s.fulitong.activity.MainActivity;
import com.welvador.im4s.fulitong.activity.SpalshActivity;
import com.welvador.im4s.fulitong.utils.Im4sUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.taptwo.android.widget.ViewFlow;

/** The splash and the home page it opens. */
public class StartTest extends AppTest {

	/**
	 * The twelve images the splash fades in, checked invisible before the fade and visible after
	 * it.
	 */
	private static final int[] IMAGES = { R.id.a1, R.id.a2, R.id.a3, R.id.a4, R.id.a5, R.id.a6,
			R.id.a7, R.id.a8, R.id.a9, R.id.a10, R.id.a11, R.id.a12 };
	/**
	 * Label order equals tab order: the label at index i must start ActivityMain with tabIndex i.
	 */
	private static final int[] LABELS = { R.id.tv_news, R.id.tv_cars, R.id.tv_location, R.id.tv_zhinan, R.id.tv_vip };

	private static String startJson() throws Exception {
		return Files.readString(Paths.get("stubs/data/start.json"));
	}

	/** Runs the launcher through its fade-in; its wait for the download runs in real time. */
	private static SpalshActivity splash() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The manifest's launcher must be the splash.
		assertEquals(SpalshActivity.class.getName(), launch.getComponent().getClassName());
		ActivityController<SpalshActivity> controller = Robolectric.buildActivity(SpalshActivity.class, launch);
		// Runs the lifecycle up to resume without making the activity visible, so the images are
		// still invisible here.
		SpalshActivity splash = controller.create().start().postCreate(null).resume().get();
		for (int id : IMAGES)
			assertEquals(View.INVISIBLE, splash.findViewById(id).getVisibility());
		controller.visible(); // Robolectric draws frames here until the animations are over
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12 * 300 + 1200));
		// Finishing depends on a worker thread in real time, so this waits rather than idling
		// further.
		waitUntil(() -> splash.isFinishing());
		return splash;
	}

	private static ViewFlow home() {
		splash();
		// The home page is the activity the splash started, opened from that intent.
		return (ViewFlow) follow(MainActivity.class).findViewById(R.id.viewflow);
	}

	private static String shown(ViewFlow flow, int id) {
		return ((TextView) flow.findViewById(id)).getText().toString();
	}

	/** A quick 200 px swipe to the left, as a finger gives it. */
	private static void flingLeft(View view) {
		// Coordinates are relative to the view, since events go straight to it: x 250 to 150 to 50
		// at y 100, 10 ms apart.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 100, 0));
	}

	@Test
	public void splashFadesInCachesStartPageAndOpensHome() throws Exception {
		SpalshActivity splash = splash();
		for (int id : IMAGES)
			assertEquals(View.VISIBLE, splash.findViewById(id).getVisibility());
		// The cache name is the MD5 of MAIN_PAGER_NEWS formatted with 27525, plus .json; the file
		// must equal start.json exactly, so the raw answer is stored unchanged.
		String name = Im4sUtil.getMD5Str(String.format(Im4sUtil.MAIN_PAGER_NEWS, "27525")) + ".json";
		File cache = new File(splash.getFilesDir(), name);
		assertEquals(startJson(), new String(Files.readAllBytes(cache.toPath()), "UTF-8"));
		// The splash's last act is starting MainActivity.
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void homeSwipesNewsAndOpensDetailAndTabs() throws Exception {
		JSONArray news = new JSONArray(startJson());
		ViewFlow flow = home();
		assertEquals(news.getJSONObject(0).getString("title"), shown(flow, R.id.pager_title));
		assertEquals(news.getJSONObject(0).getString("dateline"), shown(flow, R.id.pager_date));

		// After one fling the second story is shown.
		flingLeft(flow);
		JSONObject second = news.getJSONObject(1);
		assertEquals(second.getString("title"), shown(flow, R.id.pager_title));
		assertEquals(second.getString("dateline"), shown(flow, R.id.pager_date));

		// Clicking the picture opens the story currently shown, so id and title are the second
		// item's aid and title.
		flow.findViewById(R.id.pager_img).performClick();
		Intent detail = nextStarted();
		assertEquals(ActivityNewsDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(second.getString("aid"), detail.getStringExtra("id"));
		assertEquals(second.getString("title"), detail.getStringExtra("title"));

		// The -1 default makes a missing tabIndex extra fail the check.
		for (int tab = 0; tab < LABELS.length; tab++) {
			flow.findViewById(LABELS[tab]).performClick();
			Intent intent = nextStarted();
			assertEquals(ActivityMain.class.getName(), intent.getComponent().getClassName());
			assertEquals(tab, intent.getIntExtra("tabIndex", -1));
		}
	}

	@Test
	public void longDescriptionIsCutAt150ShortOneShownWhole() throws Exception {
		JSONArray news = new JSONArray(startJson());
		String longText = news.getJSONObject(0).getString("description");
		String shortText = news.getJSONObject(1).getString("description");
		// Precondition on the data: the first description must be longer than 150 characters and
		// the second no longer than 150, or the test checks nothing.
		assertTrue(longText.length() > 150 && shortText.length() <= 150);
		ViewFlow flow = home();
		// A long text shows its first 150 characters plus ..., so a 200-character description
		// becomes 153 characters.
		assertEquals(longText.substring(0, 150) + "...", shown(flow, R.id.pager_content));
		flingLeft(flow);
		assertEquals(shortText, shown(flow, R.id.pager_content));
	}
}
