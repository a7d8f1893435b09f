/*
 * Turns a feed document held in a String into a list of FeedItem objects, choosing an RSS or an
 * Atom path by a substring test on the raw text. Each path builds an android.sax element tree and
 * attaches text listeners to the per-item children; all of them write into one shared FeedItem. At
 * each item's end, a copy is appended and the shared instance is reset. Xml.parse then streams the
 * text through that tree, so fields fill in document order and a later matching element overwrites
 * an earlier one. Parse errors are caught and printed, and items completed before the error are
 * still returned.
 */
package com.lanmetra.thechurchapp;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class RssParser {
	// Parse an RSS (or ATOM) into a list of FeedItems
	
	public String getIdentity() {
		// Used as the log tag for the success messages written after each parse.
		return "RssParser";
	}

	/**
	 * android.sax matches namespaced children by URI plus local name, so these URIs are passed
	 * alongside bare names such as "encoded" or "creator".
	 */
	final static String DC_NAMESPACE = "http://purl.org/dc/elements/1.1/";
	final static String CONTENT_NAMESPACE = "http://purl.org/rss/1.0/modules/content/";
	final static String RDF_NAMESPACE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	final static String ATOM_NAMESPACE = "http://www.w3.org/2005/Atom";
	final static String GD_NAMESPACE = "http://schemas.google.com/g/2005";
	final static String RSS_NAMESPACE = "http://purl.org/rss/1.0/";

	/**
	 * Element names for the lookups below; the plain RSS lookups pass no namespace, so they match
	 * only unqualified elements.
	 */
	final static String RSS = "rss";
	final static String ATOM = "feed";
	final static String CHANNEL = "channel";
	final static String ITEM = "item";
	final static String ENTRY = "entry";
	final static String TITLE = "title";
	final static String LINK = "link";
	final static String DESCRIPTION = "description";
	final static String CONTENT = "content";
	final static String ENCODED = "content:encoded";
	final static String AUTHOR = "dc:creator";
	final static String COMMENTS = "comments";
	final static String GUID = "guid";
	final static String PUB_DATE = "pubDate";
	final static String PUBLISHED = "published";
	
	public RssParser() { }

	/**
	 * Routing is by raw substring, with RSS checked first. Text containing "<rss" anywhere goes to
	 * parseRSS even if it also contains "<feed". Text with neither yields an empty list, and a
	 * null argument throws NullPointerException from contains.
	 */
	public List<FeedItem> parse(String feedXml) {
		if (feedXml.contains("<" + RSS))
		{
			return parseRSS(feedXml);
		} else if (feedXml.contains("<" + ATOM)) {
			return parseATOM(feedXml);
		} else {
			return new ArrayList<FeedItem>();
		}
	}

	/**
	 * Only item elements directly under rss/channel are collected; the root must be an unqualified
	 * rss element or the tree matches nothing and the list stays empty.
	 */
	private List<FeedItem> parseRSS(String feedXml) {
		final List<FeedItem> messages = new ArrayList<FeedItem>();
		// One FeedItem is shared by all item listeners. Each completed item adds
		// currentMessage.copy() to the list and reuse() resets the shared instance for the next item.
		final FeedItem currentMessage = new FeedItem();
		RootElement root = new RootElement(RSS);
		Element channel = root.getChild(CHANNEL);
		Element item = channel.getChild(ITEM);

		// Fires at each closing item tag, after every child listener of that item has run, so the
		// copy holds the item's complete fields; reuse() follows copy() so the reset cannot touch
		// the values being saved.
		item.setEndElementListener(new EndElementListener() {
			public void end() {
				messages.add(currentMessage.copy());
				currentMessage.reuse();
			}
		});
		

		item.getChild(TITLE).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setTitle(body);
			}
		});
		item.getChild(LINK).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setLink(body);
			}
		});

		item.getChild(DESCRIPTION).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setDescription(body);
			}
		});

		// Plain content and namespaced content:encoded go to separate setters, so a feed carrying
		// both keeps both values.
		item.getChild(CONTENT).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setContent(body);
			}
		});

		item.getChild(CONTENT_NAMESPACE, "encoded").setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setContentEncoded(body);
			}
		});

		// Matched by namespace URI rather than prefix, so any prefix bound to the Dublin Core URI
		// is accepted.
		item.getChild(DC_NAMESPACE,"creator").setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setAuthor(body);
			}
		});

		// The pubDate text is stored exactly as written; no date parsing happens here.
		item.getChild(PUB_DATE).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setDate(body);
			}
		});
		
		// Any exception, including malformed XML, ends the parse here. Items appended before the
		// failure stay in messages, so a truncated feed returns its leading items rather than
		// nothing.
		try {
			Xml.parse(feedXml, root.getContentHandler());
			Log.i(getIdentity(), "RSS parsed");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return messages;
	}
	
	/**
	 * Atom path: the root must be feed in the Atom namespace, and only Atom-namespace entry
	 * children are wired. It uses the same shared FeedItem with the copy-then-reuse pattern as
	 * parseRSS.
	 */
	private List<FeedItem> parseATOM(String feedXml) {
		
		final List<FeedItem> messages = new ArrayList<FeedItem>();
		final FeedItem currentMessage = new FeedItem();
		RootElement root = new RootElement(ATOM_NAMESPACE, ATOM);
		Element entry = root.getChild(ATOM_NAMESPACE, ENTRY);

		entry.setEndElementListener(new EndElementListener() {
			public void end() {
				messages.add(currentMessage.copy());
				currentMessage.reuse();
			}
		});
		
		entry.getChild(ATOM_NAMESPACE, TITLE).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setTitle(body);
			}
		});
		
		// The start listener fires before the element's text arrives. An href is taken when rel is
		// "alternate" or absent, as Atom's default rel is "alternate".
		entry.getChild(ATOM_NAMESPACE, LINK).setStartElementListener(new StartElementListener(){
			public void start(Attributes attributes) {
				// Example: a link with rel="self" is skipped, while one with rel="alternate" or no
				// rel sets the link from href. If an entry has several qualifying links, the last
				// one seen wins.
				if (attributes != null && (attributes.getIndex("rel") < 0 || "alternate".equals(attributes.getValue("rel")))
					&& attributes.getIndex("href") >=0 	) {						
					currentMessage.setLink(attributes.getValue("href"));
				}
			}
		});
		
		entry.getChild(ATOM_NAMESPACE, LINK).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				// Atom links usually carry the URL in href with empty text. The non-empty check
				// keeps that empty body from wiping the href stored by the start listener, while a
				// link given as text still replaces it.
				if (body != null && !"".equals(body) ) {
					currentMessage.setLink(body);
				}
			}
		});

		entry.getChild(ATOM_NAMESPACE, DESCRIPTION).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setDescription(body);
			}
		});

		entry.getChild(ATOM_NAMESPACE, CONTENT).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setContent(body);
			}
		});

		entry.getChild(CONTENT_NAMESPACE, "encoded").setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setContentEncoded(body);
			}
		});

		// Both dc:creator and author/name write the author, so when both appear, whichever closes
		// later in the entry wins.
		entry.getChild(DC_NAMESPACE,"creator").setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setAuthor(body);
			}
		});
		
		// The chained getChild calls match only a name element directly inside an Atom author
		// element.
		entry.getChild(ATOM_NAMESPACE, "author").getChild(ATOM_NAMESPACE, "name").setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setAuthor(body);
			}
		});


		// published and pubDate both feed setDate, so the later one in the document wins; both are
		// stored as raw strings.
		entry.getChild(ATOM_NAMESPACE, PUBLISHED).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setDate(body);
			}
		});
		entry.getChild(ATOM_NAMESPACE, PUB_DATE).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setDate(body);
			}
		});

		// As in parseRSS, failures are only printed, so the caller gets a possibly partial or
		// empty list and cannot tell a failed parse from an empty feed.
		try {
			Xml.parse(feedXml, root.getContentHandler());
			Log.i(getIdentity(), "ATOM parsed");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return messages;
		
	}
	
}
