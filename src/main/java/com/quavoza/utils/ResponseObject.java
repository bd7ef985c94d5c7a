/*
 * Pairs an integer result code with an error message, which default to 0 and an empty string.
 */
package com.quavoza.utils;

public class ResponseObject {
    public int result = 0;
    public String error = "";

    public ResponseObject(int result, String error) {
        this.result = result;
        this.error = error;
    }
}
