/*
 * Stand-in for the ViewFlow library's CircleFlowIndicator, which no package registry serves:
 * draws one circle per item of its ViewFlow and fills the current one.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private int mCount;
	private int mCurrent;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Radius and colour are fixed in this stub and the XML attributes are ignored, whereas the
		// ViewFlow library's indicator reads them, for example activeColor and radius, from styled
		// attributes.
		mRadius = 4 * context.getResources().getDisplayMetrics().density;
		mPaint.setColor(0xFF3366CC);
		mPaint.setStrokeWidth(mRadius / 3);
	}

	void onSwitched(int current, int count) {
		mCurrent = current;
		mCount = count;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (mCount * 4 * mRadius) + getPaddingLeft() + getPaddingRight();
		int height = (int) (3 * mRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = (getWidth() - mCount * 4 * mRadius) / 2;
		for (int i = 0; i < mCount; i++) {
			mPaint.setStyle(i == mCurrent ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(left + (4 * i + 2) * mRadius, getHeight() / 2f, mRadius, mPaint);
		}
	}
}
