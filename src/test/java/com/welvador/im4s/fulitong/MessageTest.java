/*
 * Exercises the message board tab: paging through messages by drawing the last row, and posting
 * with length checks. board() opens ActivityMain on tab 6 and waits for the first page and for all
 * dialogs to close before a test starts. Paging expects rows ordered newest first, with the
 * messages.json seed as the oldest entries. Posting expects the new text in the top row.
 */
package com.welvador.im4s.fulitong;

import static com.welvador.im4s.fulitong.MemberTest.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvador.im4s.fulitong.activity.ActivityMain;
import com.welvador.im4s.fulitong.activity.ActivityMessage;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The message board's pages and posting. */
public class MessageTest extends AppTest {

	/** The board tab as the home page opens it, once its first page is in. */
	private static ActivityMessage board() {
		// tabIndex 6 makes ActivityMain open with the board as its current activity.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class).putExtra("tabIndex", 6);
		ActivityMessage board = (ActivityMessage) start(ActivityMain.class, intent).getCurrentActivity();
		ListView list = (ListView) board.findViewById(R.id.message_listview);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		MemberTest.settle();
		return board;
	}

	private static String field(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void lastRowLoadsTheNextPageUntilTheEnd() throws Exception {
		ActivityMessage board = board();
		ListView list = (ListView) board.findViewById(R.id.message_listview);
		ListAdapter adapter = list.getAdapter();
		// Eleven items are the ten messages of the first page plus the loading row at the end.
		assertEquals(11, adapter.getCount());
		Object first = adapter.getItem(0);
		board.findViewById(R.id.message_ibtn_refresh).performClick();
		workersEnd();
		assertSame(first, adapter.getItem(0)); // the list changes on the main thread only
		// The refresh replaces the items, and a change in the identity of item 0 shows that this
		// has happened.
		waitUntil(() -> first != adapter.getItem(0));
		List<String> firstPage = new ArrayList<>();
		for (int i = 0; i < 10; i++)
			firstPage.add(text(adapter.getView(i, null, list)));
		int count = 0;
		while (count != adapter.getCount()) { // draw the loading row until a page adds nothing
			count = adapter.getCount();
			// Drawing the last row is what requests the next page, and that row must show only the
			// loading layout.
			View loading = adapter.getView(count - 1, null, list);
			assertEquals(View.GONE, loading.findViewById(R.id.message_layout_item).getVisibility());
			assertEquals(View.VISIBLE, loading.findViewById(R.id.message_layout_loading).getVisibility());
			workersEnd();
			// The count is unchanged right after the workers end because rows are added on the
			// main thread. After the progress dialog closes, the while test compares the new count
			// to see whether the page added anything.
			assertEquals(count, adapter.getCount());
			Dialog progress = ShadowDialog.getLatestDialog();
			waitUntil(() -> !progress.isShowing());
		}
		// A count above eleven means at least one more page arrived.
		assertTrue(count > 11);
		List<String> contents = new ArrayList<>();
		// "9999" sorts after any datetime string that starts with a four-digit year, so the first
		// row passes, and each later row must not be newer than the row above it.
		String previous = "9999";
		// count - 1 skips the trailing loading row.
		for (int i = 0; i < count - 1; i++) {
			View row = adapter.getView(i, null, list);
			if (i < 10)
				assertEquals(firstPage.get(i), text(row));
			String datetime = field(row, R.id.message_datetime);
			assertTrue(datetime + " after " + previous, datetime.compareTo(previous) <= 0);
			previous = datetime;
			contents.add(field(row, R.id.message_content));
		}
		JSONArray seed = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/messages.json")), "UTF-8"));
		// The seed messages are the oldest, so they fill the end of the list in file order.
		List<String> oldest = contents.subList(contents.size() - seed.length(), contents.size());
		for (int i = 0; i < seed.length(); i++)
			assertEquals(seed.getJSONObject(i).getString("content"), oldest.get(i));
	}

	@Test
	public void postChecksTheTextAndShowsTheNewMessageFirst() {
		ActivityMessage board = board();
		ListView list = (ListView) board.findViewById(R.id.message_listview);
		View layout = board.findViewById(R.id.message_layout_post);
		EditText content = (EditText) board.findViewById(R.id.message_post_content);
		board.findViewById(R.id.message_ibtn_post).performClick();
		assertEquals(View.VISIBLE, layout.getVisibility());

		board.findViewById(R.id.message_post_btn_submit).performClick();
		assertEquals(s(R.string.service_form_toast_content_length0),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		content.setText("好");
		board.findViewById(R.id.message_post_btn_submit).performClick();
		assertEquals(s(R.string.service_form_toast_content_length2),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// nanoTime makes the text unique, so only this post can match the top row.
		String text = "留言测试" + System.nanoTime();
		content.setText(text);
		board.findViewById(R.id.message_post_btn_submit).performClick();
		assertEquals(View.VISIBLE, layout.getVisibility()); // the post runs on a worker thread
		waitUntil(() -> s(R.string.service_form_toast_submit_successed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, layout.getVisibility());
		// The second row must not be the refused "好", which shows that a refused text was never
		// posted.
		waitUntil(() -> text.equals(field(list.getAdapter().getView(0, null, list), R.id.message_content)));
		assertNotEquals("好", field(list.getAdapter().getView(1, null, list), R.id.message_content));

		board.findViewById(R.id.message_ibtn_post).performClick();
		content.setText("不发了");
		board.findViewById(R.id.message_post_btn_cancel).performClick();
		// Cancel clears the typed text as well as hiding the form.
		assertEquals("", content.getText().toString());
		assertEquals(View.GONE, layout.getVisibility());
	}
}
