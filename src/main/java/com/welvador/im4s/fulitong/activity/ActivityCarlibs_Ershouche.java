/*
 * Shows the entries returned by the ershou_interface list request for the saler_id string, and
 * opens a detail screen when a row is tapped. startThread shows the progress dialog and runs
 * getDataArrayList on a ThreadEx worker. That method fetches the JSON array over HTTP, stores the
 * body in a private cache file, and reads that file back when fetching fails. The worker posts the
 * parsed rows to mHandler, which replaces or extends the adapter's list on the UI thread and
 * dismisses the dialog. onCreate must run before startThread, because it creates the dialog, list
 * and adapter that the worker and handler use.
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
import android.widget.ImageButton;
import android.widget.ListView;

import com.welvador.im4s.fulitong.R;
import com.welvador.im4s.fulitong.adapter.AdapterCarlibs_Ershouche;
import com.welvador.im4s.fulitong.entity.EntityErshouche;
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

public class ActivityCarlibs_Ershouche extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ListView mListView=null;
	private AdapterCarlibs_Ershouche mAdapterCarlibs=null;
	/**
	 * Page counter: first load and refresh set it to 1, and each append raises it by one; it is
	 * written on the worker thread.
	 */
	private int mPage=0;
	private ProgressDialog mProgressDialog=null;
	/**
	 * Created during field initialisation with the no-argument constructor, so it is bound to the
	 * looper of the thread building the activity, the UI thread; that is why adapter changes
	 * happen here and not in the worker.
	 */
	private Handler mHandler=new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what echoes the type given to startThread: 5 is first load, 6 is refresh, 7
			// appends the next page; msg.obj holds the rows loaded.
			switch(msg.what){
				case Im4sUtil.MSG_TYPE_CARLIBS:
					// Replaces the adapter's list; an empty list, as returned when both network
					// and cache fail, clears the screen.
					mAdapterCarlibs.setmList((ArrayList<EntityErshouche>) msg.obj);
					mAdapterCarlibs.notifyDataSetChanged();
					break;
				case Im4sUtil.MSG_TYPE_CARLIBS_REFRESH:
					mAdapterCarlibs.setmList((ArrayList<EntityErshouche>) msg.obj);
					mAdapterCarlibs.notifyDataSetChanged();
					// After a refresh the list is scrolled back to its first row.
					mListView.setSelection(0);
					break;
				case Im4sUtil.MSG_TYPE_CARLIBS_MORE:
					// Appends to the list the adapter already holds, so earlier rows stay.
					mAdapterCarlibs.getmList().addAll((ArrayList<EntityErshouche>) msg.obj);
					mAdapterCarlibs.notifyDataSetChanged();
					break;
			}
			// Runs for every message, including one whose what matches no case, so the dialog
			// shown by startThread is closed each time.
			mProgressDialog.dismiss();
		};
		};

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carlibs);
        // The dialog is built on getParent(), the activity this screen is embedded in, rather than
        // on this activity.
        mProgressDialog=new ProgressDialog(getParent());
		mProgressDialog.setMessage("正在加载。。。");
		mListView=(ListView)findViewById(R.id.carlibs_listview);
		mListView.setOnItemClickListener(this);
		ImageButton imageButton=(ImageButton)findViewById(R.id.carlibs_ibtn_totop);
		imageButton.setOnClickListener(this);
		imageButton=(ImageButton)findViewById(R.id.carlibs_ibtn_refresh);
		imageButton.setOnClickListener(this);
		mAdapterCarlibs=new AdapterCarlibs_Ershouche(this);
		mListView.setAdapter(mAdapterCarlibs);
		// The first load starts at once, so the list fills without user action.
		startThread(Im4sUtil.MSG_TYPE_CARLIBS);
    }
    
	/**
	 * Returns the parsed rows and never null: the list is empty when nothing could be read.
	 */
	private ArrayList<EntityErshouche> getDataArrayList(int page){
		ArrayList<EntityErshouche> returnArrayList=new ArrayList<EntityErshouche>();
		String surl=String.format("http://www.carservice.example/interface/ershou_interface.php?t=list&id=%s", getString(R.string.saler_id));
		// Cache file name built from the URL with Im4sUtil.getMD5Str plus a .json suffix, so the
		// write below and the fallback read use the same private file.
		String surlmd5=Im4sUtil.getMD5Str(surl)+".json";
		JSONArray jsonArrayAll=null;
		ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
		try {
			URL url=new URL(surl);
			HttpURLConnection httpURLConnection=(HttpURLConnection)url.openConnection();
			// The timeout comes from a string resource; if it is not an integer, Integer.valueOf
			// throws and the cache fallback runs.
			httpURLConnection.setConnectTimeout(Integer.valueOf(getString(R.string.http_timeout)));
			httpURLConnection.setRequestMethod("GET");
			if(httpURLConnection.getResponseCode()==HttpURLConnection.HTTP_OK){
				// The body is read through url.openStream(), a separate connection from
				// httpURLConnection, so the timeout set above does not apply to this read.
				InputStream inputStream=url.openStream();
				int length=0;
				byte[] buffer=new byte[1024];
				while((length=inputStream.read(buffer))!=-1){
					outputStream.write(buffer,0,length);
				}
				inputStream.close();
				httpURLConnection.disconnect();
				// The body is parsed before it is cached, so a response that is not a JSON array
				// throws here and is never written to the cache.
				jsonArrayAll=new JSONArray(outputStream.toString());
				try {
					FileOutputStream fileOutputStream=openFileOutput(surlmd5,MODE_PRIVATE);
					fileOutputStream.write(outputStream.toByteArray());
					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (Exception e) {
					// A failed cache write is only logged; the freshly parsed array is still used.
					e.printStackTrace();
				}
			}else{
				throw new IOException();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("im4s",String.valueOf(e.getMessage()));
			// fall back to the cached copy of the last successful response, without the bytes of
			// the failed attempt
			outputStream.reset();
			try {
				FileInputStream fileInputStream=openFileInput(surlmd5);
				int length=0;
				byte[] buffer=new byte[1024];
				while((length=fileInputStream.read(buffer))!=-1){
					outputStream.write(buffer,0,length);
				}
				fileInputStream.close();
				jsonArrayAll=new JSONArray(outputStream.toString());
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}finally {
			try {
				// Runs after both the network path and the fallback path. If neither produced an
				// array, jsonArrayAll is null; the exception is caught below and the list stays
				// empty. A row missing one of the keys ends the loop and keeps the rows before it.
				for(int i=0;i<jsonArrayAll.length();i++){
						JSONObject jsonObject=jsonArrayAll.getJSONObject(i);						
						EntityErshouche entityErshouche=new EntityErshouche();
						entityErshouche.setId(jsonObject.getString("id"));
						entityErshouche.setName(jsonObject.getString("name"));
						entityErshouche.setPic(jsonObject.getString("pic"));
						entityErshouche.setPrice(jsonObject.getString("price"));
						entityErshouche.setInfo(jsonObject.getString("info"));
						entityErshouche.setBiaoshi(jsonObject.getString("biaoshi"));
						returnArrayList.add(entityErshouche);
					}
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
		return returnArrayList;
	}
    
	public void startThread(int p_type){
		mProgressDialog.show();
		new ThreadEx(){
			public void run() {
				super.run();
				ArrayList<EntityErshouche> list=null;
				// Switches on the value handed to start(p_type). First load and refresh both reset
				// mPage to 1, while an append pre-increments it, for example from 1 to 2.
				switch (type) {
					case Im4sUtil.MSG_TYPE_CARLIBS:
						list=getDataArrayList(mPage=1);
						break;
					case Im4sUtil.MSG_TYPE_CARLIBS_REFRESH:
						list=getDataArrayList(mPage=1);
						break;
					case Im4sUtil.MSG_TYPE_CARLIBS_MORE:
						list=getDataArrayList(++mPage);
						break;
					// An unknown type leaves list null; the handler then matches no case and only
					// dismisses the dialog.
					default:
						break;
					}
					System.gc();
					// The rows go to the UI thread in this message; only there do they reach the
					// adapter.
					mHandler.obtainMessage(type, list).sendToTarget();
				};
				}.start(p_type);
	}


	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(id!=-1){
			// The row id is cast to int and used as an index into the adapter's list, so it must
			// match the row's place in that list; id -1 is skipped above.
			EntityErshouche entityErshouche=mAdapterCarlibs.getmList().get((int) id);
			Intent intent=new Intent(ActivityCarlibs_Ershouche.this,
					ActivityCarlibs_Ershouche_Detail.class);
			// The detail screen receives the row's id, and its name as the title.
			intent.putExtra("id", entityErshouche.getId());
			intent.putExtra("title", entityErshouche.getName());
			startActivity(intent);
		}
	}

	public void onClick(View v) {
		switch(v.getId()){
			case R.id.carlibs_ibtn_totop:
				mListView.setSelection(0);
				break;
			case R.id.carlibs_ibtn_refresh:
				// Empties the adapter's image map before the reload; the refresh type also scrolls
				// the list to the top once the rows arrive.
				mAdapterCarlibs.getmImageMap().clear();
				startThread(Im4sUtil.MSG_TYPE_CARLIBS_REFRESH);
				break;
		}
	}
}
