/*
 * Gson target for param, pcnt and msg; because pcnt is an Integer, a missing key leaves it null
 * rather than 0.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

/**
 *       서버에서 리턴되는 공통 형식입니다.
 */
public class ComReturnObj {
    @SerializedName("param")
    public String param;
    @SerializedName("pcnt")
    public Integer pcnt;
    @SerializedName("msg")
    public String msg;



}
