/*
 * Binds MainNews items to the mainpager layout, one row per list entry. Each row shows the title,
 * the date and a description shortened to 150 characters. Its ImageView is tagged with getPic()
 * and handed to AsyncViewTask. Five TextView shortcuts in each row share the adapter as their
 * click listener and open ActivityMain on tabs 0 to 4. Tapping the image opens ActivityNewsDetail
 * for that item.
 */
package com.welvador.im4s.fulitong.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvador.im4s.fulitong.R;
import com.welvador.im4s.fulitong.activity.ActivityMain;
import com.welvador.im4s.fulitong.activity.ActivityNewsDetail;
import com.welvador.im4s.fulitong.utils.AsyncViewTask;

import java.util.ArrayList;

/**
 * 自定义adapter
 */
public class MainPagerAdapter extends BaseAdapter implements View.OnClickListener {


	
	private Context mContext;
	private LayoutInflater mInflater;

	private ArrayList<MainNews> newsList = new ArrayList<MainNews>();
	
	/**
	 * Only the reference is stored, not a copy, so later changes the caller makes to the list are
	 * seen by getCount, getItem and getView.
	 */
	public MainPagerAdapter(Context c, ArrayList<MainNews> list){
		newsList = list;
		mContext = c;
		mInflater = (LayoutInflater) mContext.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ViewHolder {
		ImageView pager_img;
		TextView pager_date, pager_content,pager_title,tv_news,tv_cars,tv_location,tv_zhinan,tv_vip;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A recycled convertView still shows the previous item's data, so every lookup and binding
		// below runs on each call to overwrite it.
		View layout = convertView;
		if (convertView == null) {
			
			layout = mInflater.inflate(R.layout.mainpager, null);
		}
		
		final ImageView pager_img = (ImageView) layout.findViewById(R.id.pager_img);
		TextView pager_date = (TextView) layout.findViewById(R.id.pager_date);
		TextView pager_content = (TextView) layout.findViewById(R.id.pager_content);
		TextView pager_title = (TextView)layout.findViewById(R.id.pager_title);
		TextView tv_news = (TextView)layout.findViewById(R.id.tv_news);
		TextView tv_cars = (TextView)layout.findViewById(R.id.tv_cars);
		TextView tv_location = (TextView)layout.findViewById(R.id.tv_location);
		TextView tv_zhinan = (TextView)layout.findViewById(R.id.tv_zhinan);
		TextView tv_vip = (TextView)layout.findViewById(R.id.tv_vip);
		
		pager_img.setTag(newsList.get(position).getPic());
		pager_title.setText(newsList.get(position).getTitle());
		pager_date.setText(newsList.get(position).getDateline());
		// Descriptions longer than 150 characters keep their first 150 plus an ellipsis. For
		// example, a 200-character text becomes 153 characters; 150 or fewer are shown whole. A
		// null description throws on length().
		pager_content.setText(newsList.get(position).getDescription().length()>150?(newsList.get(position).getDescription().subSequence(0,150)+"..."):newsList.get(position).getDescription());
		new AsyncViewTask(mContext).execute(pager_img);
		
		// The adapter itself is the one listener for all five shortcuts; onClick tells them apart
		// by view id.
		tv_news.setOnClickListener(this);
		tv_cars.setOnClickListener(this);
		tv_location.setOnClickListener(this);
		tv_zhinan.setOnClickListener(this);
		tv_vip.setOnClickListener(this);
		
		// A new listener is set on every bind, and the final position makes the click open the
		// item bound at that moment, even after recycling.
		pager_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The detail screen receives the item's title and, under the key "id", its aid.
				Intent it = new Intent(mContext, ActivityNewsDetail.class);
				it.putExtra("title", newsList.get(position).getTitle());
				it.putExtra("id", newsList.get(position).getAid());
				mContext.startActivity(it);
				
			}
		});

		return layout;
	}
	@Override
	public void onClick(View v) {
		
		// Each shortcut opens ActivityMain with its own tabIndex extra: news 0, cars 1, location
		// 2, zhinan 3, vip 4. Any other view id does nothing.
		switch (v.getId()) {
		case  R.id.tv_news:
			Intent intent = new Intent();
			intent.setClass(mContext, ActivityMain.class);
			intent.putExtra("tabIndex", 0);
			mContext.startActivity(intent);
			break;
		case  R.id.tv_cars:
			Intent intent2 = new Intent();
			intent2.setClass(mContext, ActivityMain.class);
			intent2.putExtra("tabIndex", 1);
			mContext.startActivity(intent2);
			break;
		case  R.id.tv_location:
			Intent intent3 = new Intent();
			intent3.setClass(mContext, ActivityMain.class);
			intent3.putExtra("tabIndex", 2);
			mContext.startActivity(intent3);
			break;
		case  R.id.tv_zhinan:
			Intent intent4 = new Intent();
			intent4.setClass(mContext, ActivityMain.class);
			intent4.putExtra("tabIndex", 3);
			mContext.startActivity(intent4);
			break;
		case  R.id.tv_vip:
			Intent intent5 = new Intent();
			intent5.setClass(mContext, ActivityMain.class);
			intent5.putExtra("tabIndex", 4);
			mContext.startActivity(intent5);
			break;
		default:
			break;
		}
		
	}
	
}
