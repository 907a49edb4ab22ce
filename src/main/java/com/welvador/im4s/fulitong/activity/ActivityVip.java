/*
 * Shows the member-area grid, with icons from AdapterGrid. A tap maps its position to a screen and
 * passes the matching TITLES string as the "title" extra. Only positions 0 to 3 and 6 open a
 * screen; any other tap leaves cls null and does nothing.
 */
package com.welvador.im4s.fulitong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.welvador.im4s.fulitong.R;
import com.welvador.im4s.fulitong.adapter.AdapterGrid;

/**
 * 会员专区：服务图标表格，点击打开该项的页面
 */
public class ActivityVip extends Activity implements OnItemClickListener {
	// 与 AdapterGrid 的图标顺序一致
	private static final int[] TITLES = { R.string.dangan, R.string.shouhou, R.string.shicheng,
			R.string.yewu, R.string.youhuijuan, R.string.ershouche, R.string.huodong,
			R.string.xubao, R.string.tousu, R.string.weizhang, R.string.jieshou };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip);
		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(new AdapterGrid(this));
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Class<?> cls = null;
		// Positions must follow the AdapterGrid order. Cases exist only for 0, 1, 2, 3 and 6, so
		// items 4, 5 and 7 to 10 open nothing.
		switch (position) {
		case 0:
			// 已注册的会员看档案，否则先注册
			boolean registered = getSharedPreferences("Prefs", MODE_PRIVATE).getString("user_id", "").length() > 0;
			cls = registered ? ActivityDangan.class : ActivityRegister.class;
			break;
		case 1:
			cls = ActivityShouhou.class;
			break;
		case 2:
			cls = ActivityShicheng.class;
			break;
		case 3:
			cls = ActivityYewu.class;
			break;
		case 6:
			cls = ActivityTabHuodong.class;
			break;
		}
		if (cls != null) {
			Intent intent = new Intent(this, cls);
			// This is reached only for positions 0 to 3 and 6, all within the eleven TITLES
			// entries.
			intent.putExtra("title", getString(TITLES[position]));
			startActivity(intent);
		}
	}
}
