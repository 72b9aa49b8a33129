/*
 * Holds six speech-evaluation scores that Gson reads from camel-case JSON keys such as
 * "rhythmScore" into fields with lower-case names. The constructor sets all six, and the getters
 * and setters read or replace them one by one. No score is derived from another here, so
 * totalscore is whatever the JSON or the caller supplies.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

public class SuddenEnQuizResultObj {

    /**
     * JSON uses "rhythmScore" while the field is rhythmscore; the annotation carries the mapping,
     * so renaming the field alone does not change the JSON.
     */
    @SerializedName("rhythmScore")
    public Integer rhythmscore;

    @SerializedName("segmentalScore")
    public Integer segmentalscore;

    /**
     * Not computed from the other scores; it is stored as received.
     */
    @SerializedName("totalScore")
    public Integer totalscore;

    /**
     * Boxed Integer like every score here, so a missing key leaves null and unboxing it throws.
     */
    @SerializedName("pronScore")
    public Integer pronscore;

    @SerializedName("speedScore")
    public Integer speedscore;

    @SerializedName("intonationScore")
    public Integer intonationscore;

    /**
     * Parameter order is rhythm, segmental, total, pron, speed, intonation; all are Integer, so
     * swapping two compiles silently and misassigns scores.
     */
    public SuddenEnQuizResultObj(Integer rhythmscore, Integer segmentalscore, Integer totalscore, Integer pronscore, Integer speedscore, Integer intonationscore) {
        this.rhythmscore = rhythmscore;
        this.segmentalscore = segmentalscore;
        this.totalscore = totalscore;
        this.pronscore = pronscore;
        this.speedscore = speedscore;
        this.intonationscore = intonationscore;
    }

    public Integer getRhythmscore() {
        return rhythmscore;
    }

    public void setRhythmscore(Integer rhythmscore) {
        this.rhythmscore = rhythmscore;
    }

    public Integer getSegmentalscore() {
        return segmentalscore;
    }

    public void setSegmentalscore(Integer segmentalscore) {
        this.segmentalscore = segmentalscore;
    }

    /**
     * Returns the stored total without recalculating it from the parts.
     */
    public Integer getTotalscore() {
        return totalscore;
    }

    public void setTotalscore(Integer totalscore) {
        this.totalscore = totalscore;
    }

    public Integer getPronscore() {
        return pronscore;
    }

    public void setPronscore(Integer pronscore) {
        this.pronscore = pronscore;
    }

    public Integer getSpeedscore() {
        return speedscore;
    }

    public void setSpeedscore(Integer speedscore) {
        this.speedscore = speedscore;
    }

    public Integer getIntonationscore() {
        return intonationscore;
    }

    public void setIntonationscore(Integer intonationscore) {
        this.intonationscore = intonationscore;
    }
}
