/*
 * Shows a form for booking a visit: name, phone, date, time and a car chosen from a spinner, and
 * submits it to a remote service as a single HTTP GET. On creation a worker thread downloads the
 * car list as JSON, keeps a private-file copy, and falls back to that copy when the download
 * fails. Each worker thread reports to `handler`, which runs on the main thread and is the only
 * place that fills the spinner or shows result dialogs. `carList` is shared: the loader thread
 * fills it, the handler binds it to the spinner, and `doPostData` reads it by spinner position.
 */
package com.welvador.im4s.fulitong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.welvador.im4s.fulitong.R;
import com.welvador.im4s.fulitong.utils.Im4sUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityShicheng extends Activity {

	private Button back_btn;
	private Button btn_post;

	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText dateEdit;
	private EditText timeEdit;

	private Spinner mSpinner;

	private TextView title_bar_text;

	/**
	 * Starts as the default car type from resources and is overwritten with the selected car name
	 * when a booking is submitted; it is sent as the car parameter.
	 */
	private String cartype = "";

	private SharedPreferences sp;

	private ProgressDialog dialog;

	/**
	 * Captured once at creation and never updated, so the date picker always opens at the creation
	 * date rather than at the last picked date.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Order matters: the spinner adapter is backed by this list, so a spinner position is also an
	 * index into it.
	 */
	private ArrayList<String> carList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.shicheng);

		back_btn = (Button) findViewById(R.id.back);
		btn_post = (Button) findViewById(R.id.button_post);

		title_bar_text = (TextView) findViewById(R.id.title_bar_text);

		nameEdit = (EditText) findViewById(R.id.et_shicheng1);
		phoneEdit = (EditText) findViewById(R.id.et_shicheng2);
		dateEdit = (EditText) findViewById(R.id.et_shicheng3);
		// Not focusable, so a tap runs the click listener that opens the picker instead of
		// bringing up the keyboard; the same applies to the time field.
		dateEdit.setFocusable(false);

		timeEdit = (EditText) findViewById(R.id.et_shicheng5);
		timeEdit.setFocusable(false);

		mSpinner = (Spinner) findViewById(R.id.shicheng_chexi_spinner);
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.warn2));

		cartype = getString(R.string.cartype1);

		sp = getSharedPreferences("Prefs", MODE_PRIVATE);

		// Prefilled from stored preferences; a missing key leaves the field empty.
		nameEdit.setText(sp.getString("name", ""));
		phoneEdit.setText(sp.getString("telphone", ""));
		dateEdit.setText(Im4sUtil.getSystemTime());

		title_bar_text.setText(getIntent().getStringExtra("title"));

		back_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		dateEdit.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						ActivityShicheng.this,
						new DatePickerDialog.OnDateSetListener() {

							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// The month is zero-based, hence the +1, and there is no zero
								// padding: year Y, monthOfYear 2, dayOfMonth 5 gives "Y-3-5".
								String day = new StringBuilder().append(year)
										.append("-").append(monthOfYear + 1)
										.append("-").append(dayOfMonth)
										.toString();
								dateEdit.setText(day);
							}
						}, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});

		timeEdit.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Calendar ca = Calendar.getInstance();
				// Theme 0 selects the default dialog theme; the final true requests a 24-hour
				// picker, seeded with the current time.
				TimePickerDialog dialog = new TimePickerDialog(
						ActivityShicheng.this, 0,
						new TimePickerDialog.OnTimeSetListener() {

							// Clamp the chosen time to the 9:00 - 18:00 window
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								// When the hour is clamped, the chosen minute is dropped. For
								// example, 8:45 becomes "9:00" and 18:30 becomes "18:00".
								if (hourOfDay < 9) {
									timeEdit.setText(new StringBuilder().append(
											String.valueOf(9)).append(":")
											.append("00").toString());
								} else if (hourOfDay >= 18) {
									timeEdit.setText(new StringBuilder().append(
											String.valueOf(18)).append(":")
											.append("00").toString());
								} else if (minute < 10) {
									timeEdit.setText(new StringBuilder()
											.append(hourOfDay).append(":0")
											.append(minute).toString());
								} else {
									timeEdit.setText(new StringBuilder()
											.append(hourOfDay).append(":")
											.append(minute).toString());
								}
							}
						}, ca.get(Calendar.HOUR_OF_DAY),
						ca.get(Calendar.MINUTE), true);
				dialog.show();
			}
		});

		btn_post.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Any one empty field stops the submit with a toast; the car choice is not checked
				// here.
				if (nameEdit.getText().toString().length() == 0
						|| phoneEdit.getText().toString().length() == 0
						|| dateEdit.getText().toString().length() == 0
						|| timeEdit.getText().toString().length() == 0) {
					Toast.makeText(ActivityShicheng.this,
							getString(R.string.warn1), Toast.LENGTH_SHORT)
							.show();
				} else {
					// The progress dialog is shown before the worker starts and is dismissed by
					// the handler when either result message arrives.
					dialog.show();
					doPostData();
				}
			}
		});

		new Thread() {

			@Override
			public void run() {
				super.run();

				JSONArray jsonArr = null;

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				String urlString = String
						.format("http://www.dealer-portal.example/interface/SalemanPriceCar.php?id=%d",
								Integer.valueOf(getString(R.string.saler_id)));

				// Cached copy of the car list, used when the network is unavailable
				String fileName = Im4sUtil.getMD5Str(urlString) + ".json";

				try {
					URL url = new URL(urlString);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// `setConnectTimeout` takes milliseconds, so the resource value is read as a
					// millisecond count.
					conn.setConnectTimeout(Integer
							.valueOf(getString(R.string.http_timeout)));
					conn.setRequestMethod("GET");

					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

						InputStream inStream = url.openStream();
						byte[] b = new byte[1024];
						int len;

						while ((len = inStream.read(b)) != -1) {
							baos.write(b, 0, len);
						}

						inStream.close();

						jsonArr = new JSONArray(baos.toString());

						// A failed cache write is caught on its own, so the list just parsed from
						// the network is still used.
						try {
							FileOutputStream fos = openFileOutput(fileName,
									Context.MODE_PRIVATE);
							fos.write(baos.toByteArray());
							fos.flush();
							fos.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					} else {
						// A non-200 response is turned into an exception so that it takes the same
						// cache fallback as a network error.
						throw new IOException();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.e("autodealer", String.valueOf(e.getMessage()));

					// the cached copy alone, without the bytes of the failed attempt
					baos.reset();
					try {
						FileInputStream fis = openFileInput(fileName);

						byte[] b = new byte[1024];
						int len;

						while ((len = fis.read(b)) != -1) {
							baos.write(b, 0, len);
						}

						jsonArr = new JSONArray(baos.toString());

						try {
							fis.close();
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} finally {
					// Runs after both the network path and the cache path. If neither produced
					// parsable JSON, `jsonArr` is null, the loop throws and the exception is
					// caught here, and `carList` stays empty.
					try {
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject j = jsonArr.getJSONObject(i);
							carList.add(j.getString("CarName"));
						}

						baos.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				// Sent whatever the outcome, so the spinner is bound on the main thread even when
				// the list is empty.
				handler.sendEmptyMessage(Im4sUtil.MSG_TYPE_SHICHENG_CHEXI);

			}

		}.start();
	}

	/**
	 * Builds the booking request from the current form values on a worker thread and reports
	 * exactly one of the success or fail messages to `handler`.
	 */
	private void doPostData() {
		new Thread() {
			@Override
			public void run() {
				super.run();

				// with no car list loaded, the default car type stays
				if (mSpinner.getSelectedItemPosition() >= 0) {
					// Because the adapter is backed by `carList`, the selected position maps
					// directly to the car name.
					cartype = carList.get(mSpinner.getSelectedItemPosition());
				}

				Log.e("autodealer--", cartype);

				// `currentTimeMillis` gives a 13-digit millisecond value, so its first 10 digits
				// are the whole seconds.
				String timestamp = String.valueOf(System.currentTimeMillis())
						.substring(0, 10);
				// The token is the MD5 of a fixed prefix followed by the same seconds value sent
				// as the timestamp, so both must come from this one reading.
				String token = Im4sUtil.getMD5Str("autodealer" + timestamp);

				// Free-text fields are URL-encoded. Date and time are joined with a space, for
				// example "Y-3-5 14:05", and type is fixed at 2.
				String urlString = String
						.format("http://www.dealer-portal.example/mobile_pj_json.php?saleman_id=%s&username=%s&Telphone=%s&resdate=%s&timestam=%s&token=%s&type=2&car=%s",
								getString(R.string.saler_id), URLEncoder.encode(nameEdit.getText().toString()),
								URLEncoder.encode(phoneEdit.getText().toString()),
								URLEncoder.encode(dateEdit.getText().toString() + " "
												+ timeEdit.getText().toString()),
								timestamp, 
								token, 
								URLEncoder.encode(cartype));

				Log.e("urlString------------", urlString);

				try {
					HttpGet httpRequest = new HttpGet(urlString);
					HttpClient httpclient = new DefaultHttpClient();

					HttpResponse httpResponse = httpclient.execute(httpRequest);

					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String strResult = EntityUtils
								.toString(httpResponse.getEntity());
						Log.e("strResult------------", strResult);

						// Only a body of exactly "1" counts as success. Any other body, a non-200
						// status or an exception all end in the fail message.
						if (strResult.equals("1")) {
							handler.sendEmptyMessage(Im4sUtil.MSG_YUYUE_SUCCESS);
						} else {
							handler.sendEmptyMessage(Im4sUtil.MSG_YUYUE_FAIL);
						}
					} else {
						handler.sendEmptyMessage(Im4sUtil.MSG_YUYUE_FAIL);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Im4sUtil.MSG_YUYUE_FAIL);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Im4sUtil.MSG_YUYUE_FAIL);
				}
			}
		}.start();
	}

	/**
	 * Created as a field initializer while the activity is being built on the main thread, so
	 * `handleMessage` runs there and may touch views sent from worker threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case Im4sUtil.MSG_YUYUE_SUCCESS:

				if (dialog.isShowing()) {
					dialog.dismiss();
				}

				// Success shows a dialog that cannot be cancelled, and its button closes the
				// screen.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ActivityShicheng.this);
				builder.setMessage(getString(R.string.warn8))
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										finish();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
				break;
			case Im4sUtil.MSG_YUYUE_FAIL:

				if (dialog.isShowing()) {
					dialog.dismiss();
				}

				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						ActivityShicheng.this);
				builder1.setMessage(getString(R.string.warn9))
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									// The button does nothing more than close the dialog, so the
									// user stays on the form with their entries intact and can
									// submit again.
									public void onClick(
											DialogInterface dialog, int id) {
									}
								});
				AlertDialog alert1 = builder1.create();
				alert1.show();
				break;
			case Im4sUtil.MSG_TYPE_SHICHENG_CHEXI:
				// `simple_spinner_item` renders the closed spinner and the drop-down resource
				// renders the open list; both show the names in `carList`.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						ActivityShicheng.this,
						android.R.layout.simple_spinner_item, carList);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mSpinner.setAdapter(adapter);
				break;
			}
		}
	};
}
