/*
 * Gson mapping of one event entry: idx, title, corncnt, two image strings, and pcnt read from the
 * JSON key peoplecnt.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

public class CornEventObj {
    @SerializedName("idx")
    public int idx ;
    @SerializedName("title")
    public String title;
    @SerializedName("corncnt")
    public int corncnt;
    @SerializedName("peoplecnt")
    public int pcnt;
    @SerializedName("img_title")
    public String img_title;
    @SerializedName("img_detail")
    public String img_detail;
}
