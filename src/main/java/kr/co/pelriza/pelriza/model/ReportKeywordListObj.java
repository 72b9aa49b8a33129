/*
 * Receives a keyword report as ten keyword lists, "list0" to "list9", each paired with its own
 * label string, plus a child name and a paid flag. Gson fills the public fields straight from the
 * JSON keys. There are no constructors or accessors, so callers read the fields directly. List n
 * belongs with label n only by the shared number in their names.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReportKeywordListObj {

    /**
     * Any list whose key is absent stays null rather than empty, so callers must null-check each
     * list before iterating.
     */
    @SerializedName("list0")
    public List<KeywordObj> list0;
    /**
     * Label for list0; the same list/label pairing repeats unchanged through list9.
     */
    @SerializedName("list0_label")
    public String list0_label;

    @SerializedName("list1")
    public List<KeywordObj> list1;
    @SerializedName("list1_label")
    public String list1_label;

    @SerializedName("list2")
    public List<KeywordObj> list2;
    @SerializedName("list2_label")
    public String list2_label;

    @SerializedName("list3")
    public List<KeywordObj> list3;
    @SerializedName("list3_label")
    public String list3_label;

    @SerializedName("list4")
    public List<KeywordObj> list4;
    @SerializedName("list4_label")
    public String list4_label;

    @SerializedName("list5")
    public List<KeywordObj> list5;
    @SerializedName("list5_label")
    public String list5_label;

    @SerializedName("list6")
    public List<KeywordObj> list6;
    @SerializedName("list6_label")
    public String list6_label;

    @SerializedName("list7")
    public List<KeywordObj> list7;
    @SerializedName("list7_label")
    public String list7_label;

    @SerializedName("list8")
    public List<KeywordObj> list8;
    @SerializedName("list8_label")
    public String list8_label;

    @SerializedName("list9")
    public List<KeywordObj> list9;
    @SerializedName("list9_label")
    public String list9_label;

    /**
     * Not tied to any single list; it applies to the report as a whole.
     */
    @SerializedName("childname")
    public String childname;

    /**
     * Primitive int, so a missing "payed" key reads as 0 instead of null.
     */
    @SerializedName("payed")
    public int payed;
}
