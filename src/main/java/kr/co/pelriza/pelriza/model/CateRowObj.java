/*
 * Gson-mapped row holding a gbn label, a yearmm string and a float array avgs. Its fields are
 * public and are also reachable through plain getters and setters.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

public class CateRowObj {



    @SerializedName("gbn")
    public String gbn;

    @SerializedName("yearmm")
    public String yearmm;

    @SerializedName("avgs")
    public float[] avgs;

    /**
     * Stores the array reference as given, so later changes to the caller's array show through
     * getAvgs.
     */
    public CateRowObj(String gbn, String yearmm, float[] avgs) {
        this.gbn = gbn;
        this.yearmm = yearmm;
        this.avgs = avgs;
    }

    public String getGbn() {
        return gbn;
    }

    public void setGbn(String gbn) {
        this.gbn = gbn;
    }

    public String getYearmm() {
        return yearmm;
    }

    public void setYearmm(String yearmm) {
        this.yearmm = yearmm;
    }

    public float[] getAvgs() {
        return avgs;
    }

    public void setAvgs(float[] avgs) {
        this.avgs = avgs;
    }
}
