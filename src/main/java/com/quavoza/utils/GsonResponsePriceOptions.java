/*
 * Gson target for a response whose Data array holds price options, with an Error text.
 */
package com.quavoza.utils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GsonResponsePriceOptions {
    
    @SerializedName("Data")
    public List<PriceOptionGson> data;
    
    @SerializedName("Error")
    public String error;
}
