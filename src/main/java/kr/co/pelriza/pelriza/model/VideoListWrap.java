/*
 * Generic wrapper for a payload T read from "list", together with its total row count.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

public class VideoListWrap<T> {

    @SerializedName("list")
    public T list;

    @SerializedName("total_rows")
    public int rowcnt;

}
