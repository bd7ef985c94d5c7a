package com.quavoza.utils;

/**
 * An element of GsonResponseOld.results; that older reply shape reads nothing from it.
 */
public class Result {
}
