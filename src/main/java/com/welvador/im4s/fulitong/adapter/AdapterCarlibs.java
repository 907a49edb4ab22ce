/*
 * Lists EntityCarBrand entries in rows showing an image, brand and series name, the jb value and a
 * price. getView builds one row per position, stores it in viewMap, and returns that same view on
 * later calls, ignoring the view the list offers for reuse. setmList swaps the data and clears
 * viewMap so rows are rebuilt for the new list. Each row's image view, tagged with the entry's
 * image address, is handed to AsyncViewTask.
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
import com.welvador.im4s.fulitong.entity.EntityCarBrand;
import com.welvador.im4s.fulitong.entity.EntityImage;
import com.welvador.im4s.fulitong.utils.AsyncViewTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdapterCarlibs extends BaseAdapter {
	private ArrayList<EntityCarBrand> mList = new ArrayList<EntityCarBrand>();
	private HashMap<String, EntityImage> mImageMap = new HashMap<String, EntityImage>();
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	/**
	 * Row views keyed by position. A position's row is built once and kept until setmList clears
	 * the map, so each position keeps its own view instead of sharing recycled ones.
	 */
	private Map<Integer, View> viewMap=new HashMap<Integer, View>();
	/**
	 * Holds the row being returned by the current getView call; nothing carries over between calls
	 * through it.
	 */
	View rowView;

	public HashMap<String, EntityImage> getmImageMap() {
		return mImageMap;
	}

	public void setmImageMap(HashMap<String, EntityImage> mImageMap) {
		this.mImageMap = mImageMap;
	}

	public ArrayList<EntityCarBrand> getmList() {
		return mList;
	}

	/**
	 * Clearing is required: without it, positions already built would keep showing rows from the
	 * old list.
	 */
	public void setmList(ArrayList<EntityCarBrand> mList) {
		this.mList = mList;
		viewMap.clear();
	}

	public AdapterCarlibs(){
		
	}
	public AdapterCarlibs(Context context){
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
		// Data is bound only on first creation; setmList drops the cached rows, so a new list is
		// bound afresh.
		if(rowView==null){
			holder = new ViewHolder();  
			rowView = mInflater.inflate(R.layout.carlibs_list_item, null);  
			holder.carImg= (ImageView) rowView.findViewById(R.id.car_img);
			holder.carName= (TextView) rowView.findViewById(R.id.tv_brand);
			holder.carJb = (TextView) rowView.findViewById(R.id.tv_jb);
			holder.carPrice= (TextView) rowView.findViewById(R.id.tv_price);
			
			/**initialize information*/
			holder.carImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_img));
			// The tag carries the image address for AsyncViewTask; the default image shows until
			// it is replaced.
			holder.carImg.setTag(mList.get(position).getImg());
			holder.carName.setText(mList.get(position).getBrandName()+" "+mList.get(position).getSeriesName());
			// The prefixes come from R.string.jb and R.string.baojia and are concatenated directly
			// with the entry values.
			holder.carJb.setText(mContext.getString(R.string.jb)+mList.get(position).getJb());
			holder.carPrice.setText(mContext.getString(R.string.baojia)+mList.get(position).getPrice());
			
			new AsyncViewTask(mContext).execute(holder.carImg);
			rowView.setTag(holder);
			viewMap.put(position, rowView);
		}else{
			holder = (ViewHolder) rowView.getTag();
		}
		return rowView;
	}
	class ViewHolder {
		ImageView carImg;
		TextView carName;
		TextView carJb;
		TextView carPrice;
	}
}
