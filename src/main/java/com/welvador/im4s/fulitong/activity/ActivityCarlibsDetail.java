/*
 * Shows a detail list for one car whose id and title arrive as Intent extras. A worker thread
 * fetches the car's JSON over HTTP GET and saves the raw body to a private app file. If the
 * network step fails for any reason, it reads that saved file instead. It then appends label/value
 * entries from the JSON to the adapter's list and signals the Handler, which runs on the main
 * thread, attaches the adapter and dismisses the progress dialog.
 */
package com.welvador.im4s.fulitong.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.welvador.im4s.fulitong.R;
import com.welvador.im4s.fulitong.adapter.AdapterCarlibsDetail;
import com.welvador.im4s.fulitong.entity.EntityCarDetailKV;
import com.welvador.im4s.fulitong.utils.Im4sUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ActivityCarlibsDetail extends Activity implements OnClickListener {
	private ListView mListView = null;
	private AdapterCarlibsDetail mAdapterCarlibsDetail = null;
	private ProgressDialog mProgressDialog = null;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The adapter is attached only here, after the worker has finished appending, so the
			// ListView never reads the list while it is being filled. The message code is not
			// checked, so failure (0) also attaches the adapter. In that case the list may hold
			// the entries added before the failing key.
			mListView.setAdapter(mAdapterCarlibsDetail);
			mProgressDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carlibs_detail);

		mListView = (ListView) findViewById(R.id.carlibs_detail_listview);
		mAdapterCarlibsDetail = new AdapterCarlibsDetail(this);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在加载。。。");

		Intent intent = getIntent();
		final String idString = intent.getStringExtra("id");
		String titleString = intent.getStringExtra("title");
		((TextView) findViewById(R.id.nav_title)).setText(titleString);

		findViewById(R.id.nav_ibtn_back).setOnClickListener(this);

		// The dialog stays up until the Handler dismisses it, and the worker sends a message on
		// both its success and failure paths.
		mProgressDialog.show();

		new Thread() {
			@Override
			public void run() {
				super.run();
				String url = Im4sUtil.getCarDetailUrl(idString);
				// The cache name derives from the full URL, so each car id gets its own file, and
				// a later fetch of the same URL overwrites it.
				String cachePathString = Im4sUtil.getMD5Str(url) + ".json";
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				JSONObject json = null;
				try {
					URL website = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) website.openConnection();
					// The timeout comes from a string resource parsed as an integer. A non-numeric
					// value throws and falls through to the cache fallback.
					conn.setConnectTimeout(Integer.valueOf(getString(R.string.http_timeout)));
					conn.setRequestMethod("GET");
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream inputStream = conn.getInputStream();
						byte[] buffer = new byte[1024];
						int len = -1;
						try {
							while ((len = inputStream.read(buffer)) != -1) {
								bos.write(buffer, 0, len);
							}
						} finally {
							// The stream is closed and the connection released even if reading
							// throws midway.
							inputStream.close();
							conn.disconnect();
						}
						// Parsing comes before the cache write, so a body that is not valid JSON
						// throws here and is never written to the cache.
						json = new JSONObject(bos.toString());
						try {
							FileOutputStream fos = openFileOutput(cachePathString, Context.MODE_PRIVATE);
							try {
								fos.write(bos.toByteArray());
								fos.flush();
							} finally {
								fos.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Any non-200 status is forced into the catch below so it takes the same
						// cache fallback path.
						throw new Exception();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// network failed: fall back to the cached copy
					bos.reset();
					try {
						FileInputStream fis = openFileInput(cachePathString);
						byte[] buffer = new byte[1024];
						int len = -1;
						while ((len = fis.read(buffer)) != -1) {
							bos.write(buffer, 0, len);
						}
						try {
							fis.close();
						} catch (Exception ee) {
							ee.printStackTrace();
						}
						json = new JSONObject(bos.toString());
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}
				// getString throws if json is null or a key is absent, which sends 0.
				try {
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("名称", json.getString("BrandName")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("全名", json.getString("CarFullName")));
					// The price gets a currency sign prefix and a unit suffix, e.g. JG "12.5"
					// becomes "¥12.5元".
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("价格", "¥" + json.getString("JG") + "元"));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("级别", json.getString("JB1")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("引擎", json.getString("JB2")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("年款", json.getString("JB13")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("车体结构", json.getString("JB5")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("变速箱", json.getString("JB3")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("驱动方式", json.getString("DP1")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("综合路况油耗", json.getString("JB8")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("车重", json.getString("CS8")));
					mAdapterCarlibsDetail.mList.add(new EntityCarDetailKV("整车质保", json.getString("JB12")));

					mHandler.sendEmptyMessage(1);
				} catch (Exception ex) {
					ex.printStackTrace();
					mHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button is the only view registered with this listener.
		case R.id.nav_ibtn_back:
			finish();
			break;
		default:
			break;
		}
	}
}
