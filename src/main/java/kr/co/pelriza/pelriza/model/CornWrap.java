/*
 * Generic Gson envelope whose payload T sits under list, with total_rows read into rowcnt, a
 * cornsum total and an event object. Gson can fill T only when it is given the full parameterized
 * type.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

public class CornWrap<T> {
    @SerializedName("list")
    public T list;
    @SerializedName("total_rows")
    public int rowcnt;
    @SerializedName("cornsum")
    public int cornsum;
    @SerializedName("event")
    public CornEventObj event;

}
