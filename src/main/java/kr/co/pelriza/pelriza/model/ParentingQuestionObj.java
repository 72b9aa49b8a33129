package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one parenting question. Each answer_0N is "CODE||label" with CODE A, B or C; ans
 * is the chosen code set by the screen.
 */
public class ParentingQuestionObj {

    @SerializedName("idx")
    public Integer idx;

    @SerializedName("qa")
    public String question;

    @SerializedName("answer_01")
    public String answer_01;

    @SerializedName("answer_02")
    public String answer_02;

    @SerializedName("answer_03")
    public String answer_03;

    @SerializedName("ans")
    public String ans;

    public String getAns() {
        return ans;
    }

    public void setAns(String ans) {
        this.ans = ans;
    }
}
