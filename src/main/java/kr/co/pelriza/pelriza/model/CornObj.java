/*
 * Gson mapping for one entry with idx, type, date, kindcode, kind and corncnt.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

public class CornObj {
    @SerializedName("idx")
    public int idx;
    @SerializedName("type")
    public int type;
    @SerializedName("date")
    public String date;
    @SerializedName("kindcode")
    public int kindcode;
    @SerializedName("kind")
    public String kind;
    @SerializedName("corncnt")
    public int corncnt;

    /**
     * Sets only type and leaves the other fields at 0 or null; entries built by Gson take type
     * from the JSON key instead.
     */
    public CornObj(int type) {
        this.type = type;
    }
}
