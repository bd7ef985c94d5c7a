/*
 * Gson model whose resultType field takes the JSON key result_type.
 */
package com.quavoza.utils;

import com.google.gson.annotations.SerializedName;

public class Metadata {

	@SerializedName("result_type")
	public String resultType;

}
