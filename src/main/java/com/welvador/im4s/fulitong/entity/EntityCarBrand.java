/*
 * Holds one car brand and series entry as seven strings filled through setters, and validates
 * nothing. brandID has a setter but no getter, so this class cannot return it. Unset fields stay
 * null, and price is kept as text.
 */
package com.welvador.im4s.fulitong.entity;

public class EntityCarBrand {
	private String brandID;
	private String brandName;
	private String seriesID;
	private String seriesName;
	private String jb;
	private String img;
	private String price;

	public void setBrandID(String brandID) {
		this.brandID = brandID;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getSeriesID() {
		return seriesID;
	}

	public void setSeriesID(String seriesID) {
		this.seriesID = seriesID;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public String getJb() {
		return jb;
	}

	public void setJb(String jb) {
		this.jb = jb;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
