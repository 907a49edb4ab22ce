/*
 * Checks that the car screens fall back to what they loaded earlier. One test loads brands, a
 * series' models and a model's detail while the server runs, then reopens them with the server
 * stopped and again under withBadAnswers, and expects the same rows. The other test opens the
 * brand list with the server stopped from the start and expects no rows. Each stopServer is paired
 * with startServer in a finally block, so the server runs again even when an assertion fails.
 */
package com.welvador.im4s.fulitong;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.welvador.im4s.fulitong.activity.*;

import apphost.AppTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** With the server down, screens show the last good load, or an empty list without one. */
public class CacheTest extends AppTest {

	@Test
	public void listAndDetailShowTheLastGoodLoadWhenTheServerIsDownOrAnswersNoJson() throws Exception {
		// This first pass runs with the server up, and its rows become the expected values for the
		// offline and bad-answer passes below.
		ListView brands = brandList();
		waitUntil(() -> brands.getAdapter().getCount() > 0);
		List<String> brandRows = rows(brands);
		brands.performItemClick(brands.getAdapter().getView(0, null, brands), 0, 0);
		Intent toSeries = nextStarted();
		ListView models = series(toSeries);
		waitUntil(() -> models.getAdapter().getCount() > 0);
		List<String> modelRows = rows(models);
		models.performItemClick(models.getAdapter().getView(0, null, models), 0, 0);
		Intent toDetail = nextStarted();
		List<String> detailRows = detailRows(toDetail);
		// Twelve matches the twelve label and key pairs that CarsTest checks for a model's detail.
		assertEquals(12, detailRows.size());

		AppTestRunner.stopServer();
		try {
			ListView offline = brandList();
			// The loading dialog is captured right after the list opens, because the list may
			// already hold cached rows. Waiting for the dialog to close shows that the failed load
			// has finished.
			Dialog loading = ShadowDialog.getLatestDialog();
			waitUntil(() -> !loading.isShowing());
			assertEquals(brandRows, rows(offline));
			// The detail screen is reopened with the Intent captured online, so it asks for the
			// same model as the first pass.
			assertEquals(detailRows, detailRows(toDetail));
		} finally {
			AppTestRunner.startServer();
		}

		withBadAnswers(() -> {
			ListView answered = brandList();
			Dialog loading = ShadowDialog.getLatestDialog();
			waitUntil(() -> !loading.isShowing());
			assertEquals(brandRows, rows(answered));
			// Reusing the Intent captured online keeps the series ID the same as the one whose
			// models were cached.
			ListView answeredModels = series(toSeries);
			waitUntil(() -> answeredModels.getAdapter().getCount() > 0);
			assertEquals(modelRows, rows(answeredModels));
		});
	}

	private static ListView series(Intent intent) {
		return (ListView) start(ActivityCarlibs_Xinche_Series.class, intent).findViewById(R.id.carlibs_listview);
	}

	@Test
	public void listWithNeitherServerNorCacheIsEmpty() {
		AppTestRunner.stopServer();
		try {
			ListView brands = brandList();
			Dialog loading = ShadowDialog.getLatestDialog();
			waitUntil(() -> !loading.isShowing());
			// No load has succeeded before this point in the test, so there is nothing to fall
			// back to and the adapter stays empty.
			assertEquals(0, brands.getAdapter().getCount());
		} finally {
			AppTestRunner.startServer();
		}
	}

	private static ListView brandList() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class).putExtra("tabIndex", 1);
		ActivityCarlibsTab tab = (ActivityCarlibsTab) start(ActivityMain.class, intent).getCurrentActivity();
		return (ListView) tab.getCurrentActivity().findViewById(R.id.carlibs_listview);
	}

	private static List<String> detailRows(Intent intent) {
		ListView kv = (ListView) start(ActivityCarlibsDetail.class, intent).findViewById(R.id.carlibs_detail_listview);
		waitUntil(() -> kv.getAdapter() != null);
		return rows(kv);
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(text(list.getAdapter().getView(i, null, list)));
		return rows;
	}
}
