/*
 * Holds one country's name, code and iso value; only the name and the code have getters.
 */
package com.quavoza.utils;

/**
 * One country from assets/countries.xml, as DomParserExample reads it.
 */
public class Country {

	private String name;
	private String code;
	private String iso;

	public Country(String name, String code, String iso) {
		this.name = name;
		this.code = code;
		this.iso = iso;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}
