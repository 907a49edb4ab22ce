/*
 * Builds the home pager with no network request: it reads the main-pager news array from the local
 * cache and turns each object into a MainNews. It then gives the list to a ViewFlow through
 * MainPagerAdapter, with a circle indicator marking the current page.
 */
package com.welvador.im4s.fulitong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.welvador.im4s.fulitong.R;
import com.welvador.im4s.fulitong.adapter.MainNews;
import com.welvador.im4s.fulitong.adapter.MainPagerAdapter;
import com.welvador.im4s.fulitong.utils.Im4sUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

/**
 * 主页：滑动浏览起始页新闻，内容来自 SpalshActivity 缓存的起始页
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		ArrayList<MainNews> newsList = new ArrayList<MainNews>();
		// SpalshActivity 以同一URL的MD5值为文件名保存了起始页
		JSONArray jsonArray = Im4sUtil.getCachedJSONArray(this,
				String.format(Im4sUtil.MAIN_PAGER_NEWS, getString(R.string.saler_id)));
		// If nothing is cached, or an item lacks one of the five keys, the exception is caught.
		// The pager then shows only the items read before it, possibly none.
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				newsList.add(new MainNews(json.getString("aid"), json.getString("title"),
						json.getString("dateline"), json.getString("description"), json.getString("pic")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		ViewFlow viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		viewFlow.setFlowIndicator((CircleFlowIndicator) findViewById(R.id.viewflowindic));
		viewFlow.setAdapter(new MainPagerAdapter(this, newsList));
	}
}
