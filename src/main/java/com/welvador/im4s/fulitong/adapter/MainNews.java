/*
 * Holds one main-pager news item as the five strings MainActivity reads from each cached object:
 * aid, title, dateline, description and pic. They are set once in the constructor and then only
 * read, since there are no setters.
 */
package com.welvador.im4s.fulitong.adapter;

/**
 * 主界面载入页的一条新闻，MainPagerAdapter 的数据项
 */
public class MainNews {
	private String aid;
	private String title;
	private String dateline;
	private String description;
	private String pic;

	public MainNews(String aid, String title, String dateline, String description, String pic) {
		this.aid = aid;
		this.title = title;
		this.dateline = dateline;
		this.description = description;
		this.pic = pic;
	}

	public String getAid() {
		return aid;
	}

	public String getTitle() {
		return title;
	}

	public String getDateline() {
		return dateline;
	}

	public String getDescription() {
		return description;
	}

	public String getPic() {
		return pic;
	}
}
