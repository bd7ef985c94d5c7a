/*
 * A plain holder for one feed item's guid, title, link, description and publication date; each
 * value is set as it is read and returned unchanged.
 */
package com.quavoza.utils;

/**
 * One <item> of the news feed, filled by SaxRssParser.
 */
public class RssArticleBean {

	private String guid;
	private String title;
	private String link;
	private String description;
	/**
	 * The date stays the feed's text; nothing here parses it.
	 */
	private String pubDate;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
}
