/*
 * A mutable holder for one feed item's text fields, filled through setters. copy takes a
 * field-by-field snapshot, so one working item can be cleared with reuse and refilled without
 * changing items already copied out. Author can be set but has no getter here.
 */
package com.lanmetra.thechurchapp;

/**
 * One item of an RSS or Atom feed, as RssParser fills it.
 */
public class FeedItem {
	private String title;
	private String link;
	private String description;
	private String content;
	private String contentEncoded;
	private String author;
	private String date;

	public FeedItem copy() {
		FeedItem item = new FeedItem();
		item.title = title;
		item.link = link;
		item.description = description;
		item.content = content;
		item.contentEncoded = contentEncoded;
		item.author = author;
		item.date = date;
		return item;
	}

	public void reuse() {
		// Clears every field to null, so a field the next item lacks is not carried over from the
		// previous one.
		title = link = description = content = contentEncoded = author = date = null;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentEncoded() {
		return contentEncoded;
	}

	public void setContentEncoded(String contentEncoded) {
		this.contentEncoded = contentEncoded;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
