/*
 * Collects an after-sales booking form (car number, car name, phone, date, time, mileage, remark
 * and two radio choices), checks that every text field is filled, then sends it as one GET request
 * on a background thread. Car number, car name and phone start from the "Prefs" shared
 * preferences, and the date starts from Im4sUtil.getSystemTime(). The worker thread reports back
 * only through handler messages, so the dialogs open on the thread that created the handler. A
 * success reply shows a confirmation whose button closes the screen. Any failure shows a warning
 * and leaves the form filled in for another try.
 */
package com.welvador.im4s.fulitong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.welvador.im4s.fulitong.R;
import com.welvador.im4s.fulitong.utils.Im4sUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ActivityShouhou extends Activity {
	private Button backButton,postButton;
	private EditText carNoEdit;
	private EditText carNameEdit;
	private EditText phoneEdit;
	private EditText dateEdit;
	private EditText timeEdit;
	private EditText remarkEdit;
	private EditText mileageEdit;
	private RadioGroup radioGroup1,radioGroup2;
	private RadioButton radioButton1,radioButton2,radioButton3,radioButton4,radioButton5;
	/**
	 * Sent as the type parameter. It is 4 while radioButton1 is checked, which is the default, and
	 * 5 once radioButton2 is checked.
	 */
	private int type = 4;
	/**
	 * Sent as the quche parameter. onCreate sets it to the shouhou7 string, which matches
	 * radioButton3, and the radioGroup2 listener replaces it.
	 */
	private String quche = "";
	private TextView title_bar_text;
	private SharedPreferences prefs;
	/**
	 * The date picker reads its initial year, month and day from this field. Nothing updates it,
	 * so the picker opens at the moment the activity was created.
	 */
	private Calendar calendar = Calendar.getInstance();
	private ProgressDialog progressDialog;
	/**
	 * Receives the outcome that doPostData's worker thread posts. Both branches first dismiss the
	 * progress dialog that was shown when the post started.
	 */
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The failure dialog's button only closes the dialog, so the entered values stay for a
			// retry.
			case Im4sUtil.MSG_YUYUE_FAIL:
				if (progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityShouhou.this);
				builder.setMessage(getString(R.string.warn9))
						.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				AlertDialog alert = builder.create();
				alert.show();

				break;
			case Im4sUtil.MSG_YUYUE_SUCCESS:
				if (progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				// Pressing this dialog's button finishes the activity, closing the booking screen.
				AlertDialog.Builder builder2 = new AlertDialog.Builder(ActivityShouhou.this);
				builder2.setMessage(getString(R.string.warn8))
						.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
				AlertDialog alert2 = builder2.create();
				alert2.show();

				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shouhou);
		prefs = getSharedPreferences("Prefs", Activity.MODE_PRIVATE);
		backButton = (Button) findViewById(R.id.back);
		title_bar_text = (TextView) findViewById(R.id.title_bar_text);
		postButton = (Button) findViewById(R.id.button_post);
		carNoEdit = (EditText)findViewById(R.id.et_shouhou1);
		carNameEdit = (EditText)findViewById(R.id.et_shouhou5);
		phoneEdit = (EditText)findViewById(R.id.et_shouhou2);
		dateEdit = (EditText)findViewById(R.id.et_shouhou3);
		// Date and time can't take focus, so they can't be typed into. Only the picker dialogs
		// opened from their click listeners fill them.
		dateEdit.setFocusable(false);
		timeEdit = (EditText)findViewById(R.id.et_shouhou6);
		timeEdit.setFocusable(false);
		remarkEdit = (EditText) findViewById(R.id.et_shouhou7);
		mileageEdit = (EditText) findViewById(R.id.et_shouhou4);
		radioGroup1 = (RadioGroup)findViewById(R.id.radioGroup1);
		radioButton1 = (RadioButton)findViewById(R.id.radioButton1);
		radioButton2 = (RadioButton)findViewById(R.id.radioButton2);
		radioGroup2 = (RadioGroup)findViewById(R.id.radioGroup2);
		radioButton3 = (RadioButton)findViewById(R.id.radioButton3);
		radioButton4 = (RadioButton)findViewById(R.id.radioButton4);
		radioButton5 = (RadioButton)findViewById(R.id.radioButton5);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.warn2));
		// This matches radioButton3, so quche has a value even if the radioGroup2 listener never
		// fires.
		quche = getString(R.string.shouhou7);
		
		carNoEdit.setText(prefs.getString("car_no", ""));
		carNameEdit.setText(prefs.getString("car_name", ""));
		phoneEdit.setText(prefs.getString("telphone", ""));
		dateEdit.setText(Im4sUtil.getSystemTime());
		title_bar_text.setText(getIntent().getStringExtra("title"));
		
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		postButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// All seven text fields must be non-empty, and whitespace counts as content. The
				// progress dialog is shown and the request started only after this check passes,
				// so a failed check never leaves a dialog open.
				if (carNoEdit.getText().toString().length() == 0 ||
						carNameEdit.getText().toString().length() == 0 ||
						phoneEdit.getText().toString().length() == 0 ||
						dateEdit.getText().toString().length() == 0 ||
						timeEdit.getText().toString().length() == 0 ||
						remarkEdit.getText().toString().length() == 0 ||
						mileageEdit.getText().toString().length() == 0) {
					Toast.makeText(ActivityShouhou.this, getString(R.string.warn1), Toast.LENGTH_SHORT).show();
				}else{
					progressDialog.show();
					doPostData();
				}
			}
		});
		
		// 预约日期选择
		dateEdit.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog datePickerDialog = new DatePickerDialog(ActivityShouhou.this, new DatePickerDialog.OnDateSetListener() {
					
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						// monthOfYear is zero-based, hence the +1. No part is zero-padded, so
						// month index 2 and day 7 give year-3-7.
						String day = new StringBuilder().append(year).append("-")
								.append(monthOfYear + 1).append("-").append(dayOfMonth)
								.toString();
						
						dateEdit.setText(day);
					}
				}, year, month, day);
				datePickerDialog.show();
			}
		});
		
		// 预约时间选择
		timeEdit.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// A fresh Calendar is taken here, so the time picker opens at the current time,
				// unlike the date picker.
				Calendar calendar = Calendar.getInstance();
				TimePickerDialog timeDialog = new TimePickerDialog(ActivityShouhou.this, 0, new TimePickerDialog.OnTimeSetListener() {
					
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Clamps the chosen time to the 9:00–18:00 range. Hours before 9 become
						// "9:00", and 18 or later become "18:00" whatever the minute. Otherwise
						// minutes under 10 get a leading zero, so 14:05 gives "14:05" rather than
						// "14:5". Hours are never padded, so 9:05 stays "9:05".
						if (hourOfDay<9) {
							timeEdit.setText(new StringBuilder().append(String.valueOf(9)).append(":").append("00").toString());
						}else if (hourOfDay>=18){
							timeEdit.setText(new StringBuilder().append(String.valueOf(18)).append(":").append("00").toString());
						}else if (minute<10){
							timeEdit.setText(new StringBuilder().append(hourOfDay).append(":0").append(minute).toString());
						}else{
							timeEdit.setText(new StringBuilder().append(hourOfDay).append(":").append(minute).toString());
						}
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
				timeDialog.show();
			}
		});
		
		radioGroup1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radioButton1.getId()) {
					type = 4;
				}else if (checkedId == radioButton2.getId()) {
					type = 5;
				}
			}
		});
		
		radioGroup2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radioButton3.getId()) {
					quche = getString(R.string.shouhou7);
				}else if (checkedId == radioButton4.getId()) {
					quche = getString(R.string.shouhou8);
				}else if (checkedId == radioButton5.getId()) {
					quche = getString(R.string.shouhou9);
				}
			}
		});
	}
	
	// 提交预约信息
	private void doPostData() {
		// A new thread runs the blocking HTTP call so the UI thread stays free. The form's text is
		// read on this thread at the moment the URL is built.
		new Thread() {
			@Override
			public void run() {
				super.run();

			   // Takes the first ten digits of the millisecond clock, which are whole seconds
			   // since the epoch while that value has 13 digits. The result is sent as timestam
			   // and also hashed into the token.
			   String timestam = String.valueOf(System.currentTimeMillis()).substring(0, 10);
			   // The token is the MD5 string of a fixed prefix followed by timestam. This ties it
			   // to the timestam value sent in the same query.
			   String token = Im4sUtil.getMD5Str("<TOKEN_SALT>" + timestam);
				// Every user-entered value is URL-encoded, while saler_id, timestam, token and
				// type go in unencoded. Date and time travel together as resdate, joined by one
				// space before encoding.
				final String urlString = String.format(
				 "http://www.carservice.example/mobile_pj_json.php?saleman_id=%s&username=%s&Telphone=%s&resdate=%s&timestam=%s&token=%s&type=%s&quche=%s&carno=%s&licheng=%s&remark=%s&car=%s",
				getString(R.string.saler_id),
				URLEncoder.encode(prefs.     getString("name", "")),
				URLEncoder.encode(phoneEdit.  getText().toString()),
				URLEncoder.encode(dateEdit.   getText().toString() + " "
								+ timeEdit.     getText().toString()),timestam,
								token,
								type+"", URLEncoder.encode(quche),
								URLEncoder.encode(carNoEdit.     getText().toString()),
								URLEncoder.encode( mileageEdit.     getText().toString()),
								URLEncoder.encode(remarkEdit.        getText().toString()),
								URLEncoder.encode(carNameEdit.  getText().toString()));
				Log.e("urlString------------", urlString);
				HttpClient httpclient = new DefaultHttpClient();
				try {
									HttpGet httpRequest = new HttpGet(urlString);
									HttpResponse httpResponse = httpclient.execute(httpRequest);
									// Success requires a 200 reply whose body is exactly "1". Any
									// other body, any other status, or a protocol or I/O exception
									// sends MSG_YUYUE_FAIL instead.
									if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
										String strResult = EntityUtils.toString(httpResponse.getEntity());
										if (strResult.equals("1")) {
											handler.sendEmptyMessage(Im4sUtil.MSG_YUYUE_SUCCESS);
										}else{
											handler.sendEmptyMessage(Im4sUtil.MSG_YUYUE_FAIL);
										}
									}else{
										handler.sendEmptyMessage(Im4sUtil.MSG_YUYUE_FAIL);
									}
								} catch (ClientProtocolException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(Im4sUtil.MSG_YUYUE_FAIL);
								} catch (IOException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(Im4sUtil.MSG_YUYUE_FAIL);
								} finally {
									// Each post creates its own DefaultHttpClient, so its
									// connection manager is shut down whether the request
									// succeeded or threw.
									httpclient.getConnectionManager().shutdown();
								}
			}
		}.start();
	}
	
}
