/*
 * Shows a list of news entries fetched from the server as a JSON array. When the network fails, it
 * falls back to a file cached from the last good download. Loading runs on a ThreadEx worker, and
 * the resulting list comes back as a Handler message whose what equals the requested type. The
 * handler then decides whether to replace the adapter's list or add to it. A progress dialog
 * covers the load for any nonzero type. Tapping a row opens ActivityNewsDetail with that entry's
 * id and title, and two buttons scroll to the top or reload.
 */
package com.welvador.im4s.fulitong.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvador.im4s.fulitong.R;
import com.welvador.im4s.fulitong.adapter.AdapterNews;
import com.welvador.im4s.fulitong.entity.EntityNews;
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

/**
 *@desp 最新消息
 */
public class ActivitySubGuide1 extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView listView;
	private ProgressDialog mProgressDialog = null;
	private AdapterNews mAdapterNews = null;
	
	/**
	 * REFRESH replaces the list and scrolls to the top. MORE appends to the adapter's current
	 * list. GUIDE replaces the list without scrolling. The dismissal at the end pairs with the
	 * show in startThread, and both are skipped for type 0.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Im4sUtil.MSG_TYPE_NEWS_REFRESH:
				mAdapterNews.setmList((ArrayList<EntityNews>) msg.obj);
				mAdapterNews.notifyDataSetChanged();
				listView.setSelection(0);
				break;
				
			case Im4sUtil.MSG_TYPE_NEWS_MORE:
				mAdapterNews.getmList().addAll((ArrayList<EntityNews>) msg.obj);
				mAdapterNews.notifyDataSetChanged();
				break;
				
			case Im4sUtil.MSG_TYPE_GUIDE:
				mAdapterNews.setmList((ArrayList<EntityNews>) msg.obj);
				mAdapterNews.notifyDataSetChanged();
				break;
			}
			if (msg.what != 0) {
				mProgressDialog.dismiss();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.subguide);
		
		listView = (ListView) findViewById(R.id.guide_listview);
		// The dialog is built on getParent(), the activity that embeds this one, rather than on
		// this activity.
		mProgressDialog = new ProgressDialog(getParent());
		mProgressDialog.setMessage("正在加载。。。");
	
		listView.setOnItemClickListener(this);
		mAdapterNews = new AdapterNews(this);
		listView.setAdapter(mAdapterNews);
		
		findViewById(R.id.news_ibtn_totop).setOnClickListener(this);
		findViewById(R.id.news_ibtn_refresh).setOnClickListener(this);
		
		startThread(Im4sUtil.MSG_TYPE_GUIDE);
	}

	
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if (id != -1) {
			// Uses the row id as an index into the adapter's list, so it depends on the adapter
			// returning ids that match list positions.
			EntityNews entityNews = mAdapterNews.getmList().get((int)id);
			Intent intent = new Intent(this, ActivityNewsDetail.class);
			intent.putExtra("id", entityNews.getId());
			intent.putExtra("title", entityNews.getTitle());
			startActivity(intent);
		}
	}
	
	private ArrayList<EntityNews> getDataArrayList(int pgNo, String urlString) {
		ArrayList<EntityNews> list = new ArrayList<EntityNews>();
		JSONArray jsonArr = null;
		
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// The cache file name is the MD5 string of the full URL plus ".json", so each distinct URL
		// gets its own cache file.
		String cachePathString = Im4sUtil.getMD5Str(urlString) + ".json";
		
		try {
		
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(Integer.valueOf(getString(R.string.http_timeout)));
			conn.setRequestMethod("GET");
		

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 读取网络
				InputStream inStream = url.openStream();
				byte[] buffer = new byte[1024];
				int len = -1;
				try {
					while ((len = inStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
				} finally {
					inStream.close();
					conn.disconnect();
				}
				
				// Parsing happens before the cache write. A body that isn't a valid JSON array
				// therefore throws into the fallback below and never overwrites the last good
				// cache.
				jsonArr = new JSONArray(outStream.toString());
				
				// 将内容保存到缓存文件
				try {
					FileOutputStream fos = openFileOutput(cachePathString, MODE_PRIVATE);
					fos.write(outStream.toByteArray());
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				// A non-200 status is turned into an exception so it takes the same cache path as
				// a network error.
				throw new IOException();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("carservice", String.valueOf(e.getMessage()));
			// 读取缓存
			outStream.reset();
			try {
				FileInputStream fis = openFileInput(cachePathString);
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = fis.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				try {
					fis.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				
				jsonArr = new JSONArray(outStream.toString());
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

	
		// If both the network and the cache failed, jsonArr is still null and the loop throws at
		// once, so an empty list is returned. Each object needs the keys ID, Title, Message,
		// dateline and litpic. The first object missing a key ends the loop, and the entries
		// parsed before it are kept.
		try {
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonObject = jsonArr.getJSONObject(i);
			
				EntityNews entityNews = new EntityNews();
				entityNews.setId(jsonObject.getString("ID"));
				entityNews.setTitle(jsonObject.getString("Title"));
				entityNews.setDescr(jsonObject.getString("Message"));
				entityNews.setDate(jsonObject.getString("dateline"));
				entityNews.setImglink(jsonObject.getString("litpic"));
				list.add(entityNews);
			}
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}

	/**
	 * 开启一个线程
	 */
	public void startThread(final int type) {
		// Type 0 shows no dialog, matching the handler, which dismisses only for nonzero types.
		if (type != 0) {
			mProgressDialog.show();
		}
		new ThreadEx() {
			@Override
			public void run() {
				super.run();
				ArrayList<EntityNews> list = null;
				switch (type) {
		
				case Im4sUtil.MSG_TYPE_NEWS_REFRESH:
				case Im4sUtil.MSG_TYPE_GUIDE:
					list = getDataArrayList(1,String.format("http://www.carservice.example/saleman_article_json.php?id=%s&typeid=6&subtype=1&page=1", getString(R.string.saler_id)));
					break;
				
				case Im4sUtil.MSG_TYPE_NEWS_MORE:
					list = getDataArrayList(1,String.format("http://www.carservice.example/saleman_article_json.php?id=%s&typeid=6&subtype=1&page=1", getString(R.string.saler_id)));
					break;
				}
				// The message's what equals type, so the handler branch matches the request. For a
				// type outside the switch, list is still null when it is sent.
				mHandler.obtainMessage(type, list).sendToTarget();
			}
		}.start(type);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.news_ibtn_totop:
			listView.setSelection(0);
			break;
	
		case R.id.news_ibtn_refresh:
			// Reloads the first page, and the REFRESH branch then scrolls back to the top.
			startThread(Im4sUtil.MSG_TYPE_NEWS_REFRESH);
			break;
		}
	}
	
}
