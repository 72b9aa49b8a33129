/*
 * Carries a total count plus five Integer-to-Integer tables, set once through the constructor and
 * exposed as public fields under their short JSON keys.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

import java.util.Hashtable;

public class TendencyJudgeObj {

    @SerializedName("totcnt")
    public int totcnt;

    /**
     * Gson parses the JSON object keys of these tables into Integer. A Hashtable throws
     * NullPointerException for any null key or value put into it.
     */
    @SerializedName("ad")
    public Hashtable<Integer, Integer> ad;

    @SerializedName("ac")
    public Hashtable<Integer, Integer> ac;

    @SerializedName("ph")
    public Hashtable<Integer, Integer> ph;

    @SerializedName("re")
    public Hashtable<Integer, Integer> re;

    @SerializedName("em")
    public Hashtable<Integer, Integer> em;


    public TendencyJudgeObj(int totcnt, Hashtable<Integer, Integer> ad, Hashtable<Integer, Integer> ac, Hashtable<Integer, Integer> ph, Hashtable<Integer, Integer> re, Hashtable<Integer, Integer> em) {
        this.totcnt = totcnt;
        this.ad = ad;
        this.ac = ac;
        this.ph = ph;
        this.re = re;
        this.em = em;
    }
}
