/*
 * Lists EntityErshouche entries in rows showing a picture, name, info text, a price, and a
 * bracketed biaoshi label. getView inflates and fills one row per position the first time it is
 * asked, caches it in viewMap, and afterwards returns that cached view, never the offered
 * convertView. setmList swaps in a new list and clears the cache so rows are built again. The
 * image view is tagged with the entry's picture address and given to AsyncViewTask.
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
import com.welvador.im4s.fulitong.entity.EntityErshouche;
import com.welvador.im4s.fulitong.entity.EntityImage;
import com.welvador.im4s.fulitong.utils.AsyncViewTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdapterCarlibs_Ershouche extends BaseAdapter {
	private ArrayList<EntityErshouche> mList = new ArrayList<EntityErshouche>();
	private HashMap<String, EntityImage> mImageMap = new HashMap<String, EntityImage>();
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	/**
	 * Caches one row view per position; cleared only by setmList.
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

	public ArrayList<EntityErshouche> getmList() {
		return mList;
	}

	/**
	 * Without clearing, positions already built would keep showing the previous list's entries.
	 */
	public void setmList(ArrayList<EntityErshouche> mList) {
		this.mList = mList;
		viewMap.clear();
	}

	public AdapterCarlibs_Ershouche(){
		
	}
	public AdapterCarlibs_Ershouche(Context context){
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
		// All text and the image tag are bound only here; setmList drops the cached rows, so a new
		// list is bound afresh.
		if(rowView==null){
			holder = new ViewHolder();  
			rowView = mInflater.inflate(R.layout.carlibs_list_item1, null);  
			holder.carImg= (ImageView) rowView.findViewById(R.id.car_img);
			holder.carName= (TextView) rowView.findViewById(R.id.tv_name);
			holder.carInfo= (TextView) rowView.findViewById(R.id.tv_info);
			holder.carPrice= (TextView) rowView.findViewById(R.id.tv_price);
			holder.carBiaoshi = (TextView) rowView.findViewById(R.id.tv_biaoshi);
			
			/**initialize information*/
			holder.carImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_img));
			// The tag holds the picture address that AsyncViewTask receives with the view; the
			// default image shows meanwhile.
			holder.carImg.setTag(mList.get(position).getPic());
			holder.carName.setText(mList.get(position).getName());
			// Built as the R.string.baojia text, then the price value, then the R.string.wan text.
			holder.carPrice.setText(mContext.getString(R.string.baojia)+mList.get(position).getPrice()+mContext.getString(R.string.wan));
			holder.carInfo.setText(mList.get(position).getInfo());
			// Wrapped in 【 】 brackets around whatever getBiaoshi returns.
			holder.carBiaoshi.setText("【"+mList.get(position).getBiaoshi()+"】");
	
			// Started only when a row is first built, so each position starts one task per list.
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
		TextView carInfo;
		TextView carPrice;
		TextView carBiaoshi;
	}
}
