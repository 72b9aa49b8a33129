/*
 * Holds the question counts for one category as Gson maps them from JSON, with a getter and setter
 * for each field and no logic of its own. The @SerializedName keys, not the field names, decide
 * which JSON names fill which fields. SurveyWrap carries a list of these in its snum field.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

public class SurveyCateCount{

    @SerializedName("idx")
    public Integer idx;

    @SerializedName("subcate")
    public String subcate;

    @SerializedName("cate")
    public String cate;

    @SerializedName("qcnt")
    public int qcnt;

    /**
     * The JSON key is "curcqcnt" but the field and accessors say curcateqcnt. Renaming one side
     * without the other leaves the value at 0 and raises no error.
     */
    @SerializedName("curcqcnt")
    public int curcateqcnt;

    public Integer getIdx() {
        return idx;
    }

    public void setIdx(Integer idx) {
        this.idx = idx;
    }

    public String getSubcate() {
        return subcate;
    }

    public void setSubcate(String subcate) {
        this.subcate = subcate;
    }

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public int getQcnt() {
        return qcnt;
    }

    public void setQcnt(int qcnt) {
        this.qcnt = qcnt;
    }

    public int getCurcateqcnt() {
        return curcateqcnt;
    }

    public void setCurcateqcnt(int curcateqcnt) {
        this.curcateqcnt = curcateqcnt;
    }

}
