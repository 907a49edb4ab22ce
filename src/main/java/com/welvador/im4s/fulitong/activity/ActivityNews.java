/*
 * Shows a news screen with a header carousel of top images above a paged list of news items;
 * swiping the carousel changes the image, tapping it opens the image's link, and tapping a news
 * row opens a detail screen. Each load goes through startThread, which runs getTopImgArrayList or
 * getDataArrayList on a ThreadEx worker and posts the result to mHandler under the request's
 * message type. Both fetchers download JSON over HTTP and, when that step fails, read a private
 * cache file named after the MD5 of the request URL. The handler fills the adapter or builds the
 * carousel views on the main thread. A touch on a carousel image sets mbTouchOnImageView, so
 * dispatchTouchEvent feeds later events to the gesture detector, whose fling and tap callbacks
 * move mIndexCurr and call switchImage.
 */
package com.welvador.im4s.fulitong.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;

import com.welvador.im4s.fulitong.R;
import com.welvador.im4s.fulitong.adapter.AdapterNews;
import com.welvador.im4s.fulitong.entity.EntityNews;
import com.welvador.im4s.fulitong.entity.EntityTopImg;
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

public class ActivityNews extends Activity implements OnItemClickListener, OnClickListener, OnTouchListener{
	private ListView mListView = null;
	private ArrayList<EntityTopImg> mTopImgList = null;
	private AdapterNews mAdapterNews = null;
	private FrameLayout mLayoutImage = null;
	private LinearLayout mLayoutPager = null;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Page number of the last news request; a first load or refresh sets it to 1 and a "more"
	 * request increments it before use, both on the worker thread.
	 */
	private int mPage = 0;
	
	/**
	 * Indexes into mTopImgList of the carousel image shown before and now; -1 until the top images
	 * arrive, and each index is also the view id of its image and its pager dot.
	 */
	private int mIndexPrev = -1;
	private int mIndexCurr = -1;
	
	static final int DIRECTION_RIGHT = 1;
	static final int DIRECTION_LEFT = 2;
	
	private GestureDetector mGestureDetector = null;
	/**
	 * Set when a touch lands on a carousel ImageView and cleared by a fling or single tap; while
	 * it is set, dispatchTouchEvent passes every event to mGestureDetector.
	 */
	private boolean mbTouchOnImageView = false;
	private Button home;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		     
		setContentView(R.layout.news);
		mGestureDetector = new GestureDetector(new MyGestureOnListener()); 
		     
		mProgressDialog  = new ProgressDialog(this);
		mProgressDialog.setMessage("正在加载。。。");
		
		mListView = (ListView)findViewById(R.id.news_listview);
		View view = View.inflate(this, R.layout.news_list_header, null);
		// The header holding the carousel and pager dots is added before setAdapter, so it scrolls
		// with the list as its first row.
		mListView.addHeaderView(view);
		mLayoutImage = (FrameLayout)view.findViewById(R.id.news_layout_image);
		mLayoutPager = (LinearLayout)view.findViewById(R.id.news_layout_pager);
		home=(Button) findViewById(R.id.return_home);
		
		//ListView子项点击监听器
		mListView.setOnItemClickListener(this);
		mListView.setClickable(false);
		//回到顶部按钮监听器
		ImageButton button = (ImageButton)findViewById(R.id.news_ibtn_totop);
		button.setOnClickListener(this);
		//刷新按钮监听器
		button = (ImageButton)findViewById(R.id.news_ibtn_refresh);
		button.setOnClickListener(this);
		
		mAdapterNews = new AdapterNews(this);
		mListView.setAdapter(mAdapterNews);
		//返回首页
		home.setOnClickListener(new OnClickListener() {
			
			@Override 
			public void onClick(View v) {
				ActivityNews.this.finish();
			}
		});
		// The top images load without the progress dialog and the news load shows it; see
		// startThread.
		startThread(Im4sUtil.MSG_TYPE_TOPIMG);
		startThread(Im4sUtil.MSG_TYPE_NEWS);
	}
	
	//获取滚动图片
	private ArrayList<EntityTopImg> getTopImgArrayList(){
		ArrayList<EntityTopImg> array = new ArrayList<EntityTopImg>();
		JSONArray jsonArray = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String str_url = Im4sUtil.getTopImgUrl(getString(R.string.saler_id));
                Log.e("url------------", str_url);
		URL url;
                // Because the cache name is derived from the full request URL, a failed request
                // reads whatever the last successful request for the same URL stored.
                String filename = Im4sUtil.getMD5Str(str_url) + ".json";
		try {
			url = new URL(str_url);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			// The timeout comes from a string resource parsed as milliseconds; a value that is not
			// a number throws inside this try and leads to the cache fallback.
			conn.setConnectTimeout(Integer.valueOf(getString(R.string.http_timeout)));
			conn.setRequestMethod("GET");
			// A non-200 answer throws IOException in the else branch, so it takes the same cache
			// fallback as a network error.
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
				InputStream inputStream = url.openStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				try {
					while((len = inputStream.read(buffer)) != -1) {
						baos.write(buffer, 0, len);
					}
				} finally {
					inputStream.close();
					conn.disconnect();
				}
				// The body is parsed before it is written, so a response that is not a JSON array
				// throws here, is never cached, and the older cache is read instead.
				jsonArray = new JSONArray(baos.toString());
                                Log.e("array length------------", String.valueOf(jsonArray.length()));
                                try {
                                    FileOutputStream outputStream = openFileOutput(filename,  android.content.Context.MODE_PRIVATE);
                                    outputStream.write(baos.toByteArray());
                                    outputStream.flush();
                                    outputStream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("im4s", "shit & fuck you -----" + e.getMessage());
                                }
			}else{
				Log.e("im4s", "conn.getResponseCode() != 200");
				throw new IOException();
			}
                } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("im4s", "catch (Exception e)" + e.getMessage());
                        //网络数据失败时改用本地缓存
                        baos.reset();
                        try {
                        FileInputStream inputStream = openFileInput(filename);
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while((len = inputStream.read(buffer)) != -1) {
                                baos.write(buffer, 0, len);
                        }
                        inputStream.close();
                        // If the cache file is missing or does not parse, jsonArray stays null.
                        jsonArray = new JSONArray(baos.toString());
                        } catch (Exception exx) {
                                exx.printStackTrace();
                        }
		}
		
		try {
			// With jsonArray null, length() throws a NullPointerException that the catch absorbs,
			// so an empty list is returned. A missing key also stops the loop: with three entries
			// where the second lacks a title, the list holds only the first.
			for(int i = 0; i < jsonArray.length(); i++){
				JSONObject json = jsonArray.getJSONObject(i);
				EntityTopImg entityTopImg = new EntityTopImg();
				//trim()去除字符串左右的空格
				entityTopImg.setTitle(json.getString(getString(R.string.img_title)).trim());
				entityTopImg.setTargeturl(json.getString(getString(R.string.img_targeturl)).trim());
				entityTopImg.setImglink(json.getString(getString(R.string.img_imglink)).trim());
				// The image is fetched here on the worker thread, so the handler only attaches the
				// stored drawables.
				entityTopImg.setDrawable(Im4sUtil.getDrawable(this, entityTopImg.getImglink()));
				array.add(entityTopImg);
			}
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}
	
	//获取新闻信息
	private ArrayList<EntityNews> getDataArrayList(int page){
		ArrayList<EntityNews> array = new ArrayList<EntityNews>();
		JSONArray jsonArray = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The page becomes a query parameter; page 2 gives a URL ending in "&page=2".
                String str_url = Im4sUtil.getNewsUrl(getString(R.string.saler_id)) + "&page=" + page;
		URL url;
                // The page is part of the URL, so each page gets its own cache file.
                String filename = Im4sUtil.getMD5Str(str_url) + ".json";
		try {
			url = new URL(str_url);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(Integer.valueOf(getString(R.string.http_timeout)));
			conn.setRequestMethod("GET");
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
				InputStream inputStream = url.openStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				try {
					while((len = inputStream.read(buffer)) != -1) {
						baos.write(buffer, 0, len);
					}
				} finally {
					inputStream.close();
					conn.disconnect();
				}
				jsonArray = new JSONArray(baos.toString());
                                try {
                                    FileOutputStream outputStream = openFileOutput(filename,  android.content.Context.MODE_PRIVATE);
                                    outputStream.write(baos.toByteArray());
                                    outputStream.flush();
                                    outputStream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
				
			}else{
				// A non-200 answer for a page falls back to that page's own cache file.
				throw new IOException();
			}
		} catch (Exception e) {
			e.printStackTrace();
                        Log.e("im4s", String.valueOf(e.getMessage()));
                        //网络数据失败时改用本地缓存
                        baos.reset();
                        try {
                                FileInputStream inputStream = openFileInput(filename);
                                byte[] buffer = new byte[1024];
                                int len = 0;
                                while((len = inputStream.read(buffer)) != -1) {
                                        baos.write(buffer, 0, len);
                                }
                                inputStream.close();
                                jsonArray = new JSONArray(baos.toString());
                        } catch (Exception exx) {
                                exx.printStackTrace();
                        }
		}
		
		try {
			// Same rule as for the top images: a null array or a bad entry ends parsing, and the
			// entries read so far are returned.
			for(int i = 0; i < jsonArray.length(); i++){
				JSONObject json = jsonArray.getJSONObject(i);
				EntityNews entityNews = new EntityNews();
				entityNews.setId(json.getString(getString(R.string.news_id)).trim());
				entityNews.setTitle(json.getString(getString(R.string.news_title)).trim());
				entityNews.setDescr(json.getString(getString(R.string.news_descr)).trim());
				entityNews.setDate(json.getString(getString(R.string.news_date)).trim());
				entityNews.setImglink(json.getString(getString(R.string.news_imglink)).trim());
				array.add(entityNews);
			}
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
       
		return array;
	}
	
	public void startThread(int msgType){
		// The dialog is shown for every type except MSG_TYPE_TOPIMG, and the handler dismisses it
		// for the same set of types.
		if(msgType != Im4sUtil.MSG_TYPE_TOPIMG){
		mProgressDialog.show();
		}
		new ThreadEx(){
			@Override
			public void run() {
				super.run();
				// Runs off the UI thread; the top images are stored in a field and a news page is
				// handed to the handler with the same type, so that the adapter and views are only
				// changed on the main thread.
				ArrayList<EntityNews> list = null;
				switch (type) {
				case Im4sUtil.MSG_TYPE_TOPIMG:
				case Im4sUtil.MSG_TYPE_TOPIMG_REFRESH:
				mTopImgList = getTopImgArrayList();
					break;
				case Im4sUtil.MSG_TYPE_NEWS:
				case Im4sUtil.MSG_TYPE_NEWS_REFRESH:
					mPage = 1;
					list = getDataArrayList(mPage);
					break;
				case Im4sUtil.MSG_TYPE_NEWS_MORE:
					list = getDataArrayList(++mPage);
					break;
				default:
					break;
				}
				// For the top image types list is null; the handler reads mTopImgList instead,
				// which is assigned before this send.
				mHandler.obtainMessage(type, list).sendToTarget();
			}
		}.start(msgType);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.news_ibtn_refresh:
			// The adapter's image map is emptied before the reload requests start.
			mAdapterNews.getmImageMap().clear();
			// The top images are only requested again if none were loaded before; while the first
			// request still runs (null) it is not sent again.
			if(mTopImgList != null && mTopImgList.size() == 0){
				startThread(Im4sUtil.MSG_TYPE_TOPIMG_REFRESH);
			}
			startThread(Im4sUtil.MSG_TYPE_NEWS_REFRESH);
			break;
			
		case R.id.news_ibtn_totop:
			// Position 0 is the header row, so this scrolls back to the carousel.
			mListView.setSelection(0);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The header row reports id -1 and is ignored.
		if(id == -1) return;
		
		// The id indexes the adapter's list, because position also counts the header row.
		EntityNews entityNews = mAdapterNews.getmList().get((int)id);
		Intent intent = new Intent(this, ActivityNewsDetail.class);
		intent.putExtra("id", entityNews.getId());
		intent.putExtra("title", entityNews.getTitle());
		startActivity(intent);
	}
	
	@SuppressWarnings("deprecation")
	private void switchImage(int direction){
		// Nothing can be switched until the handler has built the carousel and set mIndexCurr.
		if(mIndexCurr == -1) return;
		// The lookup is scoped to mLayoutImage because the pager dots in mLayoutPager use the same
		// ids.
		ImageView imgCurr = (ImageView)mLayoutImage.findViewById(mIndexCurr);
		imgCurr.setVisibility(View.VISIBLE);
		
		// imgPrev can be null, as on the first call, and the checks below then skip its animation
		// and hiding.
		ImageView imgPrev = (ImageView)mLayoutImage.findViewById(mIndexPrev);
		// DIRECTION_LEFT comes from a leftward swipe to the next image, so the new image enters
		// from the right and the old one leaves to the left.
		if(direction == DIRECTION_LEFT){
			imgCurr.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_in_from_right));
			if(imgPrev != null)
				imgPrev.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_out_to_left));
		}else{
			imgCurr.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_in_from_left));
			if(imgPrev != null)
				imgPrev.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_out_to_right));
		}
		
		// The previous image is hidden once its exit animation is set, so only the current image
		// stays visible afterwards.
		if(imgPrev != null)
			imgPrev.setVisibility(View.INVISIBLE);
		
		// Exactly the dot whose index equals mIndexCurr is selected; the others are cleared.
		for(int i = 0; i < mTopImgList.size(); i++){
			ImageView imgPager = (ImageView)mLayoutPager.findViewById(i);
			if(i == mIndexCurr)
				imgPager.setSelected(true);
			else
				imgPager.setSelected(false);
		}
	}
	
	private class MyGestureOnListener extends SimpleOnGestureListener {  
		   
	    @Override  
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {  
	    	mbTouchOnImageView = false;
    		// A horizontal move of at least 50 pixels counts as a swipe; a move of 30 pixels
    		// either way changes nothing.
    		float flingDis = 50.0f;
    		if(e2.getX() - e1.getX() >= flingDis){
    			mIndexPrev = mIndexCurr;
    			mIndexCurr--;
    			// Moving back from the first image wraps to the last; with 3 images, index 0
    			// becomes -1 and then 2.
    			if(mIndexCurr == -1)
    				mIndexCurr = mTopImgList.size() - 1;
    			switchImage(DIRECTION_RIGHT);
    		}else if(e2.getX() - e1.getX() <= -flingDis){
    			mIndexPrev = mIndexCurr;
    			mIndexCurr++;
    			// Moving forward from the last image wraps to the first; with 3 images, index 2
    			// becomes 3 and then 0.
    			if(mIndexCurr == mTopImgList.size())
    				mIndexCurr = 0;
    			switchImage(DIRECTION_LEFT);
    		}
	    	return super.onFling(e1, e2, velocityX, velocityY);  
	    }  
	    
	    @Override
	    public boolean onSingleTapUp(MotionEvent e) {
	    	mbTouchOnImageView = false;
	    	// Opens the current image's target URL with an ACTION_VIEW intent.
	    	EntityTopImg entityTopImg = mTopImgList.get(mIndexCurr);
	    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entityTopImg.getTargeturl()));
	    	startActivity(intent);
	    	return super.onSingleTapUp(e);
	    }
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mbTouchOnImageView) {
			// When the detector consumes the event it is turned into a cancel, so the list does
			// not also act on the same touch as a scroll or click.
			if (mGestureDetector.onTouchEvent(ev))
				ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override  
	public boolean onTouch(View view, MotionEvent event) {
		// This compares the exact class, so a subclass of ImageView would not set the flag.
		if(view.getClass() == ImageView.class)
			mbTouchOnImageView = true;
		return mGestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and may change the adapter and views
	 * with what the worker thread hands it.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Im4sUtil.MSG_TYPE_NEWS:
				// A first load replaces the adapter's list, while a refresh below also scrolls
				// back to the top.
				mAdapterNews.setmList((ArrayList<EntityNews>) msg.obj);
				mAdapterNews.notifyDataSetChanged();
				break;
				
			case Im4sUtil.MSG_TYPE_NEWS_REFRESH:
				mAdapterNews.setmList((ArrayList<EntityNews>) msg.obj);
				mAdapterNews.notifyDataSetChanged();
				mListView.setSelection(0);
				break;
				
			case Im4sUtil.MSG_TYPE_NEWS_MORE:
				// Further pages are appended to the adapter's existing list in place.
				mAdapterNews.getmList().addAll((ArrayList<EntityNews>) msg.obj);
				mAdapterNews.notifyDataSetChanged();
				break;
				
			case Im4sUtil.MSG_TYPE_TOPIMG:
			case Im4sUtil.MSG_TYPE_TOPIMG_REFRESH:
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Each entry gets one full-width image view and one pager dot, both with id i,
				// which switchImage later finds by index.
				for(int i = 0; i < mTopImgList.size(); i++){
					//遍历的图片附在该实体类中
					EntityTopImg entityTopImg = mTopImgList.get(i);
					
					ImageView imgContentItem = new ImageView(ActivityNews.this);
					imgContentItem.setVisibility(View.INVISIBLE);
					
					Drawable drawable = null;
					if(entityTopImg.getDrawable() != null)
						drawable = entityTopImg.getDrawable();
					else
						//如果没有滚动图片的情况，加载默认的图片
						drawable = getResources().getDrawable(R.drawable.cover_null);
					
					//根据屏幕宽度重新设置滚动图片的长宽
					int imgW = dm.widthPixels;
					// The height keeps the drawable's aspect ratio at screen width: a 600x300
					// drawable on a 1080-pixel-wide screen gets 1080 * 300 / 600 = 540.
					int imgH = imgW * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
					imgContentItem.setScaleType(ScaleType.FIT_XY);
					imgContentItem.setId(i);
					// The touch listener makes onTouch set mbTouchOnImageView for touches on this
					// image.
					imgContentItem.setOnTouchListener(ActivityNews.this);
					LayoutParams lp = new LayoutParams(imgW, imgH);
					imgContentItem.setLayoutParams(lp);
					imgContentItem.setImageDrawable(drawable);
					
					mLayoutImage.addView(imgContentItem);
					
					ImageView imgPagerItem = new ImageView(ActivityNews.this);
					// Each pager dot is 20 by 20 pixels, and its look follows the selected state
					// that switchImage sets.
					imgPagerItem.setLayoutParams(new android.widget.LinearLayout.LayoutParams(20, 20));
					imgPagerItem.setId(i);
					imgPagerItem.setScaleType(ScaleType.FIT_XY);
					imgPagerItem.setImageResource(R.drawable.sel_pager);
					mLayoutPager.addView(imgPagerItem);
				}
				
				// The first image is shown with no previous one; an empty list leaves mIndexCurr
				// at -1, so the carousel stays inert.
				if(mTopImgList.size() > 0){
					mIndexCurr = 0;
					switchImage(DIRECTION_LEFT);
				}
				
				break;
			default:
				break;
			}
			// The dialog is dismissed for every type except MSG_TYPE_TOPIMG, which is the same set
			// of types for which startThread shows it.
			if(msg.what != Im4sUtil.MSG_TYPE_TOPIMG)
			mProgressDialog.dismiss();
			
		}
	};
}
