/*
 * Supplies a list widget with a fixed set of three image rows, one per bundled drawable. Each
 * row's ImageView shows its drawable as a background. When the string list passed in is non-empty,
 * the row also carries that position's string as its tag and is handed to AsyncViewTask. The row
 * count comes from the drawable array, not from the list.
 */
package com.welvador.im4s.fulitong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welvador.im4s.fulitong.R;
import com.welvador.im4s.fulitong.utils.AsyncViewTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 自定义AdapterRongyu
 */
public class AdapterRongyu extends BaseAdapter {

	ArrayList<String> list = new ArrayList<String>();
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Both the row count and each row's placeholder background come from this array, so getCount
	 * reports three rows whatever the list holds.
	 */
	private static final int[] img = {R.drawable.ryu01,R.drawable.ryu02,R.drawable.ryu03};
	private View rowView;
	private Map<Integer, View> viewMap = new HashMap<Integer, View>(); 
	private int width = 0;
	
	public AdapterRongyu(Context context, ArrayList<String> packageList, int width ){
		mContext = context;
		list = packageList;
		this.width = width;
		mInflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return img.length;
	}

	@Override
	public Object getItem(int position) {
		return img[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ViewHolder {
		ImageView imageView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A row is taken from viewMap when one is present there; otherwise a fresh row is inflated
		// and set up, and convertView is ignored.
		rowView = viewMap.get(position);
		
		if (rowView == null) {
			ViewHolder holder = new ViewHolder();
			rowView = mInflater.inflate(R.layout.rongyu_item, null);
			holder.imageView = (ImageView)rowView.findViewById(R.id.rongyu_img);
			holder.imageView.setBackgroundResource(img[position]);
			// An empty list leaves only the drawable, with no async load. A non-empty list must
			// hold an entry for every position up to two, since list.get throws for an index past
			// its end.
			if (list.size() > 0) {
				
				holder.imageView.setTag(list.get(position));
				new AsyncViewTask(mContext).execute(holder.imageView);
			}
			
		}
		return rowView;
		
	}
	
}
