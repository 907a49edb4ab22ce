/*
 * Hosts two tabs inside the TabHost of the tabhost layout, each tab running its own activity
 * started from an Intent. Each tab's indicator is a custom view inflated per tab. A separate
 * return-home button finishes this activity.
 */
package com.welvador.im4s.fulitong.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.welvador.im4s.fulitong.R;

public class ActivityCarlibsTab extends TabActivity {

	private TabHost mTabHost = null;
	private Button home;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);

		home=(Button)findViewById(R.id.return_home);
		mTabHost.setBackgroundResource(R.drawable.navbar_shape);
		// Call order sets tab order, so the new-car tab comes first.
		addTab(0, getString(R.string.newcar), new Intent(this,ActivityCarlibs_Xinche.class));
		addTab(1, getString(R.string.oldcar), new Intent(this,ActivityCarlibs_Ershouche.class));
		home.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
	}

	/**
	 * The tab tag is the index as text (0 gives "0"). The name fills the inflated indicator's text
	 * view, and the Intent supplies the tab's content activity.
	 */
	private void addTab(int i, String name, Intent intent) {
		View tabView = LayoutInflater.from(this).inflate(R.layout.tab1, null);
		TextView textView = (TextView) tabView.findViewById(R.id.tabTextView);
		textView.setText(name);
		mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(i)).setIndicator(tabView).setContent(intent));
	}
}
