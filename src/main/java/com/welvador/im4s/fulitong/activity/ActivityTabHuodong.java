/*
 * Shows a list of news entries without a title bar and opens a detail screen for a tapped row; a
 * home button closes the screen. startThread shows a progress dialog and starts a worker that
 * fetches through getDataArrayList and posts the list with its load type to mHandler, which fills
 * the adapter on the main thread. getDataArrayList reads a JSON array over HTTP, keeps a copy of
 * each good reply in a private file keyed by the URL, and reads that copy when the fetch or parse
 * fails.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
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

public class ActivityTabHuodong extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView listView;

	private ProgressDialog mProgressDialog = null;

	/**
	 * Holds the rows the handler sets or extends; onItemClick looks entries up in it by row id.
	 */
	private AdapterNews mAdapterNews = null;
	
	private Button home;

	/**
	 * Runs on the main thread and updates the adapter with the list the worker hands it. Type 2
	 * scrolls to the top. Every nonzero type dismisses the dialog shown by startThread.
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
		// Must come before setContentView, since requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhuodong);

		listView = (ListView) findViewById(R.id.guide_listview);	
				
		home = (Button)findViewById(R.id.return_home);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在加载。。。");
		listView.setOnItemClickListener(this);
		mAdapterNews = new AdapterNews(this);
		listView.setAdapter(mAdapterNews);
		findViewById(R.id.news_ibtn_totop)
				.setOnClickListener(this);
		findViewById(R.id.news_ibtn_refresh)
				.setOnClickListener(this);
		// The home button just closes this activity and loads nothing.
		home.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ActivityTabHuodong.this.finish();
			}
		});
		startThread(Im4sUtil.MSG_TYPE_GUIDE);
	}

	/**
	 * The row id, not the position, indexes the adapter list; an id of -1 marks a row without one
	 * and is ignored.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (id != -1) {
			EntityNews entity = mAdapterNews.getmList().get(
					(int) id);
			Intent intent = new Intent(this, ActivityNewsDetail.class);
			intent.putExtra("id", entity.getId());
			intent.putExtra("title", entity.getTitle());
			startActivity(intent);
		}

	}

	/**
	 * Returns an empty list when neither the network nor the cache gives a JSON array, since a
	 * null jsonArr makes the loop's length() call throw into the last catch.
	 */
	private ArrayList<EntityNews> getDataArrayList(int page,String urlStr){
		ArrayList<EntityNews> newsReturn = new ArrayList<EntityNews>();
		JSONObject jsonNews;
		JSONArray jsonArr = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// There is one cache file per full URL: its MD5 string plus ".json", in app-private
		// storage.
		String cachePath = Im4sUtil.getMD5Str(urlStr) + ".json";
		
			try {
				URL url = new URL(urlStr);
				
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setConnectTimeout(Integer.valueOf(getString(R.string.http_timeout)));  
				con.setRequestMethod("GET");
				// Any status other than 200 throws below and takes the cache path, as a connection
				// error or bad timeout value does.
				if(con.getResponseCode() == HttpURLConnection.HTTP_OK){
					InputStream in = url.openStream();
			        byte[] data = new byte[1024]; 
			        int len = -1; 
			        try {
			        	while((len = in.read(data)) != -1){ 
			        		baos.write(data, 0, len);
			        	} 
			        } finally {
			        	in.close();
			        	con.disconnect();
			        }
			        // The reply is parsed before writing, so only replies that are valid JSON
			        // arrays reach the cache.
			        jsonArr = new JSONArray(baos.toString());
			        try {
						// A write failure is logged and ignored; the reply just parsed is still
						// returned.
						FileOutputStream fos = this.openFileOutput(cachePath, Context.MODE_PRIVATE);
						 fos.write(baos.toByteArray());
						 fos.flush();
						 fos.close();
					} catch (Exception e) {							
						e.printStackTrace();
					} 
				}else{
					throw new IOException();
				}										
			} catch (Exception e1) {
				e1.printStackTrace();		
				Log.e("im4s",String.valueOf(e1.getMessage()));
				// network failed: fall back to the cached copy
				baos.reset();
				// The buffer was emptied first so leftover bytes from the failed reply are not
				// mixed with the cached ones; a missing cache file throws here and leaves jsonArr
				// null.
				try {
					FileInputStream fis = this.openFileInput(cachePath);
					byte[] data = new byte[1024]; 
			        int len = -1; 
			        while((len = fis.read(data)) != -1){ 
			        	baos.write(data, 0, len);
			        } 
			        fis.close();
			        jsonArr = new JSONArray(baos.toString());
				} catch (Exception e) {
					e.printStackTrace();
				} 
			} 			
			try {
				for(int i=0;i<jsonArr.length();i++){
					jsonNews = jsonArr.getJSONObject(i);
					
					EntityNews news = new EntityNews();		
					// Each element needs ID, Title, Message, dateline and litpic; a missing key
					// ends the loop, keeping the entries already added.
					news.setId(jsonNews.getString("ID"));
					news.setTitle(jsonNews.getString("Title"));
					news.setDescr(jsonNews.getString("Message"));
					news.setDate(jsonNews.getString("dateline"));
					news.setImglink(jsonNews.getString("litpic"));
					newsReturn.add(news);
				}
				baos.close();
			} catch (Exception e) {			
				e.printStackTrace();
			}
		return newsReturn;
	}

	/**
	 * The dialog appears only for nonzero types; the worker receives type via start(type) and
	 * posts its list to the main-thread handler.
	 */
	public void startThread(int type) {

		if (type != 0) {
			mProgressDialog.show();
		}

		new ThreadEx() {
			public void run() {
				super.run();
				ArrayList<EntityNews> list = null;
				switch (type) {
				case Im4sUtil.MSG_TYPE_NEWS_REFRESH:
				case Im4sUtil.MSG_TYPE_GUIDE:
					// Uses the seller id and typeid 3, with no page parameter; the same URL string
					// keys the cache file.
					list = getDataArrayList(1,String.format("http://www.news-portal.example/saleman_article_json.php?id=%s&typeid=%d",getString(R.string.saler_id),3));
					break;
				case Im4sUtil.MSG_TYPE_NEWS_MORE:
					list = getDataArrayList(1,String.format("http://www.news-portal.example/saleman_article_json.php?id=%s&typeid=%d",getString(R.string.saler_id),3));
					break;
				}
				// If no case matched, list is null and the handler changes nothing in the adapter.
				mHandler.obtainMessage(type, list).sendToTarget();
			}
		}.start(type);
	}

	public void onClick(View v) {
		// Refresh replaces the whole list; to-top only scrolls without loading.
		switch (v.getId()) {
		case R.id.news_ibtn_refresh:
			startThread(Im4sUtil.MSG_TYPE_NEWS_REFRESH);
			break;
		case R.id.news_ibtn_totop:
			listView.setSelection(0);
			break;
		case R.id.back:
			finish();
			break;
		}
	}
}
