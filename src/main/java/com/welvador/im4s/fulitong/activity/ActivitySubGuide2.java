/*
 * Lists news entries inside a hosting activity and opens a detail screen when one is tapped.
 * onCreate wires the views and starts the first load. startThread shows a progress dialog and runs
 * a worker that calls getDataArrayList, then posts the result, tagged with its load type, to
 * mHandler. getDataArrayList fetches a JSON array over HTTP, saves the raw reply to a private file
 * named after the URL, and reads that file back when the fetch or parse fails.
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

public class ActivitySubGuide2 extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private ListView listView;

	private ProgressDialog mProgressDialog = null;
	/**
	 * Its list is what the handler replaces or extends, and what onItemClick indexes by row id.
	 */
	private AdapterNews mAdapterNews = null;
	/**
	 * Runs on the main thread; the worker posts its load type here with the loaded list, which
	 * replaces or extends the adapter list. Type 2 also scrolls to the top. Any nonzero type
	 * closes the progress dialog, matching startThread, which only shows it for nonzero types.
	 */
	private Handler	mHandler	=	new Handler(){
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

									default:		
									break;
								}
								if(msg.what != 0){
									mProgressDialog.dismiss();
								}					
							}		
						};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subguide);

		listView = (ListView) findViewById(R.id.guide_listview);
		// Built on getParent(), the activity hosting this one, so the dialog is tied to the host.
		mProgressDialog = new ProgressDialog(getParent());
		mProgressDialog.setMessage("正在加载。。。");
		listView.setOnItemClickListener(this);
		mAdapterNews = new AdapterNews(this);
		
		listView.setAdapter(mAdapterNews);
		findViewById(R.id.news_ibtn_totop)
				.setOnClickListener(this);
		findViewById(R.id.news_ibtn_refresh)
				.setOnClickListener(this);
		startThread(Im4sUtil.MSG_TYPE_GUIDE);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// id is the row id, used as the index into the adapter's list; -1 means the row has no
		// id.
		if (id != -1) {
			EntityNews entity = mAdapterNews.getmList().get((int) id);			
			Intent intent = new Intent(ActivitySubGuide2.this,
					ActivityNewsDetail.class);
			intent.putExtra("id", entity.getId());
			intent.putExtra("title", entity.getTitle());
			startActivity(intent);
		}
	}

	
	/**
	 * Returns the parsed entries, or an empty list when neither the network nor the cache yields a
	 * JSON array: jsonArr then stays null, and length() throws inside the last try. The cache name
	 * is the MD5 string of the full URL plus ".json", so each URL has its own file.
	 */
	private ArrayList<EntityNews> getDataArrayList(int page,String urlStr){
		ArrayList<EntityNews> newsReturn = new ArrayList<EntityNews>();
		JSONObject jsonNews;
		JSONArray jsonArr = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String cachePath = Im4sUtil.getMD5Str(urlStr) + ".json";
		
			try {
				URL url = new URL(urlStr);
				
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				// The timeout is a string resource read as milliseconds; a non-numeric value
				// throws and leads to the cache fallback.
				con.setConnectTimeout(Integer.valueOf(getString(R.string.http_timeout)));  
				con.setRequestMethod("GET");
				if(con.getResponseCode() == HttpURLConnection.HTTP_OK){
					InputStream in = url.openStream();
			        // Each read copies at most 1024 bytes, so a 2500-byte reply arrives as 1024,
			        // 1024 and 452.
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
			        // Parsing comes before the cache write, so a reply that is not a JSON array is
			        // never cached and falls through to the old copy.
			        jsonArr = new JSONArray(baos.toString());
			        // A failed write is only logged; the parsed array is still used.
			        try {
						FileOutputStream fos = this.openFileOutput(cachePath, Context.MODE_PRIVATE);
						 fos.write(baos.toByteArray());
						 fos.flush();
						 fos.close();
					} catch (Exception e) {							
						e.printStackTrace();
					} 
				}else{
					// A non-200 status takes the same fallback path as a network error.
					throw new IOException();
				}										
			} catch (Exception e1) {
				e1.printStackTrace();		
				Log.e("im4s",String.valueOf(e1.getMessage()));
				// network failed: fall back to the cached copy
				baos.reset();
				// The buffer was reset above because it may still hold part or all of the failed
				// reply, which would otherwise be prefixed to the cached bytes.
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
					// getString throws on a missing key, so entries from that element on are
					// dropped while earlier ones are kept.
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
	 * The load type reaches the worker through start(type); the handler, created on the main
	 * thread, applies the result there.
	 */
	public void startThread(int type) {

		if (type != 0) {
			mProgressDialog.show();
		}		
		
		new ThreadEx(){
			public void run() {
				super.run();
				ArrayList<EntityNews> list = null;
				switch (type) {
				case Im4sUtil.MSG_TYPE_NEWS_REFRESH:					
				case Im4sUtil.MSG_TYPE_GUIDE:					
					// Uses the seller id from a string resource, typeid 6, subtype 2 and page 1;
					// this exact string also names the cache file.
					list = getDataArrayList(1,String.format("http://www.news-portal.example/saleman_article_json.php?id=%s&typeid=6&subtype=2&page=%d",getString(R.string.saler_id),1));
					break;
				case Im4sUtil.MSG_TYPE_NEWS_MORE:
					// The append is handed to the main thread, which extends the adapter's list
					// right before notifyDataSetChanged.
					list = getDataArrayList(1,String.format("http://www.news-portal.example/saleman_article_json.php?id=%s&typeid=6&subtype=2&page=%d",getString(R.string.saler_id),1));
					break;
				}
				// For a type no case matches, list stays null and the handler only closes the
				// dialog, and only if the type is nonzero.
				mHandler.obtainMessage(type, list).sendToTarget();
			}
		}.start(type);		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Refresh reloads and replaces the list; to-top only scrolls.
		case R.id.news_ibtn_refresh:
			startThread(Im4sUtil.MSG_TYPE_NEWS_REFRESH);
			break;
		case R.id.news_ibtn_totop:
			listView.setSelection(0);
			break;
		}
	}

}
