/*
 * Holds one car entry as strings. The two price setters turn raw figures into display text, while
 * every other setter stores its value unchanged.
 */
package com.welvador.im4s.fulitong.entity;

public class EntityCar {
	
	private String id;
	private String name;
	private String seriesName;
	private String guanfangPrice;
	private String basicPrice;
	private String imglink;
	
	/**
	 * Every field starts as an empty string rather than null, so the getters on a default-built
	 * instance never return null.
	 */
	public EntityCar() {
		id = "";
		name = "";
		seriesName = "";
		guanfangPrice = "";
		basicPrice = "";
		imglink = "";
	}
	/**
	 * Prices passed here are stored exactly as given. Only setGuanfangPrice and setBasicPrice add
	 * the 万 suffix or the placeholder text, so these values stay raw.
	 */
	public EntityCar(String id, String name,String seriesName,
			String guanfangPrice, String basicPrice, String imglink) {
			this.id = id;
			this.name = name;
			this.seriesName = seriesName;
			this.guanfangPrice = guanfangPrice;
			this.basicPrice = basicPrice;
			this.imglink = imglink;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSeriesName() {
		return seriesName;
	}
	public void setSeriesName(String name) {
		this.seriesName = name;
	}

	public String getGuanfangPrice() {
		return guanfangPrice;
	}
	public void setGuanfangPrice(String guanfangPrice) {
		// An empty string or exactly "0" becomes the fixed placeholder text; anything else gets 万
		// appended, e.g. "12.5" is stored as "12.5万". A null argument throws on length(), and
		// "0.0" does not match the zero check.
		this.guanfangPrice = guanfangPrice.length() == 0 || guanfangPrice.equals("0")?"暂无报价":String.format(guanfangPrice+"万");
	}
	public String getBasicPrice() {
		return basicPrice;
	}
	public void setBasicPrice(String basicPrice) {
		// Same rule as setGuanfangPrice: "" and "0" map to the placeholder, and "8" becomes "8万".
		this.basicPrice = basicPrice.length() == 0 || basicPrice.equals("0")?"暂无报价":String.format(basicPrice+"万");
	}
	public String getImglink() {
		return imglink;
	}
	public void setImglink(String imglink) {
		this.imglink = imglink;
	}
	
}
