/*
 * One list item that holds either a video preview or a question preview, with "type" as the
 * discriminator. Video fields come from the keys "id", "cate", "viewdate", "url" and "vtitle".
 * Question fields come from "idx", "org_code", "qoption", "category", "difficulty" and "question".
 * One constructor sets only the type. The other sets only the eleven payload fields. The fields
 * are public, and the getters and setters read and write them directly.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuizParentObj {

    @Expose
    @SerializedName("type")
    public int type;

    /************* For Video Preview Item *****************/
    @SerializedName("id")
    public Integer idx;

    /**
     * Part of the video-preview group, alongside idx, which is filled from the JSON key "id".
     */
    @SerializedName("cate")
    public String cate;

    @SerializedName("viewdate")
    public String viewDate;

    /**
     * The JSON key "url" is stored here as videoId, so the value is whatever the server sends
     * under "url", not necessarily a bare identifier.
     */
    @SerializedName("url")
    public String videoId;

    @SerializedName("vtitle")
    public String vtitle;

    /************* For Question Preview Item *****************/
    @SerializedName("idx")
    public Integer qIdx;


    /**
     * The question-preview group begins just above with qIdx, filled from the JSON key "idx",
     * which is distinct from the video group's "id".
     */
    @SerializedName("org_code")
    public String qcode;

    @SerializedName("qoption")
    public String qoption;

    @SerializedName("category")
    public String category;

    @SerializedName("difficulty")
    public Integer difficulty;

    @SerializedName("question")
    public String question;


    /**
     * Leaves every payload field null, so items built this way carry only their type.
     */
    public QuizParentObj(int type) {
        this.type = type;
    }
    /**
     * Does not set type, which therefore stays at the int default 0; callers needing another type
     * must set the public field afterwards.
     */
    public QuizParentObj(Integer idx, String cate, String viewDate, String videoId, String vtitle, Integer qIdx, String qcode, String qoption, String category, Integer difficulty, String question) {
        this.idx = idx;
        this.cate = cate;
        this.viewDate = viewDate;
        this.videoId = videoId;
        this.vtitle = vtitle;
        this.qIdx = qIdx;
        this.qcode = qcode;
        this.qoption = qoption;
        this.category = category;
        this.difficulty = difficulty;
        this.question = question;
    }

    /**
     * Returns the value from the JSON key "id", not "idx"; the "idx" value is returned by getqIdx.
     */
    public Integer getIdx() {
        return idx;
    }

    public void setIdx(Integer idx) {
        this.idx = idx;
    }

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public String getViewDate() {
        return viewDate;
    }

    public void setViewDate(String viewDate) {
        this.viewDate = viewDate;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVtitle() {
        return vtitle;
    }

    public void setVtitle(String vtitle) {
        this.vtitle = vtitle;
    }


    /**
     * Returns the question index from the JSON key "idx", which is separate from getIdx.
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

    public String getQoption() {
        return qoption;
    }

    public void setQoption(String qoption) {
        this.qoption = qoption;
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
