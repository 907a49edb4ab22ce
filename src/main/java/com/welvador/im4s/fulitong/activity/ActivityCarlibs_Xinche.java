/*
 * Lists the brand and series rows from the mobile_saleman_price_new brand request, and opens a
 * series screen when a row is tapped. Loading runs on a ThreadEx worker started by startThread.
 * getDataArrayList fetches the JSON array, stores its body in a private cache file, and reads that
 * file back when the request, read or parse fails. The rows reach mHandler on the UI thread, which
 * sets or appends them in the adapter and closes the progress dialog opened by startThread.
 * onCreate sets up these fields before the first load starts.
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
import com.welvador.im4s.fulitong.adapter.AdapterCarlibs;
import com.welvador.im4s.fulitong.entity.EntityCarBrand;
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

public class ActivityCarlibs_Xinche extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ListView mListView=null;
	private AdapterCarlibs mAdapterCarlibs=null;
	/**
	 * Set to 1 on first load and refresh and pre-incremented on append, all from the worker
	 * thread; two appends after a load make it 3.
	 */
	private int mPage=0;
	private ProgressDialog mProgressDialog=null;
	/**
	 * Bound to the UI thread's looper because it is constructed with the activity; only this
	 * handler changes the adapter.
	 */
	private Handler mHandler=new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case Im4sUtil.MSG_TYPE_CARLIBS:
					// Takes the fetched list as the adapter's list; when both sources fail this is
					// an empty list.
					mAdapterCarlibs.setmList((ArrayList<EntityCarBrand>) msg.obj);
					mAdapterCarlibs.notifyDataSetChanged();
					break;
				case Im4sUtil.MSG_TYPE_CARLIBS_REFRESH:
					mAdapterCarlibs.setmList((ArrayList<EntityCarBrand>) msg.obj);
					mAdapterCarlibs.notifyDataSetChanged();
					// A refresh also returns the view to the first row.
					mListView.setSelection(0);
					break;
				case Im4sUtil.MSG_TYPE_CARLIBS_MORE:
					// Adds the new rows after the ones the adapter already holds.
					mAdapterCarlibs.getmList().addAll((ArrayList<EntityCarBrand>) msg.obj);
					mAdapterCarlibs.notifyDataSetChanged();
					break;
			}
			// Dismissal sits outside the switch, so any message closes the dialog.
			mProgressDialog.dismiss();
		};
		};

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carlibs);
        // The dialog uses the parent activity from getParent() as its context.
        mProgressDialog=new ProgressDialog(getParent());
		mProgressDialog.setMessage("正在加载。。。");
		mListView=(ListView)findViewById(R.id.carlibs_listview);
		mListView.setOnItemClickListener(this);
		ImageButton imageButton=(ImageButton)findViewById(R.id.carlibs_ibtn_totop);
		imageButton.setOnClickListener(this);
		imageButton=(ImageButton)findViewById(R.id.carlibs_ibtn_refresh);
		imageButton.setOnClickListener(this);
		mAdapterCarlibs=new AdapterCarlibs(this);
		mListView.setAdapter(mAdapterCarlibs);
		startThread(Im4sUtil.MSG_TYPE_CARLIBS);
    }
    
	/**
	 * Never returns null; the finally block builds rows from whichever source produced an array.
	 */
	private ArrayList<EntityCarBrand> getDataArrayList(int page){
		ArrayList<EntityCarBrand> returnArrayList=new ArrayList<EntityCarBrand>();
		String surl=String.format("http://www.carservice.example/interface/mobile_saleman_price_new.php?t=brand&id=%s", getString(R.string.saler_id));
		// Cache file named from the URL through Im4sUtil.getMD5Str with a .json suffix; the write
		// and the fallback read use the same name.
		String surlmd5=Im4sUtil.getMD5Str(surl)+".json";
		JSONArray jsonArrayAll=null;
		ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
		try {
			URL url=new URL(surl);
			HttpURLConnection httpURLConnection=(HttpURLConnection)url.openConnection();
			// A non-numeric http_timeout string throws NumberFormatException here; it is caught
			// below, and the cache is read instead.
			httpURLConnection.setConnectTimeout(Integer.valueOf(getString(R.string.http_timeout)));
			httpURLConnection.setRequestMethod("GET");
			// Any status but 200 throws, so the cache fallback below takes over.
			if(httpURLConnection.getResponseCode()==HttpURLConnection.HTTP_OK){
				// The body comes from url.openStream(), a new connection, not from
				// httpURLConnection's own stream.
				InputStream inputStream=url.openStream();
				int length=0;
				byte[] buffer=new byte[1024];
				while((length=inputStream.read(buffer))!=-1){
					outputStream.write(buffer,0,length);
				}
				inputStream.close();
				httpURLConnection.disconnect();
				// Parsing comes before the cache write, so only a body that forms a JSON array
				// overwrites the cached file.
				jsonArrayAll=new JSONArray(outputStream.toString());
				try {
					FileOutputStream fileOutputStream=openFileOutput(surlmd5,MODE_PRIVATE);
					fileOutputStream.write(outputStream.toByteArray());
					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (Exception e) {
					// Write errors are only logged; the parsed array is still returned.
					e.printStackTrace();
				}
			}else{
				throw new IOException();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("im4s",String.valueOf(e.getMessage()));
			// fall back to the cached copy of the last successful response
			try {
				// Fallback restores the last successful response when the request, read or parse
				// throws; the bytes of the failed attempt are dropped first.
				outputStream.reset();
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
				// jsonArrayAll is null when both sources failed; the exception that follows is
				// caught and the list stays empty. Each getString throws on a missing key, which
				// ends the loop but keeps the earlier rows.
				for(int i=0;i<jsonArrayAll.length();i++){
						JSONObject jsonObject=jsonArrayAll.getJSONObject(i);						
						EntityCarBrand entityCarBrand=new EntityCarBrand();
						entityCarBrand.setBrandID(jsonObject.getString("BrandID"));
						entityCarBrand.setBrandName(jsonObject.getString("BrandName"));
						entityCarBrand.setSeriesID(jsonObject.getString("SeriesID"));
						entityCarBrand.setSeriesName(jsonObject.getString("SeriesName"));
						entityCarBrand.setJb(jsonObject.getString("jb"));
						entityCarBrand.setImg(jsonObject.getString("img"));
						entityCarBrand.setPrice(jsonObject.getString("price"));
						returnArrayList.add(entityCarBrand);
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
				ArrayList<EntityCarBrand> list=null;
				// There is no default case: an unknown type sends a null list, and the handler
				// does nothing with it except dismiss the dialog.
				switch(type){
					case Im4sUtil.MSG_TYPE_CARLIBS:
						list=getDataArrayList(mPage=1);
						break;
					case Im4sUtil.MSG_TYPE_CARLIBS_REFRESH:
						list=getDataArrayList(mPage=1);
						break;
					case Im4sUtil.MSG_TYPE_CARLIBS_MORE:
						list=getDataArrayList(++mPage);
						break;					
				}
				System.gc();
				// Hands the rows to the UI thread, which puts them in the adapter, refreshes the
				// list and closes the dialog.
				mHandler.obtainMessage(type, list).sendToTarget();
			};
			}.start(p_type);
	}



	public void onClick(View v) {
		switch(v.getId()){
			case R.id.carlibs_ibtn_totop:
				mListView.setSelection(0);
				break;
			case R.id.carlibs_ibtn_refresh:
				// Clears the adapter's image map, then reloads with refresh handling, which resets
				// mPage to 1.
				mAdapterCarlibs.getmImageMap().clear();
				startThread(Im4sUtil.MSG_TYPE_CARLIBS_REFRESH);
				break;
		}
	}


	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(id!=-1){
			// The id is used as an index into the adapter's list, so it must equal the row's
			// position there; -1 is filtered out above.
			EntityCarBrand entityCarBrand=mAdapterCarlibs.getmList().get((int) id);
			Intent intent=new Intent(ActivityCarlibs_Xinche.this,
					ActivityCarlibs_Xinche_Series.class);
			// The series screen receives SeriesID, and SeriesName as the title; it is started with
			// request code 0.
			intent.putExtra("SeriesID", entityCarBrand.getSeriesID());
			intent.putExtra("title", entityCarBrand.getSeriesName());
			startActivityForResult(intent, 0);
		}
	}
}
