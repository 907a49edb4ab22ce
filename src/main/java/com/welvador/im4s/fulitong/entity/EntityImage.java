/*
 * Pairs a Drawable with an int state and checks neither. state starts at 0 and drawable at null
 * until set.
 */
package com.welvador.im4s.fulitong.entity;

import android.graphics.drawable.Drawable;

public class EntityImage {
	private int state;
	private Drawable drawable;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
}
