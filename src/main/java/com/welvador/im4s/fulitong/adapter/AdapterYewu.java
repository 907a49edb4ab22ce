/*
 * Shows each string of the telephone string-array resource as one TextView row. Every inflated row
 * is stored in viewMap under its position, so later getView calls for that position return the
 * same View object instead of using convertView.
 */
package com.welvador.im4s.fulitong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvador.im4s.fulitong.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义adapter
 */
public class AdapterYewu extends BaseAdapter {
	
	
	private Context mContext;
	private LayoutInflater inflater;
	private String[] telephone = null;
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();
	View rowView;

	public AdapterYewu(Context c){
		
		mContext = c;
		inflater = LayoutInflater.from(mContext);
		// Read once here; getCount and getView both use this array, so picking up a changed
		// resource needs a new adapter.
		telephone = mContext.getResources().getStringArray(R.array.telephone);
	}

	@Override
	public int getCount() {
		
		return telephone.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		TextView tele_tv;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		rowView = viewMap.get(position);
		ViewHolder holder = null;
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = inflater.inflate(R.layout.yewu_item, null);
			holder.tele_tv = (TextView) rowView.findViewById(R.id.yewu_telephone);		
			holder.tele_tv.setText(telephone[position]);
			
			rowView.setTag(holder);
			// Because rows are cached by position, the text is set only when a row is first
			// inflated and is never rebound afterwards.
			viewMap.put(position, rowView);
		}else{
			holder = (ViewHolder) rowView.getTag();
		}
		return rowView;
	}
	
}
