/*
 * Holds one survey answer with short JSON keys "ca" and "sb" mapped to cate and subca, plus an
 * index, level and answer string.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

public class SurveyAnsObj {
    @SerializedName("idx")
    public Integer idx;

    /**
     * The abbreviated keys "ca" and "sb" are what the JSON must use.
     */
    @SerializedName("ca")
    public String cate;

    @SerializedName("sb")
    public String subca;

    /**
     * Primitive int, so an absent "lev" reads as 0.
     */
    @SerializedName("lev")
    public int lev;

    @SerializedName("ans")
    public String ans;

    public SurveyAnsObj(Integer idx, String cate, String subca, int lev, String ans) {
        this.idx = idx;
        this.cate = cate;
        this.subca = subca;
        this.lev = lev;
        this.ans = ans;
    }
}
