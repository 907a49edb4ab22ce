/*
 * Holds one message entry as name, datetime and content. datetime is kept as text and not parsed,
 * and every field is null until set.
 */
package com.welvador.im4s.fulitong.entity;

public class EntityMessage {
	private String name;
	private String datetime;
	private String content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
