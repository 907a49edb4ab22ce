/*
 * Finds bookings and their replies by phone number. The field is prefilled from the "telphone"
 * entry in "Prefs". A search with a non-blank number shows a progress dialog and starts a worker
 * that fetches SEARCH_PHONE with the URL-encoded number. The worker maps each JSON object to an
 * EntityReply, swaps the finished list into replyList and messages the handler. The handler then
 * installs a new adapter over that list on the main thread and closes the dialog.
 */
package com.welvador.im4s.fulitong.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvador.im4s.fulitong.R;
import com.welvador.im4s.fulitong.entity.EntityReply;
import com.welvador.im4s.fulitong.utils.Im4sUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询预约进度：按电话号码列出预约及回复
 */
public class ActivitySearchTelephone extends Activity {
	private EditText et_phone;
	private ListView listView;
	private ProgressDialog dialog;
	/**
	 * Each search replaces the whole list rather than editing it, so an adapter from an earlier
	 * search keeps its own list.
	 */
	private ArrayList<EntityReply> replyList = new ArrayList<EntityReply>();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Layout id 0 is passed because getView below inflates reply_list itself and never
			// uses the adapter's own layout.
			listView.setAdapter(new ArrayAdapter<EntityReply>(ActivitySearchTelephone.this, 0, replyList) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Recycled rows are reused as they are; every bind sets all four text views,
					// so no text from an earlier row remains.
					if (convertView == null)
						convertView = getLayoutInflater().inflate(R.layout.reply_list, null);
					EntityReply reply = getItem(position);
					((TextView) convertView.findViewById(R.id.tv_date)).setText(reply.getPj_date());
					((TextView) convertView.findViewById(R.id.tv_type)).setText(reply.getType());
					((TextView) convertView.findViewById(R.id.tv_content)).setText(reply.getPj_content());
					((TextView) convertView.findViewById(R.id.tv_reply)).setText(reply.getReply());
					return convertView;
				}
			});
			// The dialog closes only after the adapter is set, so anything waiting for it to close
			// finds the new list in place.
			dialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchphone);
		((TextView) findViewById(R.id.title_bar_text)).setText(getString(R.string.search_phone));
		et_phone = (EditText) findViewById(R.id.et_phone);
		// Empty when no number has been stored.
		et_phone.setText(getSharedPreferences("Prefs", MODE_PRIVATE).getString("telphone", ""));
		listView = (ListView) findViewById(R.id.listView);
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.warn2));

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.search_phone).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Trimming makes an entry of only spaces count as empty, which gets the warn1
				// toast and no request.
				final String phone = et_phone.getText().toString().trim();
				if (phone.length() == 0) {
					Toast.makeText(ActivitySearchTelephone.this, getString(R.string.warn1), Toast.LENGTH_SHORT).show();
					return;
				}
				dialog.show();
				new Thread() {
					@Override
					public void run() {
						super.run();
						// A local list is filled so the handler never sees a half-built list.
						ArrayList<EntityReply> list = new ArrayList<EntityReply>();
						JSONArray jsonArray = Im4sUtil.getJSONArray(ActivitySearchTelephone.this,
								String.format(Im4sUtil.SEARCH_PHONE, URLEncoder.encode(phone)));
						try {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject json = jsonArray.getJSONObject(i);
								EntityReply reply = new EntityReply();
								// Every key is required and case-sensitive, as with "Telphone" and
								// "Type". A missing key throws, stops the loop, keeps the replies
								// already added and drops the rest.
								reply.setId(json.getString("id"));
								reply.setTelphone(json.getString("Telphone"));
								reply.setPj_content(json.getString("pj_content"));
								reply.setPj_username(json.getString("pj_username"));
								reply.setPj_date(json.getString("pj_date"));
								reply.setType(json.getString("Type"));
								reply.setReply(json.getString("reply"));
								list.add(reply);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// This is assigned whether the loop finished or was caught. An empty list
						// still reaches the handler, so the progress dialog closes when nothing
						// was found or parsing failed.
						replyList = list;
						handler.sendEmptyMessage(0);
					}
				}.start();
			}
		});
	}
}
