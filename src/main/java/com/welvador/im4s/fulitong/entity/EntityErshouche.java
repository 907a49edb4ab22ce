/*
 * Holds one ershouche listing as six strings, each with a getter and setter. Nothing is validated
 * or parsed, and every field is null until it is set.
 */
package com.welvador.im4s.fulitong.entity;

public class EntityErshouche {
	private String id;
	private String name;
	private String pic;
	private String price;
	private String info;
	private String biaoshi;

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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getBiaoshi() {
		return biaoshi;
	}

	public void setBiaoshi(String biaoshi) {
		this.biaoshi = biaoshi;
	}
}
