/*
 * Offers two locations with one button each. A tap reads that location's wei and jing strings from
 * resources and sends them as an ACTION_VIEW geo URI, so another installed app can show the place.
 */
package com.welvador.im4s.fulitong.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.welvador.im4s.fulitong.R;

/**
 * 位置导航：两家店各一个按钮，交给手机的地图程序显示该店坐标
 */
public class ActivityMap extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		findViewById(R.id.map_button_location_im4s).setOnClickListener(this);
		findViewById(R.id.map_button_location_im4s_conghua).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String wei, jing;
		// Any view other than the first button falls to the second location's strings.
		if (v.getId() == R.id.map_button_location_im4s) {
			wei = getString(R.string.map_im4s_wei);
			jing = getString(R.string.map_im4s_jing);
		} else {
			wei = getString(R.string.map_im4s_wei1);
			jing = getString(R.string.map_im4s_jing1);
		}
		// The same pair fills both the geo position and the q query. For example, wei "23.1" and
		// jing "113.3" give "geo:23.1,113.3?q=23.1,113.3".
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + wei + "," + jing + "?q=" + wei + "," + jing)));
	}
}
