/*
 * Gson target for a response with a query, an add_message text and a list of results.
 */
package com.quavoza.utils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GsonResponseOld {
    
    public String query;
    
    @SerializedName("add_message")
    public String addMessage;
    
    public List<Result> results;
}
