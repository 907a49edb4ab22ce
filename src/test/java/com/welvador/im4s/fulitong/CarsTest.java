/*
 * Drives the cars tab against the stub JSON under stubs/data and checks that each screen's rows
 * match text built from those files. The new-car test follows the brand list to a series and then
 * to a model's detail through the Intents each click starts. The used-car test switches the tab
 * host to its second tab and follows a row to its detail. The reload test checks that refreshed
 * data reaches the adapter only when the main looper runs. A last test checks EntityCar's price
 * text directly.
 */
package com.welvador.im4s.fulitong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvador.im4s.fulitong.activity.*;
import com.welvador.im4s.fulitong.entity.EntityCar;
import com.welvador.im4s.fulitong.utils.Im4sUtil;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The cars tab, new cars (brand, series, model) and used cars (list, detail). */
public class CarsTest extends AppTest {

	@Test
	public void newCarsFromBrandToSeriesToModelDetail() throws Exception {
		ActivityCarlibsTab tab = carsTab();
		ListView brands = loaded(tab.getCurrentActivity());
		JSONArray b = data("brands.json");
		List<String> expected = new ArrayList<>();
		for (int i = 0; i < b.length(); i++) {
			JSONObject o = b.getJSONObject(i);
			// Each brand row holds the brand and series names, then the resource labels for level
			// and quote with their values, one item per line and each line ending in a newline.
			expected.add(o.getString("BrandName") + " " + o.getString("SeriesName") + "\n" + tab.getString(R.string.jb)
					+ o.getString("jb") + "\n" + tab.getString(R.string.baojia) + o.getString("price") + "\n");
		}
		assertEquals(expected, rows(brands));

		// Index 1 is used so that a click which opened the first row regardless of position would
		// fail here.
		JSONObject brand = b.getJSONObject(1);
		click(brands, 1);
		Intent toSeries = nextStarted();
		assertEquals(brand.getString("SeriesID"), toSeries.getStringExtra("SeriesID"));
		ActivityCarlibs_Xinche_Series series = follow(toSeries, ActivityCarlibs_Xinche_Series.class);
		assertEquals(brand.getString("SeriesName"), ((TextView) series.findViewById(R.id.title_bar_text)).getText().toString());
		ListView models = loaded(series);
		// The expected models are the entries of series.json whose SeriesID matches the clicked
		// brand, in file order.
		List<JSONObject> ofSeries = models(brand.getString("SeriesID"));
		expected.clear();
		// Both prices carry the wan unit from resources, while their labels are literal strings.
		for (JSONObject m : ofSeries)
			expected.add(m.getString("CarName") + "\n经销商价格" + m.getString("basic_price") + series.getString(R.string.wan)
					+ "\n官方价格" + m.getString("guanfang_price") + series.getString(R.string.wan) + "\n");
		assertEquals(expected, rows(models));

		JSONObject model = ofSeries.get(1);
		click(models, 1);
		ActivityCarlibsDetail detail = follow(ActivityCarlibsDetail.class);
		assertEquals(model.getString("CarName"), ((TextView) detail.findViewById(R.id.nav_title)).getText().toString());
		ListView kv = (ListView) detail.findViewById(R.id.carlibs_detail_listview);
		waitUntil(() -> kv.getAdapter() != null);
		// car_detail.json is an object keyed by CarID, so the clicked model's CarID selects its
		// record.
		JSONObject car = ((JSONObject) data("car_detail.json")).getJSONObject(model.getString("CarID"));
		String[] labels = { "名称", "全名", "价格", "级别", "引擎", "年款", "车体结构", "变速箱", "驱动方式", "综合路况油耗", "车重", "整车质保" };
		String[] keys = { "BrandName", "CarFullName", "JG", "JB1", "JB2", "JB13", "JB5", "JB3", "DP1", "JB8", "CS8", "JB12" };
		expected.clear();
		// Index 2 is the price row, whose value is wrapped as ¥…元, so a JG of 12.5 shows as
		// ¥12.5元. Every other row shows its key's value unchanged.
		for (int i = 0; i < keys.length; i++)
			expected.add(labels[i] + "\n" + (i == 2 ? "¥" + car.getString("JG") + "元" : car.getString(keys[i])) + "\n");
		assertEquals(expected, rows(kv));
	}

	@Test
	public void usedCarsListAndDetail() throws Exception {
		ActivityCarlibsTab tab = carsTab();
		tab.getTabHost().setCurrentTab(1);
		Activity used = tab.getCurrentActivity();
		assertEquals(ActivityCarlibs_Ershouche.class, used.getClass());
		ListView list = loaded(used);
		JSONArray cars = data("ershouche.json");
		List<String> expected = new ArrayList<>();
		for (int i = 0; i < cars.length(); i++) {
			JSONObject o = cars.getJSONObject(i);
			expected.add(o.getString("name") + "\n" + o.getString("info") + "\n" + used.getString(R.string.baojia)
					+ o.getString("price") + used.getString(R.string.wan) + "\n【" + o.getString("biaoshi") + "】\n");
		}
		assertEquals(expected, rows(list));

		String id = cars.getJSONObject(2).getString("id");
		click(list, 2);
		Intent intent = nextStarted();
		assertEquals(id, intent.getStringExtra("id"));
		ActivityCarlibs_Ershouche_Detail detail = follow(intent, ActivityCarlibs_Ershouche_Detail.class);
		ListView kv = (ListView) detail.findViewById(R.id.carlibs_detail_listview);
		waitUntil(() -> kv.getAdapter() != null);
		JSONObject car = ((JSONObject) data("ershouche_detail.json")).getJSONObject(id);
		List<String> shown = rows(kv);
		// The detail shows one row per key of the car's record. Only the first three rows have a
		// fixed order, so the rest are checked by membership below.
		assertEquals(car.length(), shown.size());
		assertEquals("车型名\n" + car.getString("name") + "\n", shown.get(0));
		assertEquals("官方价格\n" + car.getString("jiage") + "万\n", shown.get(1));
		assertEquals("★售价\n" + car.getString("yushou_price") + "万\n", shown.get(2));
		List<String> values = new ArrayList<>();
		// Each row is a label and a value on separate lines, so element 1 is the value.
		for (String row : shown)
			values.add(row.split("\n")[1]);
		for (Iterator<String> k = car.keys(); k.hasNext();) {
			String key = k.next();
			// jiage and yushou_price gain the 万 suffix, as in rows 1 and 2 above. The key is the
			// assertion message, so a missing value is reported by its key.
			String v = car.getString(key) + (key.equals("jiage") || key.equals("yushou_price") ? "万" : "");
			assertTrue(key, values.contains(v));
		}
	}

	@Test
	public void reloadedListsReachTheAdapterOnTheMainThreadAndShowTheirNewRows() throws Exception {
		ActivityCarlibsTab tab = carsTab();
		// The same reload check runs on the new-car list, the used-car list and a series list. The
		// series screen's reload is started through startThread with the refresh message type
		// rather than by clicking a button.
		reload(loaded(tab.getCurrentActivity()), () -> tab.getCurrentActivity().findViewById(R.id.carlibs_ibtn_refresh).performClick());
		tab.getTabHost().setCurrentTab(1);
		reload(loaded(tab.getCurrentActivity()), () -> tab.getCurrentActivity().findViewById(R.id.carlibs_ibtn_refresh).performClick());
		tab.getTabHost().setCurrentTab(0);
		click(loaded(tab.getCurrentActivity()), 0);
		ActivityCarlibs_Xinche_Series series = follow(nextStarted(), ActivityCarlibs_Xinche_Series.class);
		reload(loaded(series), () -> series.startThread(Im4sUtil.MSG_TYPE_CARLIBS_REFRESH));
	}

	/** A reload leaves the shown rows alone until the main thread runs; a list set later shows its own rows. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void reload(ListView list, Runnable reload) throws Exception {
		// The adapter object is held so the checks below see whether its contents changed, not
		// whether a new adapter was set.
		BaseAdapter adapter = (BaseAdapter) list.getAdapter();
		List<String> shown = rows(list);
		// The identity of item 0 tells which load the adapter holds. After the workers end it must
		// still be the old object, and only after the main looper idles is it a new one.
		Object first = adapter.getItem(0);
		reload.run();
		workersEnd();
		assertSame(first, adapter.getItem(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(first, adapter.getItem(0));
		// The reloaded rows must read the same as before, because the stub data does not change
		// between loads.
		assertEquals(shown, rows(list));

		// getmList and setmList are looked up on the adapter's runtime class, so any adapter that
		// has these methods works here. The list is copied and reversed so that the swap can be
		// seen in the rows.
		ArrayList reversed = new ArrayList((List) adapter.getClass().getMethod("getmList").invoke(adapter));
		Collections.reverse(reversed);
		Method set = adapter.getClass().getMethod("setmList", ArrayList.class);
		set.invoke(adapter, reversed);
		adapter.notifyDataSetChanged();
		// Reversing the earlier rows gives the expected order, which shows that getView reads the
		// list just set.
		Collections.reverse(shown);
		assertEquals(shown, rows(list));
	}

	@Test
	public void onlyAZeroPriceHasNoQuote() {
		// A price of "20" gets the 万 unit, while "0" becomes the 暂无报价 text instead of 0万.
		EntityCar car = new EntityCar();
		car.setGuanfangPrice("20");
		car.setBasicPrice("0");
		assertEquals("20万", car.getGuanfangPrice());
		assertEquals("暂无报价", car.getBasicPrice());
	}

	private static ActivityCarlibsTab carsTab() {
		// tabIndex 1 makes ActivityMain open with the cars tab as its current activity.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class).putExtra("tabIndex", 1);
		return (ActivityCarlibsTab) start(ActivityMain.class, intent).getCurrentActivity();
	}

	private static ListView loaded(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.carlibs_listview);
		// A non-empty adapter is the sign that the screen's first load has reached the list.
		waitUntil(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	private static void click(ListView list, int pos) {
		// The adapter's own item id is passed, so a handler that reads the id gets the same value
		// as from a real tap.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
	}

	private static <T extends Activity> T follow(Intent intent, Class<T> cls) {
		// The Intent must name the expected screen, so a click that opens the wrong screen fails
		// here rather than at a cast.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(text(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	private static List<JSONObject> models(String seriesId) throws Exception {
		JSONArray all = data("series.json");
		List<JSONObject> models = new ArrayList<>();
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("SeriesID").equals(seriesId))
				models.add(all.getJSONObject(i));
		return models;
	}

	@SuppressWarnings("unchecked")
	private static <T> T data(String file) throws Exception {
		// The text is trimmed so that leading whitespace cannot hide the [ that selects JSONArray
		// over JSONObject.
		String json = new String(Files.readAllBytes(Paths.get("stubs/data", file)), "UTF-8").trim();
		// The caller's type parameter decides the cast, so asking for the wrong JSON type fails
		// with a ClassCastException at the call site.
		return (T) (json.startsWith("[") ? new JSONArray(json) : new JSONObject(json));
	}
}
