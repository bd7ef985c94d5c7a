/*
 * Holds one state's name, code and owning country; only the name and the code can be read back.
 */
package com.quavoza.utils;

/**
 * One state from assets/states-xx.xml; country is the code of the country it belongs to.
 */
public class CountryState {

	private String name;
	private String code;
	private String country;

	public CountryState(String name, String code, String country) {
		this.name = name;
		this.code = code;
		this.country = country;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}
