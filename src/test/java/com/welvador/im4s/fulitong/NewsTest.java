/*
 * Tests the news tab that ActivityMain hosts at tabIndex 0, along with the news detail screen.
 * openNews starts the main activity and keeps it and its hosted ActivityNews in the two fields.
 * The helpers pictures, touchPicture and assertShownPicture read those fields, so openNews must
 * run first. Expected titles, ids, urls and bodies come from the JSON files in stubs/data, the
 * same files DealerServer answers with, so the tests follow whatever those files hold. Several
 * tests run background work and then idle the main looper by hand to check when list changes
 * become visible.
 */
package com.welvador.im4s.fulitong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvador.im4s.fulitong.activity.ActivityMain;
import com.welvador.im4s.fulitong.activity.ActivityNews;
import com.welvador.im4s.fulitong.activity.ActivityNewsDetail;
import com.welvador.im4s.fulitong.adapter.AdapterNews;
import com.welvador.im4s.fulitong.entity.EntityNews;
import com.welvador.im4s.fulitong.utils.Im4sUtil;

import apphost.AppTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The news tab and a news item's detail. */
public class NewsTest extends AppTest {

	/**
	 * Set by openNews, and directly by the refresh-before-pictures test; every helper below that
	 * finds views reads them.
	 */
	private ActivityMain main;
	private ActivityNews news;

	/**
	 * Reads a data file as the server sends it, so expected values need no copy in the test.
	 */
	private static String data(String file) throws Exception {
		return Files.readString(Paths.get("stubs/data", file));
	}

	/** Opens the news tab as the home page's label does and waits for the list and the top pictures. */
	private ListView openNews(int rows, int pictures) {
		// a phone's touch screen: out of touch mode the list selects its header row, and that marks every pager dot
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		// tabIndex 0 is the extra the home page's news label sends (StartTest checks label 0 sends
		// 0).
		main = start(ActivityMain.class, new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class).putExtra("tabIndex", 0));
		// The news screen lives inside ActivityMain as its current activity, so its views are
		// looked up on news, not main.
		news = (ActivityNews) main.getCurrentActivity();
		ListView list = (ListView) news.findViewById(R.id.news_listview);
		// The list's adapter counts a header row in front of the items, hence rows + 1: ten news
		// items give a count of 11.
		waitUntil(() -> list.getAdapter().getCount() == rows + 1 && pictures().getChildCount() == pictures);
		return list;
	}

	/**
	 * Unwraps the header adapter; the returned AdapterNews counts and positions items without the
	 * header, so its position 0 is the first news item.
	 */
	private static AdapterNews adapter(ListView list) {
		return (AdapterNews) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private ViewGroup pictures() {
		return (ViewGroup) news.findViewById(R.id.news_layout_image);
	}

	/** A finger on the shown top picture, moved by dx (0: a tap), through the window as the user gives it. */
	private void touchPicture(int dx) {
		// Takes the last visible child; at least one picture must be visible for the rest to work.
		View shown = null;
		for (int i = 0; i < pictures().getChildCount(); i++)
			if (pictures().getChildAt(i).getVisibility() == View.VISIBLE)
				shown = pictures().getChildAt(i);
		int[] at = new int[2];
		shown.getLocationInWindow(at);
		// The gesture is centred on the picture: with dx 200 on a 400 px wide picture at window x
		// 0, down lands at 100, the move at 200 and up at 300; a positive dx swipes right.
		float x = at[0] + shown.getWidth() / 2f - dx / 2f, y = at[1] + shown.getHeight() / 2f;
		View window = main.getWindow().getDecorView();
		// All three events share downTime t and follow at 0, 10 and 20 ms.
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A tap (dx 0) sends only down and up at the same point.
		if (dx != 0)
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2f, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	/**
	 * Requires exactly the picture at index to be visible and the pager dot with the same index to
	 * be selected; the dots container must have at least one child per picture.
	 */
	private void assertShownPicture(int index) {
		ViewGroup dots = (ViewGroup) news.findViewById(R.id.news_layout_pager);
		for (int i = 0; i < pictures().getChildCount(); i++) {
			assertEquals(i == index, pictures().getChildAt(i).getVisibility() == View.VISIBLE);
			assertEquals(i == index, dots.getChildAt(i).isSelected());
		}
	}

	/**
	 * The next started intent must be a view action; its data string is the target url opened by a
	 * top picture tap.
	 */
	private static String viewed() {
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void newsTabListsNewsAndOpensThem() throws Exception {
		JSONArray items = new JSONArray(data("news.json"));
		JSONArray top = new JSONArray(data("topimg.json"));
		ListView list = openNews(items.length(), top.length());
		for (int i = 0; i < items.length(); i++) {
			// Position i + 1 skips the header row at list position 0.
			View row = list.getAdapter().getView(i + 1, null, list);
			assertEquals(items.getJSONObject(i).getString("Title"), ((TextView) row.findViewById(R.id.news_title)).getText().toString());
		}

		// List position 2 is the second news item, which is why the extras are checked against
		// items index 1.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, list.getAdapter().getItemId(2));
		Intent detail = nextStarted();
		assertEquals(ActivityNewsDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(items.getJSONObject(1).getString("ID"), detail.getStringExtra("id"));
		assertEquals(items.getJSONObject(1).getString("Title"), detail.getStringExtra("title"));

		// A tap on the first shown picture must open that picture's targeturl.
		touchPicture(0);
		assertEquals(top.getJSONObject(0).getString("targeturl"), viewed());

		// The tab's home button finishes the hosting main activity, not only the news screen.
		news.findViewById(R.id.return_home).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void topPicturesWrapAroundAtBothEnds() throws Exception {
		JSONArray top = new JSONArray(data("topimg.json"));
		int last = top.length() - 1;
		openNews(new JSONArray(data("news.json")).length(), top.length());
		assertShownPicture(0);
		// A right swipe from the first picture wraps to the last; with three pictures, 0 goes to
		// 2, and the left swipe below brings it back to 0.
		touchPicture(200);
		assertShownPicture(last);
		// After the wrap, a tap opens the last picture's url, so the click follows the picture now
		// shown rather than the first.
		touchPicture(0);
		assertEquals(top.getJSONObject(last).getString("targeturl"), viewed());
		touchPicture(-200);
		assertShownPicture(0);
	}

	@Test
	public void detailShowsTitleDateAndBodyAndGoesBack() throws Exception {
		JSONObject item = new JSONArray(data("news.json")).getJSONObject(0);
		// news_detail.json maps each news ID to its body object, the lookup the server makes for
		// t=info.
		JSONObject body = new JSONObject(data("news_detail.json")).getJSONObject(item.getString("ID"));
		ActivityNewsDetail detail = start(ActivityNewsDetail.class, new Intent(RuntimeEnvironment.getApplication(), ActivityNewsDetail.class)
				.putExtra("id", item.getString("ID")).putExtra("title", item.getString("Title")));
		assertEquals(item.getString("Title"), ((TextView) detail.findViewById(R.id.nav_title)).getText().toString());
		WebView web = (WebView) detail.findViewById(R.id.news_detail_webview);
		// The body arrives after a download and is handed to loadDataWithBaseURL, which the shadow
		// records; until then the last call is null.
		waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains(body.getString("pubdate")));
		assertTrue(html.contains(body.getString("content")));

		assertFalse(detail.isFinishing());
		detail.findViewById(R.id.nav_ibtn_back).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void refreshAndNextPageChangeTheListOnTheMainThread() throws Exception {
		int rows = new JSONArray(data("news.json")).length();
		AdapterNews adapter = adapter(openNews(rows, new JSONArray(data("topimg.json")).length()));
		// Holds the current first entity so the test can tell when the list is replaced.
		EntityNews first = adapter.getmList().get(0);
		news.findViewById(R.id.news_ibtn_refresh).performClick();
		// Once the background work has ended but before the main looper runs, the list must be
		// unchanged; only the looper idle applies the new list.
		workersEnd();
		assertSame(first, adapter.getmList().get(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(first, adapter.getmList().get(0));

		// MSG_TYPE_NEWS_MORE requests the next page, which is appended: rows before the idle, 2 *
		// rows after it.
		news.startThread(Im4sUtil.MSG_TYPE_NEWS_MORE); // the next page
		workersEnd();
		assertEquals(rows, adapter.getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2 * rows, adapter.getCount()); // the stand-in serves the same news on every page
		// The page 2 url is the news url plus &page=2, and its answer is cached in filesDir under
		// the MD5 of that url plus .json.
		String page2 = Im4sUtil.getNewsUrl(news.getString(R.string.saler_id)) + "&page=2";
		assertTrue(new File(news.getFilesDir(), Im4sUtil.getMD5Str(page2) + ".json").isFile());
	}

	@Test
	public void refreshBeforeTheTopPicturesCameLoadsThemLater() throws Exception {
		int rows = new JSONArray(data("news.json")).length(), top = new JSONArray(data("topimg.json")).length();
		// Frees port 80 so the bare socket below can bind it.
		AppTestRunner.stopServer();
		// The socket never calls accept, so connections wait in its backlog of 50 with no answer
		// while the tab opens and a refresh starts. Closing it ends those connections, so the
		// pending loads fail. finally restarts the real server even if starting the activity
		// throws.
		try (ServerSocket silent = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"))) {
			// the server has taken the requests but not answered yet
			main = start(ActivityMain.class, new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class).putExtra("tabIndex", 0));
			news = (ActivityNews) main.getCurrentActivity();
			news.findViewById(R.id.news_ibtn_refresh).performClick();
		} finally {
			AppTestRunner.startServer();
		}
		// Lets the failed loads end and their results run on the main looper; a second refresh
		// must then bring both the list and the top pictures, though the first round delivered no
		// pictures.
		workersEnd();
		shadowOf(Looper.getMainLooper()).idle();
		news.findViewById(R.id.news_ibtn_refresh).performClick();
		ListView list = (ListView) news.findViewById(R.id.news_listview);
		waitUntil(() -> list.getAdapter().getCount() == rows + 1 && pictures().getChildCount() == top);
	}

	@Test
	public void aReusedRowShowsItsOwnItemsPicture() throws Exception {
		ListView list = openNews(new JSONArray(data("news.json")).length(), new JSONArray(data("topimg.json")).length());
		AdapterNews adapter = adapter(list);
		// Emptying the picture map makes each getView below start a fresh picture load.
		adapter.getmImageMap().clear();
		List<Runnable> loads = new ArrayList<>();
		// Picture loads are queued in loads instead of run, so the test decides when each one
		// finishes, in the order getView started them.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		// Adapter position 1 is the second item, since the unwrapped adapter has no header.
		adapter.getView(1, null, list);
		loads.remove(0).run(); // the second item's picture is in
		// Builds a row for the first item, which queues that item's load at the head of loads.
		View row = adapter.getView(0, null, list);
		adapter.getView(1, row, list); // scrolled: the row shows the second item before the first one's picture came
		// The first item's load finishes only after the row has been reused for the second item;
		// the row must keep the second item's picture.
		loads.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		// The expected drawable is the one cached under the second item's imglink.
		assertSame(adapter.getmImageMap().get(adapter.getmList().get(1).getImglink()).getDrawable(),
				((ImageView) row.findViewById(R.id.news_img)).getDrawable());
	}
}
