/*
 * Shows the saved profile of the logged-in user, reading seven text fields from the "Prefs" shared
 * preferences. Any key that is absent shows as empty text. Buttons close the screen, open
 * ActivitySearchTelephone, or, after a confirmation dialog, clear every stored preference and
 * close.
 */
package com.welvador.im4s.fulitong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welvador.im4s.fulitong.R;

public class ActivityDangan extends Activity{
	private TextView dangan1,dangan2,dangan3,dangan4,dangan5,dangan6,dangan7,title_bar_text;
	private Button back_btn,search_phone,logout;
	private SharedPreferences sp;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but still before setContentView, which is the point after
		// which the title feature can no longer be changed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dangan);
		dangan1=(TextView) this.findViewById(R.id.tv_dangan1);
		dangan2=(TextView) this.findViewById(R.id.tv_dangan2);
		dangan3=(TextView) this.findViewById(R.id.tv_dangan3);
		dangan4=(TextView) this.findViewById(R.id.tv_dangan4);
		dangan5=(TextView) this.findViewById(R.id.tv_dangan5);
		dangan6=(TextView) this.findViewById(R.id.tv_dangan6);
		dangan7=(TextView) this.findViewById(R.id.tv_dangan7);
		// The same "Prefs" file is read here and wiped on logout, so each field shows whatever was
		// last stored under its key.
		sp=getSharedPreferences("Prefs",MODE_PRIVATE);
		dangan1.setText(sp.getString("name", ""));
		dangan2.setText(sp.getString("car_name", ""));
		dangan3.setText(sp.getString("car_no", ""));
		dangan4.setText(sp.getString("telphone", ""));
		dangan5.setText(sp.getString("chejia", ""));
		dangan6.setText(sp.getString("fadongji", ""));
		dangan7.setText(sp.getString("credit", ""));
		back_btn = (Button) this.findViewById(R.id.back);
		search_phone= (Button) this.findViewById(R.id.search_phone);
		logout=(Button) this.findViewById(R.id.logout);
		title_bar_text = (TextView) this.findViewById(R.id.title_bar_text);
		// The title comes from the launching intent's "title" extra.
		title_bar_text.setText(getIntent().getStringExtra("title"));
		
		back_btn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				finish();
				
			}
		});
		
		search_phone.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(ActivityDangan.this, ActivitySearchTelephone.class);
				startActivity(intent);
			}
		});
		
		logout.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityDangan.this);
				builder.setMessage(getString(R.string.warn20))
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// clear removes every key in "Prefs", not only the ones shown here. commit
						// writes synchronously before finish closes the screen.
						sp.edit().clear().commit();
						finish();
					}
				})
				.setNegativeButton("取消", null);
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}
}
