/*
 * Downloads an RSS feed and upserts its items into the news content provider. runExample first
 * calls parseDocument, which streams the feed URL from resources through a SAX parser with this
 * object as the handler. The startElement, characters and endElement callbacks share insideItem,
 * tempRssBean and tempVal to build one RssArticleBean per item into myRssBeans. Each bean is then
 * written by addToDatabase.
 */
package com.quavoza.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.quavoza.R;
import com.quavoza.providers.NewsTable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxRssParser extends DefaultHandler {

    private boolean insideItem = false;

    /**
     * Collects every finished item and is never cleared. Calling runExample twice on one instance
     * therefore writes the earlier items again.
     */
    private ArrayList<RssArticleBean> myRssBeans = new ArrayList<RssArticleBean>();
    private RssArticleBean tempRssBean;
    /**
     * Text gathered since the most recent start tag. It is reset in startElement and read in
     * endElement.
     */
    private String tempVal;

    private Activity activity;

    public SaxRssParser(final Activity pActivity) {
        this.activity = pActivity;
    }

    /**
     * Parsing completes or fails before any database write. After a feed error, only the items
     * completed before the failure are stored.
     */
    public void runExample() {
        parseDocument();

        for (int x=0; x<myRssBeans.size();x++) {
            addToDatabase(myRssBeans.get(x).getGuid(), myRssBeans.get(x).getTitle(), myRssBeans.get(x).getLink(), myRssBeans.get(x).getDescription(), myRssBeans.get(x).getPubDate());
        }

    }

    private void parseDocument() {
        String urlString  = activity.getString(R.string.rss_feed_url);
        //get a factory
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
            // external entities are not resolved
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            //get a new instance of parser
            SAXParser sp = spf.newSAXParser();

            //parse the file and also register this class for call backs
            URL url = new URL(urlString);
            URLConnection conn = url.openConnection();
            // Connecting and reading each give up after 10000 ms, which surfaces as an IOException
            // handled below.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try (InputStream stream = conn.getInputStream()) {
                sp.parse(new InputSource(stream), this);
            }

        } catch (SAXException se) {
            // Every failure is logged and swallowed here, so runExample still stores whatever
            // beans were completed.
            se.printStackTrace();
            Crashlytics.logException(se);
        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
            Crashlytics.logException(pce);
        } catch (IOException ie) {
            ie.printStackTrace();
            Crashlytics.logException(ie);
        }
    }

    // Event Handlers
    @Override
    // when tag starts
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // Clearing at each start tag means an element's text is only what follows its last nested
        // start tag. For plain-text children such as title, that is the whole content.
        tempVal = "";
        if (qName.equalsIgnoreCase("item")) {
            insideItem = true;
            // A fresh bean for each item keeps field values from carrying over between items.
            tempRssBean = new RssArticleBean();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // SAX may deliver one element's text in several chunks, so the chunks are appended rather
        // than assigned.
        tempVal = tempVal + new String(ch, start, length);
    }

    @Override
    // when tag ends
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        if (qName.equalsIgnoreCase("item")) {
            // A bean is added only when its closing item tag arrives, so an item cut off by a
            // parse error is dropped.
            myRssBeans.add(tempRssBean);
            insideItem = false;
        } else {
            // The guard keeps channel-level title, link and description elements, which sit
            // outside any item, out of the beans. Before the first item, tempRssBean is still
            // null.
            if (insideItem) {
                if (qName.equalsIgnoreCase("title")) {
                    tempRssBean.setTitle(tempVal);
                } else if (qName.equalsIgnoreCase("guid")) {
                    tempRssBean.setGuid(tempVal);
                } else if (qName.equalsIgnoreCase("link")) {
                    tempRssBean.setLink(tempVal);
                } else if (qName.equalsIgnoreCase("description")) {
                    tempRssBean.setDescription(tempVal);
                } else if (qName.equalsIgnoreCase("pubDate")) {
                    tempRssBean.setPubDate(tempVal);
                }
            }
        }
    }

    // Methods
    private void printData() {

        System.out.println("No of RSS Articles '"
                + myRssBeans.size() + "'.");

        Iterator<RssArticleBean> it = myRssBeans.iterator();
        while (it.hasNext()) {
            System.out.println(it.next().toString());
        }
    }

    /**
     * Upserts one article keyed on news_guid: update runs first, and insert follows only when no
     * rows changed. For example, a stored guid gives nrRows 1 and the row is overwritten, while a
     * new guid gives 0 and a row is inserted. Returns false only when a NullPointerException is
     * caught, and runExample ignores the result.
     */
    private boolean addToDatabase(String guid, String title, String link, String description, String pub_date) {

        ContentValues values = new ContentValues();
        values.put("news_guid", guid);
        values.put("news_title", title);
        values.put("news_link", link);
        values.put("news_description", description);
        values.put("news_pub_date", pub_date);

        try {
            int nrRows = activity.getContentResolver().update(NewsTable.CONTENT_URI, values, "news_guid= ?", new String[]{String.valueOf(guid)});
            if (nrRows <= 0) {
                activity.getContentResolver().insert(NewsTable.CONTENT_URI, values);
            }
        } catch (NullPointerException e) {
            Log.e("NewsEditorActivity", e.getMessage());
            Crashlytics.logException(e);
            return false;
        }

        return true;
    }

}
