/*
 * Tests the location, guide and honours tabs, plus the refresh behaviour of the guide lists and
 * the event list. tab starts ActivityMain at a given tabIndex and returns the activity it
 * currently hosts. The guide screen swaps two sub activities through its LocalActivityManager when
 * the guide1 and guide2 buttons are clicked. shownTitles checks that the expected sub activity is
 * current, that its window is actually placed in the container, and that its list has loaded.
 * Expected titles, ids and picture bytes are read from the stubs/data files the server answers
 * with.
 */
package com.welvador.im4s.fulitong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvador.im4s.fulitong.activity.*;
import com.welvador.im4s.fulitong.adapter.AdapterNews;
import com.welvador.im4s.fulitong.entity.EntityNews;
import com.welvador.im4s.fulitong.utils.Im4sUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The location, guide and honours tabs. */
public class PlacesTest extends AppTest {

	@Test
	public void locationButtonsOpenTheMapAtEachSite() {
		Activity map = tab(2);
		// Each row holds a button id and two string resources; joined with a comma, the two
		// strings must equal the geo URI's part before any query.
		int[][] sites = { { R.id.map_button_location_im4s, R.string.map_im4s_wei, R.string.map_im4s_jing },
				{ R.id.map_button_location_im4s_conghua, R.string.map_im4s_wei1, R.string.map_im4s_jing1 } };
		for (int[] site : sites) {
			map.findViewById(site[0]).performClick();
			Intent intent = nextStarted();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			Uri geo = intent.getData();
			assertEquals("geo", geo.getScheme());
			// split drops a query such as ?q=... that may follow the coordinates.
			assertEquals(map.getString(site[1]) + "," + map.getString(site[2]), geo.getSchemeSpecificPart().split("\\?")[0]);
		}
	}

	@Test
	public void guideSwitchesListsAndOpensArticles() throws Exception {
		ActivityGuide guide = (ActivityGuide) tab(3);
		// The guide opens on its first list.
		assertEquals(titles("guide1.json"), shownTitles(guide, ActivitySubGuide1.class));
		guide.findViewById(R.id.guide2).performClick();
		assertEquals(titles("guide2.json"), shownTitles(guide, ActivitySubGuide2.class));
		guide.findViewById(R.id.guide1).performClick();
		// Captured after switching back, so the item click below goes to the ActivitySubGuide1 now
		// shown.
		Activity sub = guide.getLocalActivityManager().getCurrentActivity();
		assertEquals(titles("guide1.json"), shownTitles(guide, ActivitySubGuide1.class));

		ListView list = (ListView) sub.findViewById(R.id.guide_listview);
		// Position 1 is the second entry; this adapter has no header row, so it matches index 1 in
		// guide1.json.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
		Intent intent = nextStarted();
		assertEquals(ActivityNewsDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals(data("guide1.json").getJSONObject(1).getString("ID"), intent.getStringExtra("id"));
	}

	@Test
	public void honoursShowTheServersThreePictures() throws Exception {
		Activity rongyu = tab(5);
		GridView grid = (GridView) rongyu.findViewById(R.id.gridView);
		// The grid gets its adapter only once the honours list has arrived.
		waitUntil(() -> grid.getAdapter() != null);
		assertEquals(3, grid.getAdapter().getCount());
		JSONArray pics = data("rongyu.json");
		for (int i = 0; i < 3; i++) {
			ImageView img = (ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.rongyu_img);
			waitUntil(() -> img.getDrawable() != null);
			String url = pics.getJSONObject(i).getString("pic");
			// Each downloaded picture is cached in filesDir under the MD5 of its url plus .img. It
			// must match, byte for byte, the file the server sends for that url's last path
			// segment.
			File cached = new File(rongyu.getFilesDir(), Im4sUtil.getMD5Str(url) + ".img");
			File served = new File("stubs/data/img", url.substring(url.lastIndexOf('/') + 1));
			assertArrayEquals(url, Files.readAllBytes(served.toPath()), Files.readAllBytes(cached.toPath()));
		}
	}

	@Test
	public void guideAndEventListsChangeOnTheMainThreadAndKeepTheCacheOnABadAnswer() throws Exception {
		ActivityGuide guide = (ActivityGuide) tab(3);
		// Waits until the first guide list has loaded before keeping its activity.
		shownTitles(guide, ActivitySubGuide1.class);
		Activity guide1 = guide.getLocalActivityManager().getCurrentActivity();
		guide.findViewById(R.id.guide2).performClick();
		shownTitles(guide, ActivitySubGuide2.class);
		// Three screens share the guide_listview and news_ibtn_refresh ids: both guide lists and
		// the event list on tab 6.
		Activity[] screens = { guide1, guide.getLocalActivityManager().getCurrentActivity(),
				MemberTest.open(6, ActivityTabHuodong.class) };
		List<List<String>> shown = new ArrayList<>();
		for (Activity screen : screens) {
			ListView list = (ListView) screen.findViewById(R.id.guide_listview);
			waitUntil(() -> list.getAdapter().getCount() > 0);
			// Records each screen's rows before any refresh. A good refresh serves the same file
			// again, so the text stays the same while the entity objects change.
			shown.add(rows(list));
			EntityNews first = ((AdapterNews) list.getAdapter()).getmList().get(0);
			screen.findViewById(R.id.news_ibtn_refresh).performClick();
			workersEnd();
			// Before the main looper runs, the list still holds the old first entity; after the
			// idle it holds a new one, so the list changes only on the main thread.
			assertSame(first, ((AdapterNews) list.getAdapter()).getmList().get(0));
			shadowOf(Looper.getMainLooper()).idle();
			assertNotSame(first, ((AdapterNews) list.getAdapter()).getmList().get(0));
		}

		// With bad answers, each refresh must leave the screen showing exactly the rows recorded
		// earlier, so the lists kept from before are not dropped.
		withBadAnswers(() -> {
			for (int i = 0; i < screens.length; i++) {
				screens[i].findViewById(R.id.news_ibtn_refresh).performClick();
				workersEnd();
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(shown.get(i), rows((ListView) screens[i].findViewById(R.id.guide_listview)));
			}
		});
	}

	/**
	 * Each row's full text, not just its title, so a changed date or summary also shows up.
	 */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(text(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	/**
	 * Returns the tab's activity as hosted in ActivityMain; the tests use 2 for the map, 3 for the
	 * guide and 5 for the honours.
	 */
	private static Activity tab(int index) {
		Context app = RuntimeEnvironment.getApplication();
		return start(ActivityMain.class, new Intent(app, ActivityMain.class).putExtra("tabIndex", index)).getCurrentActivity();
	}

	/** The titles the guide's current list shows, once it is the given screen and has loaded. */
	private static List<String> shownTitles(ActivityGuide guide, Class<?> screen) {
		Activity sub = guide.getLocalActivityManager().getCurrentActivity();
		assertEquals(screen, sub.getClass());
		// The sub activity's decor view must be the container's first child, which shows that the
		// sub activity is what the guide displays.
		assertSame(sub.getWindow().getDecorView(), ((android.view.ViewGroup) guide.findViewById(R.id.container)).getChildAt(0));
		ListView list = (ListView) sub.findViewById(R.id.guide_listview);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(text(list.getAdapter().getView(i, null, list)).split("\n")[0]);
		return titles;
	}

	private static List<String> titles(String file) throws Exception {
		JSONArray a = data(file);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < a.length(); i++)
			titles.add(a.getJSONObject(i).getString("Title"));
		return titles;
	}

	private static JSONArray data(String file) throws Exception {
		// Decodes the file explicitly as UTF-8.
		return new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data", file)), "UTF-8"));
	}
}
