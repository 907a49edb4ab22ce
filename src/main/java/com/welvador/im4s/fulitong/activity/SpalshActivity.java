/*
 * Shows a splash screen of twelve images that fade in one after another, while a background thread
 * downloads start-page JSON and saves it to a private file. onCreate starts both paths. When the
 * last image finishes fading, it sets isSpalshEnd and sends a message to handler, whose worker
 * thread polls the two shared flags before opening MainActivity and finishing. The flags are the
 * only link between the animation path and the download path, and the move to MainActivity happens
 * whether or not the download succeeded.
 */
package com.welvador.im4s.fulitong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.welvador.im4s.fulitong.R;
import com.welvador.im4s.fulitong.utils.Im4sUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SpalshActivity extends Activity {

	// 图片控件集合
	private ImageView[] imageViewList = new ImageView[12];
	// 延时器
	private Handler han = new Handler();
	
	/**
	 * Set on the main thread when image 11 finishes fading; read by the waiting worker thread
	 * below.
	 */
	private boolean isSpalshEnd = false;
	/**
	 * Set only after the downloaded bytes are fully written; stays false on any request, read or
	 * write failure.
	 */
	private boolean isSaveFileEnd = false;
	
	// 动画结束后跳转到主页
	private android.os.Handler handler = new android.os.Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			new Thread(){
				public void run() {
					super.run();
					
					// 等待动画与文件保存完成，最多等待6*0.6秒
					int i = 0;
					// The condition is tested before each sleep, so if both flags are already true
					// there is no wait. Otherwise i runs 0 to 5, giving at most six 600 ms sleeps,
					// 3.6 s in all. If the save never finished, the full 3.6 s passes before
					// moving on.
					while (!(isSpalshEnd && isSaveFileEnd) && i <= 5) {
						i++;
						try {
							Thread.sleep(600);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					// 跳转到主页
					Log.e("startActivity---", "startActivity---");
					// Reached after the wait whatever the flags say, so MainActivity opens even if
					// the file was never saved.
					Intent intent = new Intent();
					intent.setClass(SpalshActivity.this, MainActivity.class);
					startActivity(intent);
					SpalshActivity.this.finish();
				};
			}.start();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The content must be set before the findViewById calls below, which would otherwise find
		// no views.
		setContentView(R.layout.spalsh);
		imageViewList[0] = (ImageView) findViewById(R.id.a1);
		imageViewList[1] = (ImageView) findViewById(R.id.a2);
		imageViewList[2] = (ImageView) findViewById(R.id.a3);
		imageViewList[3] = (ImageView) findViewById(R.id.a4);
		imageViewList[4] = (ImageView) findViewById(R.id.a5);
		imageViewList[5] = (ImageView) findViewById(R.id.a6);
		imageViewList[6] = (ImageView) findViewById(R.id.a7);
		imageViewList[7] = (ImageView) findViewById(R.id.a8);
		imageViewList[8] = (ImageView) findViewById(R.id.a9);
		imageViewList[9] = (ImageView) findViewById(R.id.a10);
		imageViewList[10] = (ImageView) findViewById(R.id.a11);
		imageViewList[11] = (ImageView) findViewById(R.id.a12);

		// The animation is driven on the main thread through han, while the download runs on its
		// own thread; neither waits for the other.
		loadImgs();
		
		new Thread(){
			public void run() {
				super.run();
				loadMainPagerContent();
			};
		}.start();
	}

	// 设置ImageView不可见
	private void setInvisible() {
		for (int i = 0; i < imageViewList.length; i++) {
			imageViewList[i].setVisibility(View.INVISIBLE);
		}
	}

	// 动画显示
	private void loadImgs() {
		// All images start hidden, and each becomes visible only when its own fade ends.
		setInvisible();
		for (int i = 0; i < imageViewList.length; i++) {
			final int j = i;
			Runnable r = new Runnable() {
				@Override
				public void run() {
					setAnimation(j);
				}
			};
			// Image i is posted at i*300 ms, so image 11 starts at 3300 ms and, with its 1200 ms
			// fade, ends no earlier than 4500 ms after onCreate.
			han.postDelayed(r, i * 300);
		}
	}

	// 设置动画
	private void setAnimation(final int i) {
		// Fades from 10% to full opacity over 1200 ms. The listener then makes the view visible so
		// it stays shown after the animation.
		AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
		aa.setDuration(1200);
		aa.setAnimationListener(new Animation.AnimationListener() {

			// 动画开始时
			@Override
			public void onAnimationStart(Animation animation) {
			}

			// 动画循环中
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// 动画结束时
			@Override
			public void onAnimationEnd(Animation animation) {
				// 结束时,图片显现
				imageViewList[i].setVisibility(View.VISIBLE);
				
				// Only the last index finishes the splash; earlier images just turn visible.
				if (i == 11) {
					isSpalshEnd = true;
					handler.sendEmptyMessage(0);		
				}
			}
		});
		imageViewList[i].setAnimation(aa);
	}
	
	
	/**
	 * 获取客户端起始页内容，并存文件
	 */
	private void loadMainPagerContent() {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// The saler_id string resource fills the placeholder in MAIN_PAGER_NEWS. The cache file
		// name is the MD5 of the full URL plus .json, so a different id gives a different file.
		String urlString = String.format(Im4sUtil.MAIN_PAGER_NEWS, getString(R.string.saler_id));
		
		String cachePathString = Im4sUtil.getMD5Str(urlString) + ".json";
		try {
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// A non-200 status becomes an IOException, so it lands in the catch below and
			// isSaveFileEnd stays false.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// 请求失败
				conn.disconnect();
				throw new IOException();
			}
			conn.disconnect();

			// The body is read through a new stream on the same URL and copied in 1 KB chunks
			// until read returns -1.
			InputStream inStream = url.openStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			try {
				while ((len = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
			} finally {
				inStream.close();
			}
			
			try {  
				// The file is opened only after the whole body has been read, so a failed download
				// leaves any earlier file of this name untouched; MODE_PRIVATE without append
				// replaces its contents.
				FileOutputStream fos = openFileOutput(cachePathString,
						MODE_PRIVATE);
				try {
					fos.write(outStream.toByteArray());
					fos.flush();
				} finally {
					fos.close();
				}
				isSaveFileEnd = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		
	}

}
