/*
 * Compact Gson mapping of a child that uses short JSON keys: cname for childname and bd for
 * birthdate, alongside cidx and upst.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

public class ComChildObj {

    @SerializedName("cidx")
    public Integer cidx;
    @SerializedName("cname")
    public String childname;
    @SerializedName("bd")
    public String birthdate;
    @SerializedName("upst")
    public int upst;


    /**
     * No no-argument constructor exists, so Gson allocates instances without running this one and
     * fills only the keys present.
     */
    public ComChildObj( Integer cidx, String childname, String birthdate, int upst) {
        this.cidx = cidx;
        this.childname = childname;
        this.birthdate = birthdate;
        this.upst = upst;
    }


}
