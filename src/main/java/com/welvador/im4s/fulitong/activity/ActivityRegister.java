/*
 * Collects a new account's details, checks that all ten fields are filled and that the two
 * passwords match, then posts the data to a registration service from a background thread. The
 * non-password fields travel URL-encoded in the query string, along with the seller id resource, a
 * seconds timestamp and a token hashed from that timestamp. The password travels in a form body.
 * The reply's code selects a message for handler on the main thread: -5 means the username is
 * taken, and 0 stores the returned profile in the "Prefs" shared preferences and closes the
 * screen. Anything else, including a non-200 status, an I/O error or a JSON error, is reported as
 * failure. The registration date is set from a date picker rather than typed.
 */
package com.welvador.im4s.fulitong.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welvador.im4s.fulitong.R;
import com.welvador.im4s.fulitong.utils.Im4sUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegister extends Activity {
	// salt for the registration token
	private static final String MY_KEY = "YOUR_TOKEN_SALT";

	private Button back_btn, btn_register;
	/**
	 * Receives the profile fields returned by a successful registration.
	 */
	private SharedPreferences sp;
	private TextView title_bar_text;
	private EditText et_username, et_password, et_name, et_telphone,
			et_carname, et_car_no, et_dengji_date, et_chejia, et_fadongji,
			et_repassword;
	private ProgressDialog dialog;
	/**
	 * Captured when the activity is created, so the date picker opens on that day.
	 */
	private Calendar calendar = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		back_btn = (Button) findViewById(R.id.back);
		btn_register = (Button) findViewById(R.id.button_register);
		title_bar_text = (TextView) findViewById(R.id.title_bar_text);
		sp = getSharedPreferences("Prefs", Context.MODE_PRIVATE);

		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		et_repassword = (EditText) findViewById(R.id.et_repassword);
		et_name = (EditText) findViewById(R.id.et_name);
		et_telphone = (EditText) findViewById(R.id.et_telphone);
		et_carname = (EditText) findViewById(R.id.et_carname);
		et_car_no = (EditText) findViewById(R.id.et_car_no);
		et_dengji_date = (EditText) findViewById(R.id.et_dengji_date);
		// Not focusable, so no keyboard opens; the text comes only from the picker's onDateSet.
		et_dengji_date.setFocusable(false);
		et_chejia = (EditText) findViewById(R.id.et_chejia);
		et_fadongji = (EditText) findViewById(R.id.et_fadongji);

		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.warn2));

		Intent intent = getIntent();
		title_bar_text.setText(intent.getStringExtra("title"));

		back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only emptiness is checked, so a field holding just spaces passes.
				if (et_username.getText().toString().length() == 0
						|| et_password.getText().toString().length() == 0
						|| et_name.getText().toString().length() == 0
						|| et_telphone.getText().toString().length() == 0
						|| et_carname.getText().toString().length() == 0
						|| et_car_no.getText().toString().length() == 0
						|| et_dengji_date.getText().toString().length() == 0
						|| et_chejia.getText().toString().length() == 0
						|| et_fadongji.getText().toString().length() == 0
						|| et_repassword.getText().toString().length() == 0) {
					Toast.makeText(ActivityRegister.this,
							getString(R.string.warn1), Toast.LENGTH_SHORT)
							.show();
				} else {
					// The password match is checked only after every field is known to be
					// non-empty.
					if (!et_password.getText().toString()
							.equals(et_repassword.getText().toString())) {
						Toast.makeText(ActivityRegister.this,
								getString(R.string.warn4), Toast.LENGTH_SHORT)
								.show();
					} else {
						// The dialog is shown before the thread starts; each handler case
						// dismisses it if it is still showing.
						dialog.show();
						doRegister();
					}
				}

			}
		});

		et_dengji_date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog dialog = new DatePickerDialog(
						ActivityRegister.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker dp, int year,
									int month, int dayOfMonth) {
								// The DatePicker month is zero-based, hence +1, and nothing is
								// zero-padded: month index 2 and day 5 give "year-3-5".
								String date = year + "-" + (month + 1) + "-"
										+ dayOfMonth;
								et_dengji_date.setText(date);
							}
						}, calendar.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH), calendar
								.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});
	}

	/**
	 * Each case dismisses the progress dialog; only the success case also finishes the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Im4sUtil.MSG_USERNAME_EXISTS:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(ActivityRegister.this,
						getString(R.string.warn5), Toast.LENGTH_SHORT).show();
				break;
			case Im4sUtil.MSG_REGISTER_SUCCESS:
				// The toast is shown before finish() and stays visible after the screen closes.
				Toast.makeText(ActivityRegister.this,
						getString(R.string.warn6), Toast.LENGTH_SHORT).show();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				finish();
				break;
			case Im4sUtil.MSG_YUYUE_FAIL:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(ActivityRegister.this,
						getString(R.string.service_form_toast_submit_failed), Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	public static boolean isEmail(String strEmail) {
		// The local part must start with a letter and end with a letter or digit. The domain must
		// start and end with a letter or digit, and the part after the last required dot must
		// start and end with a letter. matches() requires the whole string to fit.
		String strPattern = "^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	private void doRegister() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// Keeps the first ten digits of the millisecond clock, which is the seconds count
				// while the value has thirteen digits: 1234567890123 becomes "1234567890". The
				// same string feeds both the token hash and the %d parameter.
				String reg_time = String.valueOf(System.currentTimeMillis())
						.substring(0, 10);
				String date = et_dengji_date.getText().toString();
				String token = Im4sUtil.getMD5Str(MY_KEY + Im4sUtil.getMD5Str(reg_time));
				// The one-argument URLEncoder.encode uses the platform default charset.
				String url = String
						.format("http://www.appservice.example/exchange/register.php?username=%s&salemanid=%s&name=%s&telphone=%s&car_name=%s&car_no=%s&dengji_date=%s&chejia=%s&fadongji=%s&reg_time=%d&token=%s",

								URLEncoder.encode(et_username.getText()
										.toString()),
								getString(R.string.saler_id),
								URLEncoder.encode(et_name
										.getText().toString()),
								URLEncoder.encode(et_telphone
										.getText().toString()),
										URLEncoder.encode(et_carname
										.getText().toString()),
										URLEncoder.encode(et_car_no
										.getText().toString()),
										URLEncoder.encode(date),
										URLEncoder.encode(et_chejia
										.getText().toString()),
										URLEncoder.encode(et_fadongji
										.getText().toString()), Integer.valueOf(reg_time), token);

				try {
					// the password goes in the request body, not in the URL
					HttpPost httpRequest = new HttpPost(url);
					httpRequest.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair(
							"password", et_password.getText().toString())), "UTF-8"));
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse httpResponse = httpclient.execute(httpRequest);
					// Any status other than 200 is reported as failure without reading the body.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(httpResponse
								.getEntity());
						JSONObject jsonObject = new JSONObject(strResult);

						Log.e("test resulit code", jsonObject.getString("code"));
						// The code is compared as a string, so "-5" and "0" must match the reply
						// text exactly.
						if (jsonObject.getString("code").equals("-5")) {
							handler.sendEmptyMessage(Im4sUtil.MSG_USERNAME_EXISTS);
						} else if (jsonObject.getString("code").equals("0")) {
							// Each key is committed in its own edit. If a key is missing from the
							// reply, getString throws after the earlier keys are already saved,
							// and the JSONException catch reports failure.
							sp.edit()
									.putString("user_id",
											jsonObject.getString("user_id"))
									.commit();
							sp.edit()
									.putString("SalemanId",
											jsonObject.getString("SalemanId"))
									.commit();
							sp.edit()
									.putString("user_name",
											jsonObject.getString("user_name"))
									.commit();
							sp.edit()
									.putString("name",
											jsonObject.getString("name"))
									.commit();
							sp.edit()
									.putString("sex",
											jsonObject
													.getString("sex"))
									.commit();
							sp.edit()
									.putString("car_id",
											jsonObject
													.getString("car_id"))
									.commit();
							sp.edit()
									.putString("car_name",
											jsonObject
													.getString("car_name"))
									.commit();
							sp.edit()
									.putString("car_no",
											jsonObject
													.getString("car_no"))
									.commit();
							sp.edit()
									.putString("chejia", jsonObject.getString("chejia"))
									.commit();
							sp.edit()
									.putString("fadongji", jsonObject.getString("fadongji"))
									.commit();
							sp.edit()
									.putString("telphone", jsonObject.getString("telphone"))
									.commit();
							sp.edit()
									.putString("dengji_date", jsonObject.getString("dengji_date"))
									.commit();
							sp.edit()
									.putString("credit", jsonObject.getString("credit"))
									.commit();
							sp.edit()
									.putString("key", jsonObject.getString("key"))
									.commit();

							handler.sendEmptyMessage(Im4sUtil.MSG_REGISTER_SUCCESS);
						} else {
							handler.sendEmptyMessage(Im4sUtil.MSG_YUYUE_FAIL);
						}
					} else {
						Log.e("fail----------", "fail");
						handler.sendEmptyMessage(Im4sUtil.MSG_YUYUE_FAIL);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Im4sUtil.MSG_YUYUE_FAIL);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Im4sUtil.MSG_YUYUE_FAIL);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Im4sUtil.MSG_YUYUE_FAIL);
				}
			}
		}.start();
	}

}
