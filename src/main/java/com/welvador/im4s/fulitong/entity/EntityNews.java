/*
 * Holds one news list item as five strings: id, title, descr, date and imglink. The date and image
 * link are stored as given text; nothing here parses or loads them, and unset fields are null.
 */
package com.welvador.im4s.fulitong.entity;

public class EntityNews {
	private String id;
	private String title;
	private String descr;
	private String date;
	private String imglink;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImglink() {
		return imglink;
	}

	public void setImglink(String imglink) {
		this.imglink = imglink;
	}
}
