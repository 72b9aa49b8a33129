/*
 * Gson response wrapper that pairs a list of CateRowObj rows under catedata with the common
 * ComReturnObj block under ret.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CateStatObj {
    @SerializedName("catedata")
    public List<CateRowObj> catedata;

    @SerializedName("ret")
    public ComReturnObj ret;
}
