/*
 * An immutable name and value pair that AdapterCarlibsDetail shows as one parameter row.
 */
package com.welvador.im4s.fulitong.entity;

public class EntityCarDetailKV {
	private String key;
	private String value;

	public EntityCarDetailKV(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
