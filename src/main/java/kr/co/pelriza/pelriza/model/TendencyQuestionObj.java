package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one tendency question. Short JSON keys as in SurveyQuestionObj; cate is one of
 * "ad", "ac", "ph", "re", "em" and ans is the chosen score ("1".."5") set by the screen.
 */
public class TendencyQuestionObj {

    @SerializedName("idx")
    public Integer idx;

    @SerializedName("sn")
    public String subname;

    @SerializedName("qa")
    public String question;

    @SerializedName("ans")
    public String ans;

    @SerializedName("ca")
    public String cate;

    public String getSubname() {
        return subname;
    }

    public String getAns() {
        return ans;
    }

    public void setAns(String ans) {
        this.ans = ans;
    }

    public String getCate() {
        return cate;
    }
}
