/*
 * An empty public class that declares no fields or methods.
 */
package com.quavoza.objects;

public class SearchPrefs {
}
