/*
 * Stand-in for the ViewFlow library (org.taptwo.android.widget.ViewFlow), which no package
 * registry serves. A small working replacement with only what the app calls: it shows one
 * adapter view at a time, moves to the next or previous one on a horizontal fling and tells its
 * CircleFlowIndicator.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ViewFlow extends FrameLayout {
	private Adapter mAdapter;
	private int mCurrent;
	private CircleFlowIndicator mIndicator;
	private final GestureDetector mGestureDetector;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float dx = e2.getX() - e1.getX();
				if (Math.abs(dx) <= Math.abs(e2.getY() - e1.getY()))
					return false;
				// The view switches at once here; the library's ViewFlow slides it, following the
				// finger.
				return setSelection(mCurrent + (dx < 0 ? 1 : -1));
			}
		});
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		mCurrent = 0;
		showCurrent();
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
	}

	public int getSelectedItemPosition() {
		return mCurrent;
	}

	/** Shows the item at position; false when there is no such item. */
	public boolean setSelection(int position) {
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount())
			return false;
		mCurrent = position;
		showCurrent();
		return true;
	}

	private void showCurrent() {
		removeAllViews();
		if (mAdapter.getCount() > 0)
			addView(mAdapter.getView(mCurrent, null, this));
		if (mIndicator != null)
			mIndicator.onSwitched(mCurrent, mAdapter.getCount());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// a fling is not also a click on the view under the finger
		if (mGestureDetector.onTouchEvent(ev) && ev.getAction() == MotionEvent.ACTION_UP)
			ev.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(ev);
		return true;
	}
}
