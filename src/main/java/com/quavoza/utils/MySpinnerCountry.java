/*
 * Pairs a display name with a code. toString returns the name, which is the text an ArrayAdapter
 * shows.
 */
package com.quavoza.utils;

/**
 * A country or state in a spinner: the spinner shows the name, and getValue gives its code.
 */
public class MySpinnerCountry {

	private String name;
	private String value;

	public MySpinnerCountry(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name;
	}
}
