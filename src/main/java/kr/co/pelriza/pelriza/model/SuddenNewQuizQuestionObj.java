/*
 * Represents one quiz question with a display number, index, category, difficulty, URL, question
 * text, answer and correctness value, filled by Gson from JSON. The public fields are mirrored by
 * getters and setters. Several of these accessors use lower-case names such as getnum, getsidx and
 * getanswer that must be called exactly as written. ReportQuizListObj holds a list of these.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

public class SuddenNewQuizQuestionObj {

    /**
     * Kept as a String, so ordering by num is lexical unless the caller parses it: "10" sorts
     * before "9".
     */
    @SerializedName("num")
    public String num;

    /**
     * The JSON key "idx" is stored in sidx.
     */
    @SerializedName("idx")
    public Integer sidx;

    @SerializedName("category")
    public String category;

    @SerializedName("difficulty")
    public Integer difficulty;

    @SerializedName("url")
    public String url;

    @SerializedName("question")
    public String question;

    /**
     * Both answer and correct are boxed, so either may be null when its key is absent.
     */
    @SerializedName("answer")
    public Integer answer;

    @SerializedName("correct")
    public Integer correct;



    /**
     * Parameter order places url before question, unlike the field declarations, where url also
     * comes before question; keep call sites in this exact order.
     */
    public SuddenNewQuizQuestionObj(String num, Integer sidx, String category, Integer difficulty, String url,  String question, Integer answer, Integer correct) {
        this.num = num;
        this.sidx = sidx;
        this.category = category;
        this.difficulty = difficulty;
        this.url = url;
        this.question = question;
        this.answer = answer;
        this.correct = correct;
    }

    /**
     * Lower-case accessor names (getnum, getsidx, getanswer, getcorrect) break the usual bean
     * convention, so tools that infer properties from names may not map them.
     */
    public String getnum() {
        return num;
    }

    public void setnum(String num) {
        this.num = num;
    }

    public Integer getsidx() {
        return sidx;
    }

    public void setsidx(Integer sidx) {
        this.sidx = sidx;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Integer getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Integer difficulty) {
        this.difficulty = difficulty;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns null when no answer was supplied; unboxing it directly throws.
     */
    public Integer getanswer() {
        return answer;
    }

    public void setanswer(Integer answer) {
        this.answer = answer;
    }

    public Integer getcorrect() {
        return correct;
    }

    public void setcorrect(Integer correct) {
        this.correct = correct;
    }

}
