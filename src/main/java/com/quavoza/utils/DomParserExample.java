package com.quavoza.utils;

import android.app.Activity;
import android.content.res.AssetManager;

import com.crashlytics.android.Crashlytics;
import com.quavoza.Slog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Loads an XML asset into one list. getCountries and getStates both return that same list, so call
 * the one that matches documentName.
 */
public class DomParserExample {
	// The list of your desired objects …
	List myObjectList = new ArrayList();

	// The name of the xml document, without the extension …
	String documentName = null;

	// A reference to the App …
	Activity activity = null;

	// The main DOM document …
	Document dom;

	// One simple constructor …
	public DomParserExample(Activity a, String name) {
	    activity = a;
	    documentName = name;
	}

	/**
	 * Order matters: parseDocument reads the dom that parseXmlFile sets. Each run appends, so
	 * running twice duplicates entries.
	 */
	public void runExample() {
	    parseXmlFile();
	    parseDocument();
	}

	private void parseXmlFile() {
	    // Get the factory …
	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

	    try {
	        // Using factory get an instance of document builder …
	        DocumentBuilder db = dbf.newDocumentBuilder();

	        // Parse using builder to get DOM representation …
	        AssetManager am = activity.getAssets();
	        // ".xml" is appended to the name, so "countries" opens countries.xml. On any failure
	        // dom stays null.
	        try (InputStream in = am.open(documentName + ".xml")) {
	            dom = db.parse(in);
	        }
	    } catch (ParserConfigurationException pce) {
	        pce.printStackTrace();
	        Crashlytics.logException(pce);
	    } catch (SAXException se) {
	        se.printStackTrace();
	        Crashlytics.logException(se);
	    } catch (IOException ioe) {
	        ioe.printStackTrace();
	        Crashlytics.logException(ioe);
	    }
	}

	private void parseDocument() {
	    // Get the document root …
		Element docElement = null;
		try {
			// dom is null if parsing failed. The resulting exception is caught here, and nothing
			// is added to the list.
			docElement = dom.getDocumentElement();
		} catch (Exception e) {
			Crashlytics.logException(e);
		}

	    if(docElement!=null) {
		    // Get a nodelist of <country> elements …
		    if (documentName.equals("countries")) {
		        NodeList nl = docElement.getElementsByTagName("country");
		        if (nl != null && nl.getLength() > 0) {
		            for (int i = 0; i < nl.getLength(); i++) {
		                // Get the country element …
		            	Element el = (Element)nl.item(i);
		                Country country = getCountry(el);
		                myObjectList.add(country);
		            }
		        }
		    }
	    	
	    	// Get state list from country
		    if (documentName.contains("states")) {
		        NodeList nl = docElement.getElementsByTagName("state");
		        if (nl != null && nl.getLength() > 0) {
		            for (int i = 0; i < nl.getLength(); i++) {
		                // Get the state element …
		            	Element el = (Element)nl.item(i);
		            	CountryState state = getState(el);
		                myObjectList.add(state);
		            }
		        }
		    }		    
	    
	    } // endif doc element exists
	    
	}

	private Country getCountry(Element countryEl) {
	    // getAttribute returns "" for an attribute that is missing.
	    String nameCountry = countryEl.getAttribute("name");
	    String codeCountry = countryEl.getAttribute("code");
	    String ISOCountry = countryEl.getAttribute("iso");	    

	    Country country = new Country(nameCountry, codeCountry, ISOCountry);

	    return country;
	}

	private CountryState getState(Element stateEl) {
	    String nameState = stateEl.getAttribute("name");
	    String codeState = stateEl.getAttribute("code");
	    // The country attribute holds the country code that links a state to its country.
	    String country = stateEl.getAttribute("country"); // Country code

	    CountryState state = new CountryState(nameState, codeState, country);

	    return state;
	}

	
	private String getTextValue(Element ele, String tagName) {
	    String textVal = null;
	    NodeList nl = ele.getElementsByTagName(tagName);
	    if (nl != null && nl.getLength() > 0) {
	        Element el = (Element)nl.item(0);
	        // Takes the first matching element's first child. Returns null when no element
	        // matches.
	        textVal = el.getFirstChild().getNodeValue();
	    }

	    return textVal;
	}
	
	private int getIntValue(Element ele, String tagName) {
	    // in production application you would catch the exception
	    return Integer.parseInt(getTextValue(ele,tagName));
	}
	
	/**
	* Calls toString() on all of the objects in myObjectList()
	* and logs them to LogCat.
	*/
	private void printData() {
	    for(Object t: myObjectList)
	        Slog.d(t.toString());
	} 
	
	public List<Country> getCountries() {
	    return myObjectList;
	} 	
	
	public List<CountryState> getStates() {
	    return myObjectList;
	} 
		
}
