/*
 * Pairs a top image's link, title and target with a load state and the Drawable once one is
 * available. The state is a plain int compared against the three LOAD_ constants. Callers change
 * the state and set the drawable themselves; nothing here loads anything.
 */
package com.welvador.im4s.fulitong.entity;

import android.graphics.drawable.Drawable;

public class EntityTopImg {
	public static final int LOAD_NO = -1;
	public static final int LOAD_ING = 0;
	public static final int LOAD_YES = 1;
	
	private String imglink;
	private String title;
	private String targeturl;
	private int imgState;	//-1 not load,0 loading,1 loaded;
	private Drawable drawable;
	
	/**
	 * Starts as LOAD_NO with empty strings and a null drawable, so a fresh entry reads as not yet
	 * loaded.
	 */
	public EntityTopImg() {
		imglink = "";
		title = "";
		targeturl = "";
		imgState = LOAD_NO;
	}
	
	/**
	 * Takes imgState as given, without checking that it is one of the three LOAD_ values.
	 */
	public EntityTopImg(String imglink, String title, String targeturl,int imgState,
			Drawable drawable) {
		super();
		this.imglink = imglink;
		this.title = title;
		this.targeturl = targeturl;
		this.imgState = imgState;
		this.drawable = drawable;
	}
	public String getImglink() {
		return imglink;
	}
	public void setImglink(String imglink) {
		this.imglink = imglink;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTargeturl() {
		return targeturl;
	}
	public void setTargeturl(String targeturl) {
		this.targeturl = targeturl;
	}
	public int getImgState() {
		return imgState;
	}
	public void setImgState(int imgState) {
		this.imgState = imgState;
	}
	public Drawable getDrawable() {
		return drawable;
	}
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
	
	
}
