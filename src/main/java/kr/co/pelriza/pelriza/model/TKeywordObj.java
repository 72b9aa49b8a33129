/*
 * Plain Gson model of one keyword with its tag string.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

public class TKeywordObj {

    @SerializedName("keyword")
    public String keyword;

    @SerializedName("tag")
    public String tag;

}
