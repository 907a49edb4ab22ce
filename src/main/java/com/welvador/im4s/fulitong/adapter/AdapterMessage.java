/*
 * Shows a message list with an extra last row that acts as a loading footer. getCount adds that
 * row whenever the list is non-empty. When getView reaches the footer, it switches the row to its
 * loading layout and asks the hosting ActivityMessage to fetch more; other rows show name, time
 * and content. The adapter's Context must be an ActivityMessage for the footer cast to work.
 */
package com.welvador.im4s.fulitong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvador.im4s.fulitong.R;
import com.welvador.im4s.fulitong.activity.ActivityMessage;
import com.welvador.im4s.fulitong.entity.EntityMessage;
import com.welvador.im4s.fulitong.utils.Im4sUtil;

import java.util.ArrayList;

public class AdapterMessage extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private ArrayList<EntityMessage> mList = new ArrayList<EntityMessage>();
	private Context mContext = null;

	public ArrayList<EntityMessage> getmList() {
		return mList;
	}

	public void setmList(ArrayList<EntityMessage> mList) {
		this.mList = mList;
	}

	public AdapterMessage() {

	}

	public AdapterMessage(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public int getCount() {
		// Example: 10 messages give 11 rows, with position 10 as the footer; an empty list gives 0
		// rows, so no fetch is started.
		return mList.size() == 0 ? 0 : mList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Positions below mList.size() map to list entries; the footer position has none.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.message_list_item, null);
		// Both layouts exist in every row, and each branch sets both visibilities because a reused
		// view may come from the other kind of row.
		if (position == mList.size()) {
			// 加载更多
			convertView.findViewById(
					R.id.message_layout_item).setVisibility(View.GONE);
			convertView.findViewById(
					R.id.message_layout_loading).setVisibility(View.VISIBLE);
			((ActivityMessage) mContext).startThread(Im4sUtil.MSG_TYPE_MESSAGE_MORE);
		} else {
			// Undoes the footer state a reused view may still carry.
			convertView.findViewById(
					R.id.message_layout_loading).setVisibility(View.GONE);
			convertView.findViewById(R.id.message_layout_item)
					.setVisibility(View.VISIBLE);

			EntityMessage message = mList.get(position);
			TextView textViewName = (TextView) convertView
					.findViewById(R.id.message_name);
			TextView textViewDatetime = (TextView) convertView
					.findViewById(R.id.message_datetime);
			TextView textViewContent = (TextView) convertView
					.findViewById(R.id.message_content);

			textViewName.setText(message.getName());
			textViewDatetime.setText(message.getDatetime());
			textViewContent.setText(message.getContent());
		}

		return convertView;
	}
}
