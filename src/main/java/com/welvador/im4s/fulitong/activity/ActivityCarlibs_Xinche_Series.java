/*
 * Shows the car models of one series at a dealer, loading a JSON array over HTTP and falling back
 * to a private file cache that each successful load rewrites. onCreate builds the views and calls
 * startThread. Its worker thread runs getDataArrayList and posts the list to mHandler, using the
 * load type as the message code. mHandler replaces or extends the adapter's list and hides the
 * progress dialog. Tapping a row opens ActivityCarlibsDetail for that car.
 */
package com.welvador.im4s.fulitong.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvador.im4s.fulitong.R;
import com.welvador.im4s.fulitong.adapter.AdapterCarlibsSeries;
import com.welvador.im4s.fulitong.entity.EntityCarSeries;
import com.welvador.im4s.fulitong.utils.Im4sUtil;
import com.welvador.im4s.fulitong.utils.ThreadEx;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 经销商具体品牌的车款车型
 */
public class ActivityCarlibs_Xinche_Series extends Activity implements
		OnItemClickListener {
	private ListView mListView = null;
	private AdapterCarlibsSeries mAdapterCarlibs = null;
	private ProgressDialog mProgressDialog = null;
	private Button back_btn;
	private TextView title_bar_text;
	/**
	 * Set only inside the worker thread in startThread: the initial and refresh loads reset it to
	 * 1, and each "more" load increments it first.
	 */
	private int mPage = 0; // 当前列表页数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView, or the window refuses it.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carlibs_series);
		back_btn = (Button) this.findViewById(R.id.back);
		title_bar_text = (TextView) this.findViewById(R.id.title_bar_text);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在加载。。。");
		mListView = (ListView) this.findViewById(R.id.carlibs_listview);
		mListView.setOnItemClickListener(this);
		title_bar_text.setText(getIntent().getStringExtra("title"));
		
		mAdapterCarlibs = new AdapterCarlibsSeries(this);
		mListView.setAdapter(mAdapterCarlibs);
		// The first load goes through the background path, so the list starts empty and the
		// progress dialog stays up until mHandler receives the result.
		startThread(Im4sUtil.MSG_TYPE_CARLIBS);
		
		back_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}

	/**
	 * Returns an empty list, never null, when neither the network nor the cache yields a parseable
	 * array.
	 */
	private ArrayList<EntityCarSeries> getDataArrayList(int page) {
		ArrayList<EntityCarSeries> arrayList = new ArrayList<EntityCarSeries>();
		JSONArray jsonArray = null;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String path = String
				.format("http://www.dealer-data.example/interface/mobile_saleman_price.php?t=saleman&sid=%s&id=%s",
						getIntent().getStringExtra("SeriesID"),
						getString(R.string.saler_id));
		// The cache file is named by hashing the full request URL, so each series and dealer pair
		// gets its own file, and a later success overwrites it.
		String cachePath = Im4sUtil.getMD5Str(path) + ".json";
		try {
			URL url = new URL(path);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(Integer
					.valueOf(getString(R.string.http_timeout)));
			connection.setRequestMethod("GET");
			// Any response but 200 throws, so the cached copy is read instead.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inStream = url.openStream();
				byte[] buf = new byte[1024];
				int len = 0;
				while ((len = inStream.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				inStream.close();
				connection.disconnect();

				// Parsing happens before the cache write, so a body that is not a valid JSON array
				// throws here and is never written to the cache.
				jsonArray = new JSONArray(out.toString());
				// The write has its own catch, so a failed cache write still returns the freshly
				// parsed rows.
				try {
					FileOutputStream fos = openFileOutput(cachePath,
							Context.MODE_PRIVATE);
					fos.write(out.toByteArray());
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				throw new IOException();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("im4s", String.valueOf(e.getMessage()));
			// Reached for status, network, timeout and parse errors alike; the bytes of the failed
			// attempt are dropped before the cache is read.
			out.reset();
			try {
				FileInputStream fis = openFileInput(cachePath);
				byte[] buf = new byte[1024];
				int len = 0;
				while ((len = fis.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				try {
					fis.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				jsonArray = new JSONArray(out.toString());
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		try {
			// If both network and cache failed, jsonArray is still null, and the
			// NullPointerException here is caught below, giving an empty list. A row missing any
			// key also throws, which keeps the rows already added and drops the rest.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				EntityCarSeries e = new EntityCarSeries();
				e.setId(jo.getString("id"));
				e.setSalemanId(jo.getString("SalemanId"));
				e.setBrandID(jo.getString("BrandID"));
				e.setBrandName(jo.getString(("BrandName")));
				e.setSeriesID(jo.getString("SeriesID"));
				e.setSeriesName(jo.getString("SeriesName"));
				e.setCarID(jo.getString("CarID"));
				e.setCarName(jo.getString("CarName"));
				// The label is glued in front of the raw value, so a price of 120000 is stored as
				// 官方价格120000 and shown as is.
				e.setGuanfang_price("官方价格" + jo.getString("guanfang_price"));
				e.setBasic_price("经销商价格" + jo.getString("basic_price"));
				e.setPic(jo.getString("pic"));
				arrayList.add(e);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrayList;
	}

	public void startThread(final int type) {
		mProgressDialog.show();
		// Loading runs off the UI thread; the rows go to mHandler, which puts them in the adapter
		// and notifies the views on the main thread.
		new ThreadEx() {
			public void run() {
				super.run();
				ArrayList<EntityCarSeries> arrayList = null;
				// The initial load and a refresh both fetch page 1; with mPage at 1, a "more" load
				// fetches page 2. Any other type leaves arrayList null.
				switch (type) {
				case Im4sUtil.MSG_TYPE_CARLIBS: {
					arrayList = getDataArrayList(mPage = 1);
					break;
				}
				case Im4sUtil.MSG_TYPE_CARLIBS_REFRESH: {
					arrayList = getDataArrayList(mPage = 1);
					break;
				}
				case Im4sUtil.MSG_TYPE_CARLIBS_MORE: {
					arrayList = getDataArrayList(++mPage);
					break;
				}
				}
				
				System.gc();
				// The message code is the load type, so the handler's switch picks the matching
				// way to apply the rows.
				mHandler.obtainMessage(type, arrayList).sendToTarget();
			}
		}.start(type);
	}

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Im4sUtil.MSG_TYPE_CARLIBS: {
				// The initial load replaces the adapter's list with the new rows.
				mAdapterCarlibs.setmList((ArrayList<EntityCarSeries>) msg.obj);
				mAdapterCarlibs.notifyDataSetChanged();
				break;
			}
			case Im4sUtil.MSG_TYPE_CARLIBS_REFRESH: {
				mAdapterCarlibs.setmList((ArrayList<EntityCarSeries>) msg.obj);
				mAdapterCarlibs.notifyDataSetChanged();
				// Unlike the initial load, a refresh also scrolls back to the first row.
				mListView.setSelection(0);
				break;
			}
			case Im4sUtil.MSG_TYPE_CARLIBS_MORE: {
				// Appends to the list the adapter already holds, so this needs getmList to return
				// a non-null list set by an earlier load.
				mAdapterCarlibs.getmList().addAll((ArrayList<EntityCarSeries>) msg.obj);
				mAdapterCarlibs.notifyDataSetChanged();
				break;
			}
			}
			// Runs after every message, including codes not matched above, so the dialog shown in
			// startThread is closed whatever the load type.
			mProgressDialog.dismiss();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows whose id is -1 are ignored; otherwise the id is used as the index into the
		// adapter's list.
		if (id != -1) {
			EntityCarSeries e = mAdapterCarlibs.getmList().get((int) id);
			Intent intent = new Intent(this,ActivityCarlibsDetail.class);
			// The detail screen gets the car id and uses the car name as its title.
			intent.putExtra("id", e.getCarID());
			intent.putExtra("title", e.getCarName());
			startActivity(intent);
		}
	}
}
