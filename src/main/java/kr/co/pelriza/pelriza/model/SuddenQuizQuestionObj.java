/*
 * Models a quiz question with index, category, difficulty, question, an additional question text
 * and an answer, all mapped from JSON by Gson. The constructor sets all six fields. Its accessors
 * read and write the same public fields, with lower-case names kept for sidx and answer.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

public class SuddenQuizQuestionObj {

    /**
     * Filled from the JSON key "idx" and named sidx.
     */
    @SerializedName("idx")
    public Integer sidx;

    @SerializedName("category")
    public String category;

    @SerializedName("difficulty")
    public Integer difficulty;

    @SerializedName("question")
    public String question;

    /**
     * A second text field held apart from question; the class does not derive either from the
     * other.
     */
    @SerializedName("questiontxt")
    public String questiontxt;

    /**
     * Boxed, so a missing "answer" key leaves null.
     */
    @SerializedName("answer")
    public Integer answer;


    /**
     * Parameters follow field order; question and questiontxt are adjacent Strings and are easy to
     * swap without a compile error.
     */
    public SuddenQuizQuestionObj(Integer sidx, String category, Integer difficulty, String question, String questiontxt, Integer answer) {
        this.sidx = sidx;
        this.category = category;
        this.difficulty = difficulty;
        this.question = question;
        this.questiontxt = questiontxt;
        this.answer = answer;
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

    public String getQuestiontxt() {
        return questiontxt;
    }

    public void setQuestiontxt(String questiontxt) {
        this.questiontxt = questiontxt;
    }

    /**
     * Named getanswer with a lower-case a; calls must match this exact spelling.
     */
    public Integer getanswer() {
        return answer;
    }

    public void setanswer(Integer answer) {
        this.answer = answer;
    }

}
