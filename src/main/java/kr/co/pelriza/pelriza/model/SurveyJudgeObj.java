/*
 * Bundles survey totals, two String-to-Integer tables and three strings into one object set
 * through its constructor. Gson reads or writes it under the short keys below.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

import java.util.Hashtable;

public class SurveyJudgeObj {

    @SerializedName("totcnt")
    public int totcnt;

    @SerializedName("totfull")
    public int totfull;

    @SerializedName("totpk")
    public int totpk;

    @SerializedName("pt")
    public Hashtable<String, Integer> pt;

    @SerializedName("mi")
    public Hashtable<String, Integer> mi;

    @SerializedName("misuper")
    public String misuper;

    @SerializedName("qidxs")
    public String qidxs;

    @SerializedName("qans")
    public String qans;


    /**
     * Arguments are positional, and the second one, totpeak, goes into totpk while the third goes
     * into totfull. Swapping those two ints at a call site still compiles but mixes up the values.
     */
    public SurveyJudgeObj(int totcnt, int totpeak, int totfull, Hashtable<String, Integer> pt, Hashtable<String, Integer> mi, String misuper, String qidxs, String qans) {
        this.totcnt = totcnt;
        this.totfull = totfull;
        this.totpk = totpeak;
        this.pt = pt;
        this.mi = mi;
        this.misuper = misuper;
        this.qidxs = qidxs;
        this.qans = qans;
    }
}
