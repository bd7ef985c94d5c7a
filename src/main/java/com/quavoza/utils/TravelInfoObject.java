package com.quavoza.utils;

//////// TRAVEL INFO
public class TravelInfoObject {

    public String tag;
    public String title;

    public TravelInfoObject() {
    }

    /**
     * pt becomes tag and pti becomes title. The no-arg constructor leaves both null.
     */
    public TravelInfoObject(String pt, String pti) {
        tag = pt;
        title = pti;
    }
}
