package com.quavoza.utils;

//////// TRAVEL INFO
public class TravelInfoObject {

    public String tag;
    public String title;

    public TravelInfoObject() {
    }

    /**
     * The no-arg constructor leaves both null.
     */
    public TravelInfoObject(String tag, String title) {
        this.tag = tag;
        this.title = title;
    }
}
