/*
 * Gson target for a response whose Data array holds generic records, with an Error text.
 */
package com.quavoza.utils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GsonResponse {
    
    @SerializedName("Data")
    public List<GsonSuperClass> data;
    
    @SerializedName("Error")
    public String error;
}
