/*
 * Gson mapping of an idx and an icon_url string, with accessors. The icon string is exposed as
 * getMemicon and setMemicon rather than under its field name.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MemIconObj {
    @Expose
    @SerializedName("idx")
    public Integer idx;
    @Expose
    @SerializedName("icon_url")
    public String icon_url;


    public MemIconObj() {
    }

    public MemIconObj(Integer idx, String icon_url) {
        this.idx = idx;
        this.icon_url = icon_url;
    }

    public Integer getIdx() {
        return idx;
    }

    public void setIdx(Integer idx) {
        this.idx = idx;
    }

    /**
     * Returns icon_url; Gson serializes by field, so this accessor name does not affect the JSON
     * key.
     */
    public String getMemicon() {
        return icon_url;
    }

    public void setMemicon(String icon_url) {
        this.icon_url = icon_url;
    }


}
