/*
 * Holds one car model entry, filled field by field through setters. Only carID, carName, the two
 * prices and pic can be read back; id, salemanId, brandID, brandName, seriesID and seriesName have
 * setters only. Both prices are strings, so parsing or arithmetic is left to callers, and unset
 * fields stay null.
 */
package com.welvador.im4s.fulitong.entity;

public class EntityCarSeries {
	private String id;
	private String salemanId;
	private String brandID;
	private String brandName;
	private String seriesID;
	private String seriesName;
	private String carID;
	private String carName;
	private String guanfang_price;
	private String basic_price;
	private String pic;

	public void setId(String id) {
		this.id = id;
	}

	public void setSalemanId(String salemanId) {
		this.salemanId = salemanId;
	}

	public void setBrandID(String brandID) {
		this.brandID = brandID;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public void setSeriesID(String seriesID) {
		this.seriesID = seriesID;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public String getCarID() {
		return carID;
	}

	public void setCarID(String carID) {
		this.carID = carID;
	}

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	public String getGuanfang_price() {
		return guanfang_price;
	}

	public void setGuanfang_price(String guanfang_price) {
		this.guanfang_price = guanfang_price;
	}

	public String getBasic_price() {
		return basic_price;
	}

	public void setBasic_price(String basic_price) {
		this.basic_price = basic_price;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
