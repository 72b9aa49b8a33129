/*
 * Models one quiz question with its index, code, category, difficulty and text, mapped from JSON
 * by Gson. The fields are public and also reachable through getters and setters that read and
 * write the same fields, so either path gives the same values.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

public class QuizPQuestionObj {
    /**
     * The JSON key "idx" lands in qIdx, so searches for "idx" in this class find only the
     * annotation.
     */
    @SerializedName("idx")
    public Integer qIdx;

    /**
     * Filled from the JSON key "org_code" despite the field being named qcode.
     */
    @SerializedName("org_code")
    public String qcode;

    @SerializedName("category")
    public String category;

    /**
     * Boxed, so an absent "difficulty" key leaves null rather than 0.
     */
    @SerializedName("difficulty")
    public Integer difficulty;

    @SerializedName("question")
    public String question;

    public QuizPQuestionObj(Integer qIdx, String qcode, String category, Integer difficulty, String question) {
        this.qIdx = qIdx;
        this.qcode = qcode;
        this.category = category;
        this.difficulty = difficulty;
        this.question = question;
    }

    /**
     * Lower-case q after "get" follows the field name; the getter and setter names must match
     * elsewhere exactly as written.
     */
    public Integer getqIdx() {
        return qIdx;
    }

    public void setqIdx(Integer qIdx)  {
        this.qIdx = qIdx;
    }

    public String getQcode() {
        return qcode;
    }

    public void setQcode(String qcode)  {
        this.qcode = qcode;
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
}
