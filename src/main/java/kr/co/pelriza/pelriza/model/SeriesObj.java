/*
 * Describes one series with an index, image string, title and video count, all as public fields
 * filled by Gson.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

public class SeriesObj {

    @SerializedName("sidx")
    public int sidx;

    @SerializedName("simg")
    public String simg;

    @SerializedName("stitle")
    public String stitle;

    /**
     * The count arrives as a String under "videocount" and is stored as vc; convert it before
     * doing arithmetic.
     */
    @SerializedName("videocount")
    public String vc;
}
