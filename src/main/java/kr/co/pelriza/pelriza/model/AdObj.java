/*
 * Gson target for JSON objects with idx, ad_url and ad_img keys, each copied into a public field.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

public class AdObj {

    @SerializedName("idx")
    public int idx;
    @SerializedName("ad_url")
    public String ad_url;
    @SerializedName("ad_img")
    public String ad_img;

}
