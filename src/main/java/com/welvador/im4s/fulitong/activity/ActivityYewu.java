/*
 * Lists hotlines. AdapterYewu supplies the rows, and tapping row n takes entry n of the telephone
 * string array, keeps only its digits and hyphens, and opens the dialer with that tel: URI. The
 * title bar shows the "title" extra set by the screen that launched this one.
 */
package com.welvador.im4s.fulitong.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.welvador.im4s.fulitong.R;
import com.welvador.im4s.fulitong.adapter.AdapterYewu;

/**
 * 业务专线：列出各热线，点击一条交给拨号程序
 */
public class ActivityYewu extends Activity implements OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yewu);
		((TextView) findViewById(R.id.title_bar_text)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.yewu_list);
		listView.setAdapter(new AdapterYewu(this));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 只取号码部分，去掉前面的说明文字
		String number = getResources().getStringArray(R.array.telephone)[position].replaceAll("[^0-9-]", "");
		// ACTION_DIAL only fills in the dialer, and the user still places the call, so no call
		// permission is involved.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}
}
