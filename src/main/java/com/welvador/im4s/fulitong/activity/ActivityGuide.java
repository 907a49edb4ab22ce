/*
 * Shows one of two guide screens inside this ActivityGroup, and the two buttons switch between
 * them. showGuide starts the chosen child through the local activity manager, using its class name
 * as the id, and puts that child's decor view into the container so it fills it. The first guide
 * is shown when the screen is created.
 */
package com.welvador.im4s.fulitong.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.welvador.im4s.fulitong.R;

/**
 * 用车指南：两个文章列表在同一个 ActivityGroup 中切换，列表的对话框以本页为父窗口
 */
public class ActivityGuide extends ActivityGroup implements OnClickListener {
	private LinearLayout container = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_main);
		container = (LinearLayout) findViewById(R.id.container);
		findViewById(R.id.guide1).setOnClickListener(this);
		findViewById(R.id.guide2).setOnClickListener(this);
		showGuide(ActivitySubGuide1.class);
	}

	@Override
	public void onClick(View v) {
		// Any view other than guide1 selects the second guide.
		showGuide(v.getId() == R.id.guide1 ? ActivitySubGuide1.class : ActivitySubGuide2.class);
	}

	private void showGuide(Class<?> cls) {
		// Clearing first keeps only one guide in the container, and it lets the same child's decor
		// view be added again when its button is tapped twice.
		container.removeAllViews();
		View view = getLocalActivityManager().startActivity(cls.getName(), new Intent(this, cls)).getDecorView();
		container.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
