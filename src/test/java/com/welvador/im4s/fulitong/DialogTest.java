/*
 * Shows a CustomAlertDialog built with a title, two buttons and a custom view. It then checks that
 * the dialog's texts appear in its window. It also checks that setTint puts a SRC_ATOP colour
 * filter on the window background, which has no filter before that call.
 */
package com.welvador.im4s.fulitong;

import static com.welvador.im4s.fulitong.MemberTest.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.TextView;

import com.welvador.im4s.fulitong.activity.ActivityYewu;
import com.welvador.im4s.fulitong.custom.CustomAlertDialog;

import org.junit.Test;

/** CustomAlertDialog tints its window background with the theme's tint. */
public class DialogTest extends AppTest {

	@Test
	public void shownDialogTintsItsBackgroundAndShowsWhatTheBuilderSet() {
		Activity activity = start(ActivityYewu.class);
		TextView custom = new TextView(activity);
		custom.setText("自定义内容");
		CustomAlertDialog dialog = new CustomAlertDialog.Builder(activity).setTitle(R.string.yewu)
				.setPositiveButton(R.string.search, null).setNegativeButton(R.string.logout, null).setView(custom).show();
		String shown = text(dialog.getWindow().getDecorView());
		// Matching each part together with its trailing newline means a longer text that only
		// begins with the part does not count.
		for (String part : new String[] { s(R.string.yewu), s(R.string.search), s(R.string.logout), "自定义内容" })
			assertTrue(shown, shown.contains(part + "\n"));
		// the host's theme has no tint: the background keeps its colours
		assertNull(dialog.getWindow().getDecorView().getBackground().getColorFilter());
		dialog.setTint(0xff3366cc);
		// PorterDuffColorFilter equality compares the colour and the mode, so an equal filter
		// shows that setTint used SRC_ATOP with the given colour.
		assertEquals(new PorterDuffColorFilter(0xff3366cc, PorterDuff.Mode.SRC_ATOP),
				dialog.getWindow().getDecorView().getBackground().getColorFilter());
	}
}
