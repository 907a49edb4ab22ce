/*
 * Shows one news article: a background thread fetches the article's JSON by id over HTTP, saves
 * the raw response in app-private storage, and falls back to that saved copy when the fetch fails.
 * It then wraps the title, pubdate and content fields in a small HTML page built in
 * mStringBuilder. The thread hands the result to mHandler on the main thread. Message 1 loads the
 * built page into the WebView and any other value loads an empty page. Both cases dismiss the
 * progress dialog that was shown before the thread started.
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
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvador.im4s.fulitong.R;
import com.welvador.im4s.fulitong.utils.Im4sUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ActivityNewsDetail extends Activity implements OnClickListener
{
	private WebView mWebView = null;
	private StringBuilder mStringBuilder = null;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * the WebView and dialog, while the worker thread only posts a code.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			if (msg.what == 1)
			{
				// The worker sends 1 only after every piece of the page has been appended, so the
				// builder is complete when read here.
				mWebView.loadDataWithBaseURL("", mStringBuilder.toString(),
						"text/html", "utf-8", "");
			}
			else
			{
				mWebView.loadDataWithBaseURL("", "", "text/html", "utf-8", "");
			}

			mProgressDialog.dismiss();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		ImageButton backButton = (ImageButton) findViewById(R.id.nav_ibtn_back);
		backButton.setOnClickListener(this);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在加载。。。");
		// 获取上层传来的新闻id
		Intent intent = getIntent();
		// The id selects the article URL; the title fills the nav bar and appears twice in the
		// generated page.
		final String idString = intent.getStringExtra("id");
		final String titleString = intent.getStringExtra("title");
		((TextView) findViewById(R.id.nav_title)).setText(titleString);
		mWebView = (WebView) findViewById(R.id.news_detail_webview);
		mWebView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		mStringBuilder = new StringBuilder("");
		mProgressDialog.show();
		new Thread()
		{
			@Override
			public void run()
			{
				super.run();

				String ndurl = Im4sUtil.getNewsDetailUrl(idString);
				// The MD5 of the URL plus ".json" gives each article id its own stable cache file
				// name, so a later failed fetch finds the copy saved by an earlier success.
				String cachePathString = Im4sUtil.getMD5Str(ndurl) + ".json";
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				JSONObject jsonObject = null;
				boolean ok = false;

				try
				{
					URL url = new URL(ndurl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// The resource string is read as milliseconds; if it is not an integer,
					// Integer.valueOf throws and the catch below treats it as a failed fetch.
					conn.setConnectTimeout(Integer
							.valueOf(getString(R.string.http_timeout)));
					conn.setRequestMethod("GET");

					// Any status other than 200 leaves ok false, which sends control to the cache
					// branch.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						InputStream is = conn.getInputStream();
						byte[] buf = new byte[1024];
						int len;

						try
						{
							while ((len = is.read(buf)) != -1)
							{
								bos.write(buf, 0, len);
							}
						}
						finally
						{
							// Runs even when a read fails partway, so the stream and connection
							// are released before the exception reaches the outer catch.
							is.close();
							conn.disconnect();
						}
						jsonObject = new JSONObject(bos.toString());
						ok = true;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				if (ok)
				{
					// only a response that parsed as JSON is cached
					try
					{
						FileOutputStream fos = openFileOutput(cachePathString,
								Context.MODE_PRIVATE);
						fos.write(bos.toByteArray());
						fos.flush();
						fos.close();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					// network failed: fall back to the cached copy
					try
					{
						// Discards any partial download bytes, so the cached text is not appended
						// after them.
						bos.reset();
						FileInputStream fis = openFileInput(cachePathString);
						byte[] buf = new byte[1024];
						int len;

						while ((len = fis.read(buf)) != -1)
						{
							bos.write(buf, 0, len);
						}

						fis.close();
						jsonObject = new JSONObject(bos.toString());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				// If neither source produced JSON, jsonObject is null and getString throws; a
				// missing pubdate or content key also throws. Both cases reach the catch, which
				// sends 0, so the user sees a blank page and the dialog still closes.
				try
				{
					bos.close();
					String pubstr = jsonObject.getString("pubdate");
					String contentStr = jsonObject.getString("content");
					mStringBuilder.append("<html><head><title>");
					mStringBuilder.append(titleString);
					mStringBuilder.append("</title><head><body>");
					mStringBuilder
							.append("<div style=\"width:100%; height:auto;\">");
					mStringBuilder
							.append("<div style=\"margin:10px 0px; width:100%; height:auto; color:black; text-align:center\"><b>");
					mStringBuilder.append(titleString);
					mStringBuilder.append("</b></div>");
					mStringBuilder
							.append("<div style=\"text-align:right;color:gray;margin:5px 0px;\">");
					mStringBuilder.append(pubstr);
					mStringBuilder.append("</div>");
					mStringBuilder.append("<div style=\"\">");
					mStringBuilder.append(contentStr);
					mStringBuilder.append("</div>");
					mStringBuilder.append("</div>");
					mStringBuilder.append("</body></html>");
					mHandler.sendEmptyMessage(1);
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
					mHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v)
	{
		// Only the back button is registered with this listener, and it closes the screen.
		switch (v.getId())
		{
		case R.id.nav_ibtn_back:

			finish();
			break;

		default:
			break;
		}
	}

}
