/*
 * Holds per-child watch-rest data. Every field is marked @Expose, so a Gson instance filtering on
 * @Expose still maps them all.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RestChildObj {
    @Expose
    @SerializedName("cidx")
    public int cidx;

    /**
     * A long numeric time alongside its string form below; the two are not kept in sync by this
     * class.
     */
    @Expose
    @SerializedName("lastWatchTime")
    public long lastWatchTime;

    @Expose
    @SerializedName("roundRuntime")
    public int roundRuntime;

    @Expose
    @SerializedName("lastWatchTimeStr")
    public String lastWatchTimeStr;

    @Expose
    @SerializedName("restRound")
    public int restRound;
}
