/*
 * Feeds a grid with eleven fixed icons, one per entry of mImage, so getCount is the array length.
 * Each position's cell is inflated once, given its drawable as a background, and kept in viewMap.
 * Later calls return that same cell, so the convertView offered by the grid is not used.
 */
package com.welvador.im4s.fulitong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welvador.im4s.fulitong.R;

import java.util.HashMap;
import java.util.Map;

public class AdapterGrid extends BaseAdapter {

	// 定义Context
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * One cell per position, built on first request and never cleared, since the icon set does not
	 * change.
	 */
	private Map<Integer, View> viewMap=new HashMap<Integer, View>();
	View rowView;
	// 定义整型数组 即图片源
	private int[] mImage = {R.drawable.new_dangan, R.drawable.new_shouhou,
			R.drawable.new_shijia, R.drawable.new_zhuanxian,
			R.drawable.new_youhuijuan, R.drawable.new_ershouche,
			R.drawable.new_huodong, R.drawable.new_xubao, R.drawable.new_tousu,
			R.drawable.new_weizhang, R.drawable.new_jieshao };

	// AdapterGrid 的构造函数
	public AdapterGrid(Context c) {
		mContext = c;
		inflater = LayoutInflater.from(c);
	}

	// 重写 getCount() 方法
	@Override
	public int getCount() {
		return mImage.length;
	}

	// 重写 getItem() 方法
	@Override
	public Object getItem(int position) {
		// Cells carry no data object; callers go by position.
		return null;
	}

	// 重写 getItemId() 方法
	@Override
	public long getItemId(int position) {
		return position;
	}

	// 重写 getView() 方法
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		rowView= viewMap.get(position);
		ViewHolder holder;
		// 定义一个盛放图标的控件
		if(rowView==null){
			holder = new ViewHolder();  
			rowView = inflater.inflate(R.layout.grid_item, null);  
			holder.icon = (ImageView) rowView.findViewById(R.id.grid_icon);
			// Set as the background, not the image, of the grid_icon view.
			holder.icon.setBackgroundResource(mImage[position]);
			rowView.setTag(holder);
			viewMap.put(position, rowView);
		}else{
			holder = (ViewHolder) rowView.getTag();
		}
		return rowView;
	}
	class ViewHolder {
		ImageView icon;
	}
}
