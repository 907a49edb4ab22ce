package com.welvador.im4s.fulitong;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.welvador.im4s.fulitong.activity.ActivityYewu;
import com.welvador.im4s.fulitong.custom.CustomAlertDialog;

import org.junit.Test;

/** Job 19: CustomAlertDialog tints its window background with the theme's tint. */
public class DialogTest extends AppTest {

	@Test
	public void shownDialogTintsItsBackground() {
		Activity activity = start(ActivityYewu.class);
		TypedArray attrs = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.tint });
		int tint = attrs.getColor(0, -1);
		attrs.recycle();
		CustomAlertDialog dialog = new CustomAlertDialog.Builder(activity).setMessage("tint").create();
		dialog.show();
		assertEquals(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP),
				dialog.getWindow().getDecorView().getBackground().getColorFilter());
	}
}
