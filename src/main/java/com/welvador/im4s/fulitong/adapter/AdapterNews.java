/*
 * Binds news entries to recycled rows and loads each row's picture once per image link. mImageMap
 * keeps one EntityImage per link with a state: 1 while loading, 0 once a drawable is loaded, and
 * -1 when loading failed or returned null. The first bind of a link starts an AsyncTask and
 * records the entry at once, so later binds of the same link reuse it. The task's result is
 * applied only if the image view's tag still holds that link.
 */
package com.welvador.im4s.fulitong.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvador.im4s.fulitong.R;
import com.welvador.im4s.fulitong.entity.EntityImage;
import com.welvador.im4s.fulitong.entity.EntityNews;
import com.welvador.im4s.fulitong.utils.Im4sUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterNews extends BaseAdapter {
	private ArrayList<EntityNews> mList = new ArrayList<EntityNews>();
	/**
	 * Shared across binds and replaced only through setmImageMap. Entries are never removed here,
	 * so a link that failed stays at -1 and later binds show the default image.
	 */
	private HashMap<String, EntityImage> mImageMap = new HashMap<String, EntityImage>();
	private LayoutInflater mInflater = null;
	private Context mContext = null;

	public HashMap<String, EntityImage> getmImageMap() {
		return mImageMap;
	}

	public void setmImageMap(HashMap<String, EntityImage> mImageMap) {
		this.mImageMap = mImageMap;
	}

	public ArrayList<EntityNews> getmList() {
		return mList;
	}

	public void setmList(ArrayList<EntityNews> mList) {
		this.mList = mList;
	}

	public AdapterNews() {

	}

	public AdapterNews(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no item object; entries are read through getmList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parentview) {
		if (contentView == null)
			contentView = mInflater.inflate(R.layout.news_list_item, null);

		// The row view may be recycled, so the image, the tag and all three texts are reset on
		// every bind.
		final EntityNews news = mList.get(position);
		final ImageView imageView = (ImageView) contentView
				.findViewById(R.id.news_img);
		TextView newsTitle = (TextView) contentView.findViewById(R.id.news_title);
		TextView newsDate = (TextView) contentView.findViewById(R.id.news_date);
		TextView newsDescr = (TextView) contentView.findViewById(R.id.news_descr);
		
		// 设置图片
		imageView.setImageDrawable(mContext.getResources().getDrawable(
				R.drawable.default_img));
		// The row's image link, so that a load finishing after the row was reused leaves it alone.
		imageView.setTag(news.getImglink());
		newsTitle.setText(news.getTitle());
		newsDate.setText(news.getDate());
		newsDescr.setText(news.getDescr());
		
		// 判断资源是否已经存在
		EntityImage imageOld = mImageMap.get(news.getImglink());
		// Only the first bind of a link starts a load; for example, two rows with the same link
		// share one task and one EntityImage.
		if (imageOld == null) {
			final EntityImage image = new EntityImage();
			// Marked as loading before the task starts, so a bind arriving while it runs shows the
			// default image.
			image.setState(1);
			// 开新进程加载图片
			new AsyncTask<Object, Object, Object>() {
				@Override
				protected Object doInBackground(Object... params) {
					try {
						image.setDrawable(Im4sUtil.getDrawable(mContext,
								news.getImglink()));
						// A null drawable counts as a failure, the same as an exception.
						image.setState(image.getDrawable() == null ? -1 : 0);
					} catch (Exception e) {
						e.printStackTrace();
						image.setState(-1);
						image.setDrawable(null);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);// 主线程
					// imageView may have been reused for another row by now.
					if (!news.getImglink().equals(imageView.getTag()))
						return;
					// 设置加载成功或失败的图片
					if (image.getState() == 0) {
						// The fade-in over 1000 ms happens only for the bind that started the
						// load; cache hits below set the picture without animation.
						AlphaAnimation animation = new AlphaAnimation(0.0f,
								1.0f);
						animation.setDuration(1000);
						imageView.setImageDrawable(image.getDrawable());
						imageView.setAnimation(animation);
					} else if (image.getState() == -1
							|| image.getState() == 1) {
						imageView.setImageDrawable(mContext.getResources()
								.getDrawable(R.drawable.default_img));
					}
				}
			}.execute();
			// 最后把image放进hashmap里面去
			mImageMap.put(news.getImglink(), image);
		} else {
			// A cached entry still at state 1 means its task is running. The default image shows
			// now, and only the view that started the task, if its tag still matches, receives the
			// picture when the task ends; any other view gets it on a later bind.
			if (imageOld.getState() == 0) {
				imageView.setImageDrawable(imageOld.getDrawable());
			} else if (imageOld.getState() == -1 || imageOld.getState() == 1) {
				imageView.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.default_img));
			}
		}
		return contentView;
	}
}
