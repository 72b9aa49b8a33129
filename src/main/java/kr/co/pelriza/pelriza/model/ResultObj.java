/*
 * Carries a response message, a boolean flag and the child object sent under the JSON key "child".
 * The constructor sets all three, and the accessors read or replace them.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

public class ResultObj {
    @SerializedName("msg")
    String msg;

    @SerializedName("bfile")
    boolean bfile;

    /**
     * The JSON key is "child", but the field and its accessors use the name curchild.
     */
    @SerializedName("child")
    ChildObj curchild;

    public ResultObj(String msg, boolean bfile, ChildObj curchild) {
        this.msg = msg;
        this.bfile = bfile;
        this.curchild = curchild;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Boolean getter follows the is-prefix form; a missing "bfile" key reads as false.
     */
    public boolean isBfile() {
        return bfile;
    }

    public void setBfile(boolean bfile) {
        this.bfile = bfile;
    }

    public ChildObj getCurchild() {
        return curchild;
    }

    public void setCurchild(ChildObj curchild) {
        this.curchild = curchild;
    }
}
