/*
 * Lists EntityCarSeries entries in rows showing a picture, the car name, and two prices, each
 * followed by the R.string.wan suffix. getView inflates a row once per position, fills it, caches
 * it in viewMap, and returns the cached view on later calls instead of using the offered
 * convertView. setmList replaces the data and empties the cache so every row is rebuilt from the
 * new list. Each new row's image view is tagged with the entry's picture address and passed to
 * AsyncViewTask.
 */
package com.welvador.im4s.fulitong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvador.im4s.fulitong.R;
import com.welvador.im4s.fulitong.entity.EntityCarSeries;
import com.welvador.im4s.fulitong.entity.EntityImage;
import com.welvador.im4s.fulitong.utils.AsyncViewTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdapterCarlibsSeries extends BaseAdapter {
	private ArrayList<EntityCarSeries> mList = new ArrayList<EntityCarSeries>();
	private HashMap<String, EntityImage> mImageMap = new HashMap<String, EntityImage>();
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	/**
	 * Position-to-row cache; every position owns one view for as long as the current list is set.
	 */
	private Map<Integer, View> viewMap=new HashMap<Integer, View>();
	/**
	 * Holds the row for the current getView call only.
	 */
	View rowView;

	public HashMap<String, EntityImage> getmImageMap() {
		return mImageMap;
	}

	public void setmImageMap(HashMap<String, EntityImage> mImageMap) {
		this.mImageMap = mImageMap;
	}

	public ArrayList<EntityCarSeries> getmList() {
		return mList;
	}

	/**
	 * Emptying the cache here is what makes the new entries appear, since cached rows are never
	 * refilled.
	 */
	public void setmList(ArrayList<EntityCarSeries> mList) {
		this.mList = mList;
		viewMap.clear();
	}

	public AdapterCarlibsSeries(){
		
	}
	public AdapterCarlibsSeries(Context context){
		mInflater = LayoutInflater.from(context);
		mContext = context;		
	}
	@Override
	public int getCount() {
		return mList.size();
	}
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View contentView,ViewGroup parentViewGroup) {
		rowView= viewMap.get(position);
		ViewHolder holder;
		// Fields are filled only when the row is first built; setmList empties viewMap, so a new
		// list gets new rows.
		if(rowView==null){
			holder = new ViewHolder();  
			rowView = mInflater.inflate(R.layout.carlibs_series_list_item, null);  
			holder.car_img= (ImageView) rowView.findViewById(R.id.car_img);
			holder.car_name= (TextView) rowView.findViewById(R.id.car_name);
			holder.car_basic_price = (TextView) rowView.findViewById(R.id.car_basic_price);
			holder.car_price= (TextView) rowView.findViewById(R.id.car_price);
			
			/**initialize information*/
			holder.car_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_img));
			// The picture address is kept in the tag for AsyncViewTask, and the default image
			// shows meanwhile.
			holder.car_img.setTag(mList.get(position).getPic());
			holder.car_name.setText(mList.get(position).getCarName());
			// The values are concatenated as they come, then the R.string.wan text, for both the
			// basic and the official price.
			holder.car_basic_price.setText(mList.get(position).getBasic_price()+mContext.getString(R.string.wan));
			holder.car_price.setText(mList.get(position).getGuanfang_price()+mContext.getString(R.string.wan));

			
			// Runs once per position, because later calls return the cached row without reaching
			// this line.
			new AsyncViewTask(mContext).execute(holder.car_img);
			rowView.setTag(holder);
			viewMap.put(position, rowView);
		}else{
			holder = (ViewHolder) rowView.getTag();
		}
		return rowView;
	}
	class ViewHolder {
		ImageView car_img;
		TextView car_name;
		TextView car_basic_price;
		TextView car_price;
	}
}
