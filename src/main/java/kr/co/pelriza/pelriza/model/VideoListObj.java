/*
 * Gson model for a response that holds twenty-one numbered lists of VideoObj, list0 through
 * list20, each with a matching label string, plus an int payed and a keyword list. No array or map
 * groups the numbered fields, so code that reads them must name each field. Adding a list21 means
 * adding both a list field and its label field, with matching keys.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoListObj {

    /**
     * Each listN pairs with listN_label only by its number. Any key absent from the JSON leaves
     * its list or label null, not empty.
     */
    @SerializedName("list0")
    public List<VideoObj> list0;

    @SerializedName("list1")
    public List<VideoObj> list1;

    @SerializedName("list2")
    public List<VideoObj> list2;

    @SerializedName("list3")
    public List<VideoObj> list3;

    @SerializedName("list4")
    public List<VideoObj> list4;

    @SerializedName("list5")
    public List<VideoObj> list5;

    @SerializedName("list6")
    public List<VideoObj> list6;

    @SerializedName("list7")
    public List<VideoObj> list7;

    @SerializedName("list8")
    public List<VideoObj> list8;

    @SerializedName("list9")
    public List<VideoObj> list9;

    @SerializedName("list10")
    public List<VideoObj> list10;

    @SerializedName("list11")
    public List<VideoObj> list11;

    @SerializedName("list12")
    public List<VideoObj> list12;

    @SerializedName("list13")
    public List<VideoObj> list13;

    @SerializedName("list14")
    public List<VideoObj> list14;

    @SerializedName("list15")
    public List<VideoObj> list15;

    @SerializedName("list16")
    public List<VideoObj> list16;

    @SerializedName("list17")
    public List<VideoObj> list17;

    @SerializedName("list18")
    public List<VideoObj> list18;

    @SerializedName("list19")
    public List<VideoObj> list19;

    @SerializedName("list20")
    public List<VideoObj> list20;

    /**
     * Label keys follow the pattern "listN_label" for N from 0 to 20, matching the list fields
     * above.
     */
    @SerializedName("list0_label")
    public String list0_label;
    @SerializedName("list1_label")
    public String list1_label;
    @SerializedName("list2_label")
    public String list2_label;
    @SerializedName("list3_label")
    public String list3_label;
    @SerializedName("list4_label")
    public String list4_label;
    @SerializedName("list5_label")
    public String list5_label;
    @SerializedName("list6_label")
    public String list6_label;
    @SerializedName("list7_label")
    public String list7_label;
    @SerializedName("list8_label")
    public String list8_label;
    @SerializedName("list9_label")
    public String list9_label;
    @SerializedName("list10_label")
    public String list10_label;
    @SerializedName("list11_label")
    public String list11_label;
    @SerializedName("list12_label")
    public String list12_label;
    @SerializedName("list13_label")
    public String list13_label;
    @SerializedName("list14_label")
    public String list14_label;
    @SerializedName("list15_label")
    public String list15_label;
    @SerializedName("list16_label")
    public String list16_label;
    @SerializedName("list17_label")
    public String list17_label;
    @SerializedName("list18_label")
    public String list18_label;
    @SerializedName("list19_label")
    public String list19_label;
    @SerializedName("list20_label")
    public String list20_label;

    /**
     * This is an int, so a missing "payed" key reads as 0.
     */
    @SerializedName("payed")
    public int payed;

    /**
     * Uses the same key and element type as tkeyword in TKeywordListObj, so both parse the same
     * JSON shape.
     */
    @SerializedName("tkeyword")
    public List<TKeywordObj> tkeyword;

}
