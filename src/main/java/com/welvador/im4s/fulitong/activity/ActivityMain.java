/*
 * Builds the seven-tab screen. Each tab has an inflated icon-and-label indicator, and its content
 * is an Intent for one section's activity. Each tab's tag is its label string. The tab selected at
 * start comes from the launching Intent's "tabIndex" extra and defaults to 0, the news tab.
 */
package com.welvador.im4s.fulitong.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.welvador.im4s.fulitong.R;

/**
 * 各栏目的标签页：新闻、车型、位置、指南、会员、荣誉、留言，打开时显示 tabIndex 所指的一页
 */
public class ActivityMain extends TabActivity {

	private TabHost mTabHost = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects window feature requests
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main1);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		addTab(R.string.news, R.drawable.sel_tab_image_news, ActivityNews.class);
		addTab(R.string.carlibs, R.drawable.sel_tab_image_carlibs, ActivityCarlibsTab.class);
		addTab(R.string.map, R.drawable.sel_tab_image_map, ActivityMap.class);
		addTab(R.string.zhinan, R.drawable.sel_tab_image_news, ActivityGuide.class);
		addTab(R.string.vip, R.drawable.sel_tab_image_service, ActivityVip.class);
		addTab(R.string.rongyu, R.drawable.sel_tab_image_rongyu, ActivityRongyu.class);
		addTab(R.string.message, R.drawable.sel_tab_image_message, ActivityMessage.class);
		// tabIndex counts in the addTab order above: 0 news, 1 carlibs, 2 map, 3 zhinan, 4 vip, 5
		// rongyu, 6 message. Reordering those calls changes what every caller's index opens.
		mTabHost.setCurrentTab(getIntent().getIntExtra("tabIndex", 0));
	}

	private void addTab(int name, int icon, Class<?> cls) {
		// The view is inflated with no parent because the TabHost attaches it. The same label
		// resource gives both the shown text and the tab's tag string.
		View tabView = LayoutInflater.from(this).inflate(R.layout.tab, null);
		((ImageView) tabView.findViewById(R.id.tabImageView)).setImageResource(icon);
		((TextView) tabView.findViewById(R.id.tabTextView)).setText(name);
		mTabHost.addTab(mTabHost.newTabSpec(getString(name)).setIndicator(tabView)
				.setContent(new Intent(this, cls)));
	}
}
