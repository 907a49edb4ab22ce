/*
 * Holds one reply record as seven strings with plain getters and setters and no constructor, so
 * every field is null until it is set.
 */
package com.welvador.im4s.fulitong.entity;

public class EntityReply {

	private String id;
	private String Telphone;
	private String pj_content;
	private String pj_username;
	private String pj_date;
	private String Type;
	private String reply;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTelphone() {
		return Telphone;
	}
	/**
	 * The field Telphone is capitalized, so it differs from the parameter telphone and is assigned
	 * without this.
	 */
	public void setTelphone(String telphone) {
		Telphone = telphone;
	}
	public String getPj_content() {
		return pj_content;
	}
	public void setPj_content(String pj_content) {
		this.pj_content = pj_content;
	}
	public String getPj_username() {
		return pj_username;
	}
	public void setPj_username(String pj_username) {
		this.pj_username = pj_username;
	}
	public String getPj_date() {
		return pj_date;
	}
	public void setPj_date(String pj_date) {
		this.pj_date = pj_date;
	}
	public String getType() {
		return Type;
	}
	/**
	 * Same pattern as setTelphone: the field Type and the parameter type are distinct names.
	 */
	public void setType(String type) {
		Type = type;
	}
	public String getReply() {
		return reply;
	}
	public void setReply(String reply) {
		this.reply = reply;
	}
	
}
