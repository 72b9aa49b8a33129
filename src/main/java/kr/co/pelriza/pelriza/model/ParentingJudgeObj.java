/*
 * Gson mapping of totcnt and three Hashtable maps under as, bs and cs, each from Integer keys to
 * strings.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

import java.util.Hashtable;

public class ParentingJudgeObj {
    @SerializedName("totcnt")
    public int totcnt;

    /**
     * Gson parses the JSON object's string keys into Integer; a non-numeric key makes parsing fail
     * with JsonSyntaxException.
     */
    @SerializedName("as")
    public Hashtable<Integer, String> as;

    @SerializedName("bs")
    public Hashtable<Integer, String> bs;

    @SerializedName("cs")
    public Hashtable<Integer, String> cs;

    /**
     * Keeps the given tables by reference, so later changes by the caller show through.
     */
    public ParentingJudgeObj(int totcnt, Hashtable<Integer, String> as, Hashtable<Integer, String> bs, Hashtable<Integer, String> cs) {
        this.totcnt = totcnt;
        this.as = as;
        this.bs = bs;
        this.cs = cs;
    }


}
