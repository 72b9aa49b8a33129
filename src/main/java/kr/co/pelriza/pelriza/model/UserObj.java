/*
 * Models one member record for Gson, with every field private and reached only through the
 * constructor and the getter and setter pairs. The JSON keys match the field names, but some
 * accessor names do not: mem_icon uses getMemicon and setMemicon, and reg_date uses getDate and
 * setDate. Each accessor reads or writes one field directly and changes no value.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

public class UserObj {

    @SerializedName("mid")
    private Integer mid;

    @SerializedName("memail")
    private String memail;

    @SerializedName("mname")
    private String mname;

    @SerializedName("mnickname")
    private String mnickname;

    @SerializedName("mem_icon")
    private String mem_icon;

    @SerializedName("mphoto")
    private String mphoto;

    @SerializedName("mphonecode")
    private String mphonecode;

    @SerializedName("mphone")
    private String mphone;

    @SerializedName("msns")
    private String msns;

    @SerializedName("mtoken")
    private String mtoken;

    @SerializedName("reg_date")
    private String reg_date;

    /**
     * This is an int, so a missing "payed_st" key leaves 0, whereas the Integer mid would stay
     * null.
     */
    @SerializedName("payed_st")
    private int payed_st;

    /**
     * The class has no no-argument constructor, so Gson creates instances without running this
     * one, and nothing set here applies to parsed objects. Most parameters are Strings in a fixed
     * order, so callers must keep that order exactly.
     */
    public UserObj(Integer mid, String memail, String mname, String mnickname, String mem_icon, String mphoto, String mphonecode, String mphone, String msns, String mtoken, String reg_date, int payed_st) {
        this.mid = mid;
        this.memail = memail;
        this.mname = mname;
        this.mnickname = mnickname;
        this.mem_icon = mem_icon;
        this.mphoto = mphoto;
        this.mphonecode = mphonecode;
        this.mphone = mphone;
        this.msns = msns;
        this.mtoken = mtoken;
        this.reg_date = reg_date;
        this.payed_st = payed_st;
    }

    public Integer getMid() {
        return mid;
    }

    public void setMid(Integer mid) {
        this.mid = mid;
    }

    public String getMemail() {
        return memail;
    }

    public void setMemail(String memail) {
        this.memail = memail;
    }

    public String getMname() {
        return mname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public String getMnickname() {
        return mnickname;
    }

    public void setMnickname(String mnickname) {
        this.mnickname = mnickname;
    }

    /**
     * Accessor for mem_icon; only the method name drops the underscore.
     */
    public String getMemicon() {
        return mem_icon;
    }

    public void setMemicon(String mem_icon) {
        this.mem_icon = mem_icon;
    }

    public String getMphoto() {
        return mphoto;
    }

    public void setMphoto(String mphoto) {
        this.mphoto = mphoto;
    }

    public String getMphonecode() {
        return mphonecode;
    }

    public void setMphonecode(String mphonecode) {
        this.mphonecode = mphonecode;
    }

    public String getMphone() {
        return mphone;
    }

    public void setMphone(String mphone) {
        this.mphone = mphone;
    }

    public String getMsns() {
        return msns;
    }

    public void setMsns(String msns) {
        this.msns = msns;
    }

    public String getMtoken() {
        return mtoken;
    }

    public void setMtoken(String mtoken) {
        this.mtoken = mtoken;
    }

    /**
     * Accessor pair for reg_date. The value stays the raw string from JSON and is never parsed as
     * a date.
     */
    public String getDate() {
        return reg_date;
    }

    public void setDate(String reg_date) {
        this.reg_date = reg_date;
    }

    public int getPayed_st() {
        return payed_st;
    }

    public void setPayed_st(int payed_st) {
        this.payed_st = payed_st;
    }

}
