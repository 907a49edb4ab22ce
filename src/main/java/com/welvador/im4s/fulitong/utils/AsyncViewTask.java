/*
 * Callers execute the task with an ImageView whose tag already holds the image address. The fetch
 * runs on a background thread, and a non-null drawable is applied on the main thread. An instance
 * serves one view for one run.
 */
package com.welvador.im4s.fulitong.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * 异步加载图片：ImageView 的 tag 是图片地址，后台经 Im4sUtil.getDrawable（带文件缓存）取图，
 * 完成后在主线程设置到该 ImageView 上。
 */
public class AsyncViewTask extends AsyncTask<ImageView, Void, Drawable> {
	private Context mContext;
	private ImageView mImageView;

	public AsyncViewTask(Context context) {
		mContext = context;
	}

	@Override
	protected Drawable doInBackground(ImageView... views) {
		// Only the first view passed is used; it is kept so onPostExecute applies the result to
		// the same view.
		mImageView = views[0];
		return Im4sUtil.getDrawable(mContext, (String) mImageView.getTag());
	}

	@Override
	protected void onPostExecute(Drawable drawable) {
		// A null result leaves the view showing whatever it had before, such as a placeholder.
		if (drawable != null)
			mImageView.setImageDrawable(drawable);
	}
}
