/*
 * Gson mapping for zipcode, addr1, addr2 and telno, each kept as a String so that leading zeros
 * survive.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

public class CornInfoObj {
    @SerializedName("zipcode")
    public String zipcode;
    @SerializedName("addr1")
    public String addr1;
    @SerializedName("addr2")
    public String addr2;
    @SerializedName("telno")
    public String telno;

}
