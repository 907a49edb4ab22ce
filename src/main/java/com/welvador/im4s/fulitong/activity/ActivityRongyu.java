/*
 * Shows a grid of honour images. A worker thread fetches the RONGYU JSON array for this dealer's
 * saler_id and appends each element's "pic" string to mUrlList. It then messages the main-thread
 * handler, which builds AdapterRongyu from the list and the screen width. The worker fills the
 * list, and the main thread reads it only after the message.
 */
package com.welvador.im4s.fulitong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.GridView;

import com.welvador.im4s.fulitong.R;
import com.welvador.im4s.fulitong.adapter.AdapterRongyu;
import com.welvador.im4s.fulitong.utils.Im4sUtil;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 荣誉展示：从服务器取得荣誉图片地址（失败时用缓存），交给 AdapterRongyu 显示
 */
public class ActivityRongyu extends Activity {
	private GridView mGridView = null;
	private ArrayList<String> mUrlList = new ArrayList<String>();

	/**
	 * This runs on the main thread and ignores the message contents; the message only marks that
	 * mUrlList is complete.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mGridView.setAdapter(new AdapterRongyu(ActivityRongyu.this, mUrlList,
					getResources().getDisplayMetrics().widthPixels));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rongyu);
		mGridView = (GridView) findViewById(R.id.gridView);
		new Thread() {
			@Override
			public void run() {
				super.run();
				JSONArray jsonArray = Im4sUtil.getJSONArray(ActivityRongyu.this,
						String.format(Im4sUtil.RONGYU, Integer.valueOf(getString(R.string.saler_id))));
				// A null array or a malformed element is caught here. URLs added before the
				// failure are kept and the handler is still notified, so the grid shows whatever
				// was read, possibly nothing.
				try {
					for (int i = 0; i < jsonArray.length(); i++) {
						mUrlList.add(jsonArray.getJSONObject(i).getString("pic"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(0);
			}
		}.start();
	}
}
