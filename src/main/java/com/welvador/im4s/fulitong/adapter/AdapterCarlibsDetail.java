/*
 * Shows car parameters as rows, with each EntityCarDetailKV's key in the label view and its value
 * in the value view. The list is a public field that callers fill or replace directly. Every
 * method reads it live, so callers call notifyDataSetChanged after changing it.
 */
package com.welvador.im4s.fulitong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvador.im4s.fulitong.R;
import com.welvador.im4s.fulitong.entity.EntityCarDetailKV;

import java.util.ArrayList;

/**
 * 车型详细参数列表，每行一个名称和一个值
 */
public class AdapterCarlibsDetail extends BaseAdapter {
	public ArrayList<EntityCarDetailKV> mList = new ArrayList<EntityCarDetailKV>();
	private LayoutInflater mInflater = null;

	public AdapterCarlibsDetail(Context context) {
		mInflater = LayoutInflater.from(context);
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
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// A recycled row is rebound completely: both text views are set every time.
		if (contentView == null)
			contentView = mInflater.inflate(R.layout.carlibs_detail_list_item, null);
		EntityCarDetailKV kv = mList.get(position);
		((TextView) contentView.findViewById(R.id.carlibs_detail_label)).setText(kv.getKey());
		((TextView) contentView.findViewById(R.id.carlibs_detail_value)).setText(kv.getValue());
		return contentView;
	}
}
