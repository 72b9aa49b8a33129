/*
 * Holds one survey question as mapped by Gson, with a getter and setter per field and no logic of
 * its own. Several JSON keys are shorter than the Java names, so the annotations, not the field
 * names, fix the JSON format.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

public class SurveyQuestionObj {

    @SerializedName("idx")
    public Integer idx;

    /**
     * Read from "sb" in JSON; likewise subname is "sn", question is "qa" and cate is "ca".
     * Renaming these fields does not change the JSON they map to.
     */
    @SerializedName("sb")
    public String subca;

    @SerializedName("sn")
    public String subname;

    @SerializedName("qa")
    public String question;

    @SerializedName("ans")
    public String ans;

    @SerializedName("step")
    public int step;

    @SerializedName("ca")
    public String cate;

    @SerializedName("lev")
    public int lev;

    /**
     * ord is an Integer and stays null when the key is missing, whereas the int fields step and
     * lev fall back to 0. Unboxing a null returned by getOrd throws NullPointerException.
     */
    @SerializedName("ord")
    public Integer ord;

    @SerializedName("type")
    public String type;


    public Integer getIdx() {
        return idx;
    }

    public void setIdx(Integer idx) {
        this.idx = idx;
    }

    public String getSubca() {
        return subca;
    }

    public void setSubca(String subca) {
        this.subca = subca;
    }

    public String getSubname() {
        return subname;
    }

    public void setSubname(String subname) {
        this.subname = subname;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAns() {
        return ans;
    }

    public void setAns(String ans) {
        this.ans = ans;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public int getLev() {
        return lev;
    }

    public void setLev(int lev) {
        this.lev = lev;
    }

    public Integer getOrd() {
        return ord;
    }

    public void setOrd(Integer ord) {
        this.ord = ord;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }



}
