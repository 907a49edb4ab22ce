/*
 * Shows a paged message list loaded over HTTP and lets the user post a new message. A load starts
 * in startThread, which runs on a ThreadEx worker, calls getDataArrayList for a page and hands the
 * resulting list to mHandler. On the main thread, mHandler then updates the adapter and closes the
 * progress dialog that startThread opened. getDataArrayList keeps a private cache file for each
 * request URL and reads it back when the network request fails. mPage is shared between the worker
 * and the UI code and holds the last page requested.
 */
package com.welvador.im4s.fulitong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.welvador.im4s.fulitong.R;
import com.welvador.im4s.fulitong.adapter.AdapterMessage;
import com.welvador.im4s.fulitong.entity.EntityMessage;
import com.welvador.im4s.fulitong.utils.Im4sUtil;
import com.welvador.im4s.fulitong.utils.ThreadEx;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMessage extends Activity implements View.OnClickListener {
	// 列表对象
	private ListView mListView = null;
	// 列表适配器
	private AdapterMessage mAdapterMessage = null;
	// 弹出层
	private LinearLayout mLayoutPost = null;
	// 当前页码
	private int mPage = 0;
	// 进度对话框
	private ProgressDialog mProgressDialog = null;
	// Handler对象
	private Handler mHandler = new Handler() {
		// Runs on the main thread, so it is the only place the adapter's list and the ListView are
		// changed.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 9 is the first load, 10 is a refresh that also scrolls to the top, and 11 appends
			// the next page, each with the list the load thread hands over. -1 and any other code
			// only close the progress dialog.
			switch (msg.what) {
			case Im4sUtil.MSG_TYPE_MESSAGE: {
				mAdapterMessage.setmList((ArrayList<EntityMessage>) msg.obj);
				mAdapterMessage.notifyDataSetChanged();
				break;
			}
			case Im4sUtil.MSG_TYPE_MESSAGE_REFRESH: {
				mAdapterMessage.setmList((ArrayList<EntityMessage>) msg.obj);
				mAdapterMessage.notifyDataSetChanged();
				mListView.setSelection(0);
				break;
			}
			case Im4sUtil.MSG_TYPE_MESSAGE_MORE: {
				// Appends to the adapter's current list instead of replacing it, so earlier pages
				// stay on screen.
				mAdapterMessage.getmList().addAll((ArrayList<EntityMessage>) msg.obj);
				mAdapterMessage.notifyDataSetChanged();
				break;
			}
			}
			// Runs for every message, including the empty ones sent for failed or unknown loads,
			// so the dialog opened by each startThread call is closed.
			mProgressDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);

		mProgressDialog = new ProgressDialog(ActivityMessage.this);
		mProgressDialog.setMessage("正在加载。。。");
		findViewById(R.id.message_ibtn_post)
				.setOnClickListener(ActivityMessage.this);
		findViewById(R.id.message_ibtn_refresh)
				.setOnClickListener(ActivityMessage.this);
		findViewById(R.id.message_ibtn_totop)
				.setOnClickListener(ActivityMessage.this);
		findViewById(R.id.message_post_btn_submit)
				.setOnClickListener(ActivityMessage.this);
		findViewById(R.id.message_post_btn_cancel)
				.setOnClickListener(ActivityMessage.this);

		mLayoutPost = (LinearLayout) findViewById(R.id.message_layout_post);
		mListView = (ListView) findViewById(R.id.message_listview);
		mAdapterMessage = new AdapterMessage(ActivityMessage.this);
		mListView.setAdapter(mAdapterMessage);

		startThread(Im4sUtil.MSG_TYPE_MESSAGE);
	}

	/**
	 * 取得所需的数据
	 */
	public ArrayList<EntityMessage> getDataArrayList(int page) {
		ArrayList<EntityMessage> list = new ArrayList<EntityMessage>();
		JSONArray array = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		String urlString = Im4sUtil.getMessageUrl(
				getString(R.string.saler_id), page);
		// Hashing the full URL gives each seller id and page its own cache file, so a failed load
		// of page 2 falls back to the last good copy of page 2.
		String fileName = Im4sUtil.getMD5Str(urlString) + ".json";

		try {
			// 从网络服务器上取得数据
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// The timeout in milliseconds comes from a string resource; a non-numeric value throws
			// here and sends the load to the cache fallback.
			conn.setConnectTimeout(Integer.valueOf(getString(R.string.http_timeout)));
			conn.setRequestMethod("GET");
			// Any status other than 200 is turned into an exception below, so it takes the same
			// cache path as a network error.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 将取得的数据写入到字节数组中
				InputStream is = url.openStream();
				byte[] bytes = new byte[1024];
				int len = 0;
				try {
					while ((len = is.read(bytes)) != -1) {
						bos.write(bytes, 0, len);
					}
				} finally {
					is.close();
					conn.disconnect();
				}

				// 如果取得的数据有效，则更新本地缓存文件
				String jsonStr = bos.toString();
				// A literal "null" or a body of 10 characters or fewer counts as past the last
				// page, and the cache is neither read nor overwritten. For example, if mPage is 3,
				// a "more" load raises it to 4, and a short body steps it back to 3, so the next
				// "more" load asks for page 4 again.
				if (jsonStr.equalsIgnoreCase("null") || jsonStr.length() <= 10) {
					// 获取最后一页的数据，此时有可能已经到底了，返回空列表
					mPage--;
					// The finally block still runs here; with array still null, its loop throws on
					// the first call, which is caught, so this empty list is returned.
					return list;
				} else {
					// Parsing comes before the write, so a body that is not a JSON array throws
					// into the catch below and is never cached.
					array = new JSONArray(jsonStr);
					// 更新本地缓存文件
					try {
						FileOutputStream fos = openFileOutput(fileName,
								Context.MODE_PRIVATE);
						fos.write(bos.toByteArray());
						fos.flush();
						fos.close();
					} catch (Exception e) {
						// A failed cache write is only logged; the freshly parsed array is still
						// used.
						e.printStackTrace();
					}
				}
			} else {
				throw new Exception();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("im4s", String.valueOf(e.getMessage()));
			// Drops any partial network bytes so that only the cache content is parsed.
			bos.reset();
			try {
				// 如果从网络上取数据失败，则从本地缓存文件取得数据
				FileInputStream fis = openFileInput(fileName);
				byte[] bytes = new byte[1024];
				int len = 0;
				while ((len = fis.read(bytes)) != -1) {
					bos.write(bytes, 0, len);
				}
				fis.close();
				array = new JSONArray(bos.toString());
			} catch (Exception e1) {
				// With no cache file or unreadable content, array stays null and the finally block
				// returns an empty list.
				e1.printStackTrace();
			}
		} finally {
			// 遍历解析后的JSON数据
			try {
				JSONObject object = null;
				EntityMessage entity = null;
				// Each item's keys come from string resources; a missing key or a non-string value
				// throws and ends the loop, keeping only the items already added.
				for (int i = 0; i < array.length(); i++) {
					object = array.getJSONObject(i);
					entity = new EntityMessage();
					entity.setName(object.getString(getString(R.string.message_name))
							.trim());
					entity.setDatetime(object
							.getString(getString(R.string.message_datetime))
							.trim());
					entity.setContent(object
							.getString(getString(R.string.message_content))
							.trim());
					list.add(entity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.message_ibtn_post: {
			if (mLayoutPost.getVisibility() == View.GONE) {
				mLayoutPost.setVisibility(View.VISIBLE);
			} else {
				mLayoutPost.setVisibility(View.GONE);
			}
			break;
		}
		case R.id.message_ibtn_refresh: {
			startThread(Im4sUtil.MSG_TYPE_MESSAGE_REFRESH);
			break;
		}
		case R.id.message_ibtn_totop: {
			mListView.setSelection(0);
			break;
		}
		case R.id.message_post_btn_submit: {
			String content = ((EditText) findViewById(R.id.message_post_content))
					.getText().toString().trim();
			// Empty input and one-character input get different alerts; for example, "a" has
			// length 1 and reaches the second branch. Both branches return early, so the keyboard
			// is not hidden.
			if (content.length() == 0) {
				new AlertDialog.Builder(ActivityMessage.this)
						.setTitle("提示")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton("确定", null)
						.setMessage(
								getString(R.string.service_form_toast_content_length0))
						.show();
				return;
			} else if (content.length() < 2) {
				new AlertDialog.Builder(ActivityMessage.this)
						.setTitle("提示")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton("确定", null)
						.setMessage(
								getString(R.string.service_form_toast_content_length2))
						.show();
				return;
			}
			// The request runs on a worker thread; its answer is shown on the main thread.
			final Runnable failed = new Runnable() {
				@Override
				public void run() {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.service_form_toast_submit_failed),
							Toast.LENGTH_SHORT).show();
				}
			};
			new Thread() {
				@Override
				public void run() {
					try {
						// 提交用户反馈信息
						String urlString = Im4sUtil.getServiceUrl(
								getString(R.string.saler_id), 0, "", "", "", content);
						Log.e("im4s", urlString);
						URL url = new URL(urlString);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						// A fixed 30 second timeout, unlike the resource-based one used when
						// loading.
						conn.setConnectTimeout(30000);
						conn.setRequestMethod("GET");
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							// This code runs off the main thread, so the UI work after success is
							// posted to mHandler. That includes startThread, which shows the
							// progress dialog.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// 提交成功以后，关闭提交框，并重新加载留言信息
									startThread(Im4sUtil.MSG_TYPE_MESSAGE_REFRESH);
									((EditText) findViewById(R.id.message_post_content))
											.setText("");
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.service_form_toast_submit_successed),
											Toast.LENGTH_SHORT).show();
									mLayoutPost.setVisibility(View.GONE);
								}
							});
						} else {
							mHandler.post(failed);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("im4s", String.valueOf(e.getMessage()));
						mHandler.post(failed);
					}
				}
			}.start();
			break;
		}
		case R.id.message_post_btn_cancel: {
			((EditText) findViewById(R.id.message_post_content)).setText("");
			mLayoutPost.setVisibility(View.GONE);
			break;
		}
		}

		// 隐藏软件盘的代码
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Reached after every branch except the early returns on invalid input.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 启动线程
	 */
	public void startThread(int type) {
		// Shown on the caller's thread before the worker starts; mHandler dismisses it when the
		// result message arrives.
		mProgressDialog.show();
		new ThreadEx() {
			@Override
			public void run() {
				super.run();
				switch (type) {
				case Im4sUtil.MSG_TYPE_MESSAGE: {
					// mPage is reset to 1 on the worker thread, so both the first load and a
					// refresh restart paging.
					mHandler.obtainMessage(type, getDataArrayList(mPage = 1)).sendToTarget();
					break;
				}
				case Im4sUtil.MSG_TYPE_MESSAGE_REFRESH: {
					mHandler.obtainMessage(type, getDataArrayList(mPage = 1)).sendToTarget();
					break;
				}
				case Im4sUtil.MSG_TYPE_MESSAGE_MORE: {
					// Pre-increment asks for the page after the last one loaded; for example,
					// mPage 2 fetches page 3.
					ArrayList<EntityMessage> list = getDataArrayList(++mPage);
					if (list == null || list.size() < 1) {
						// An empty next page sends only a message that closes the dialog and
						// leaves the shown list unchanged.
						mHandler.sendEmptyMessage(Im4sUtil.MSG_TYPE_UNKNOWN);
					} else {
						// The adapter's list is extended on the main thread through mHandler, right
						// before notifyDataSetChanged.
						mHandler.obtainMessage(type, list).sendToTarget();
					}
					break;
				}
				default: {
					mHandler.sendEmptyMessage(Im4sUtil.MSG_TYPE_UNKNOWN);
					break;
				}
				}
			}
		}.start(type);
	}
}
