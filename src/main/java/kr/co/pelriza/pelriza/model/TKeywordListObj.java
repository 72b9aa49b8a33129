/*
 * Gson model holding an int "payed", a list of TKeywordObj keyword and tag pairs, and a list of
 * VideoObj.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TKeywordListObj {

    @SerializedName("payed")
    public int payed;

    @SerializedName("tkeyword")
    public List<TKeywordObj> tkeyword;

    @SerializedName("vlist")
    public List<VideoObj> vlist;

}
