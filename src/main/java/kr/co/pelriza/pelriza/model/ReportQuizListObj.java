/*
 * Wraps a quiz question list from JSON with a paid flag that defaults to 0 when absent.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReportQuizListObj {

    @SerializedName("list")
    public List<SuddenNewQuizQuestionObj> list;

    @SerializedName("payed")
    public int payed;
}
