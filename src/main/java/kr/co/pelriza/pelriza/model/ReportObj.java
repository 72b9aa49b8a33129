/*
 * Collects one child's report data as Gson maps it from JSON. The fields cover identity and age,
 * score values, level strings, several per-category arrays, quiz counts, paid and upgrade flags,
 * averages, keywords, viewing time and an unread count. The constructor sets only sixteen of the
 * fields. Getters and setters cover those sixteen plus round. Every other field is public and
 * reachable only by direct access or through Gson.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReportObj {
    /**
     * Boxed Integer, like the other constructor-set counters, so absent JSON keys give null and
     * unboxing them can throw.
     */
    @SerializedName("cidx")
    public Integer cidx;

    @SerializedName("cname")
    public String cname;

    /**
     * Not a constructor argument; it stays 0 unless Gson fills it or setRound is called.
     */
    @SerializedName("round")
    public int round;

    @SerializedName("age")
    public Integer age;

    @SerializedName("totvcnt")
    public Integer totvcnt;

    @SerializedName("score")
    public Integer score;

    /**
     * Primitive float, so an absent "scoreratio" key gives 0.0 rather than null.
     */
    @SerializedName("scoreratio")
    public float scoreratio;

    @SerializedName("pklev")
    public String pklev;

    @SerializedName("mistr")
    public String mistr;

    @SerializedName("rdate")
    public String rdate;

    @SerializedName("year")
    public String year;

    /**
     * The array is stored as given, with no length check; any fixed number of slots is a matter
     * for the server and callers, not for this class.
     */
    @SerializedName("arrmi")
    public Integer[] arrmi;

    /**
     * Declared as ArrayList rather than List, so the constructor and setter accept only that
     * concrete type.
     */
    @SerializedName("catedata")
    public ArrayList<CateRowObj> catedata;

    @SerializedName("arrtendency")
    public Integer[] arrtendency;

    @SerializedName("parenting")
    public String parenting;

    /**
     * Pairs with arrcateviewlastcnt; callers that compare the two by index rely on both arrays
     * having matching category order, which nothing here enforces.
     */
    @SerializedName("arrcateviewcnt")
    public Integer[] arrcateviewcnt;

    @SerializedName("arrcateviewlastcnt")
    public Integer[] arrcateviewlastcnt;

    /**
     * The three quiz figures arrive as separate ints; quizanswerpercent is not recomputed from
     * quizanswercnt and quiztotalcnt here, so the three can disagree if the JSON does.
     */
    @SerializedName("quiztotalcnt")
    public int quiztotalcnt;
    @SerializedName("quizanswercnt")
    public int quizanswercnt;
    @SerializedName("quizanswerpercent")
    public int quizanswerpercent;

    /**
     * JSON key "payedst" lands in payed_st; it has no accessor, so read the field directly.
     */
    @SerializedName("payedst")
    public int payed_st;
    @SerializedName("upst")
    public int upst;

    /**
     * Neither avgpk nor the arrays below are set by the constructor or exposed through accessors;
     * they are only populated through Gson or field assignment.
     */
    @SerializedName("avgpk")
    public float avgpk;

    @SerializedName("arrpro")
    public int[] arrpro;
    @SerializedName("avgcate")
    public float[] avgcate;

    @SerializedName("maxno")
    public int maxno;

    @SerializedName("ckeyword")
    public String ckeyword;

    @SerializedName("featbene")
    public String[] featbene;

    @SerializedName("youtubeeduvideo")
    public String youtubeeduvideo;

    /**
     * Viewing time comes split into hour and minute parts, each an int; a total in minutes would
     * be runhour * 60 + runmin, so 2 and 15 give 135.
     */
    @SerializedName("runhour")
    public int runhour;
    @SerializedName("runmin")
    public int runmin;
    /**
     * The "last" pair mirrors runhour/runmin for a separate period and is held apart from it.
     */
    @SerializedName("runhourlast")
    public int runhourlast;
    @SerializedName("runminlast")
    public int runminlast;

    @SerializedName("unread_qp")
    public int unread_qp;

    @SerializedName("curage")
    public int curage;

    /**
     * Assigns exactly the listed sixteen fields in this order. The other fields keep Java
     * defaults: 0 for ints and floats, null for arrays and strings.
     */
    public ReportObj(Integer cidx, String cname, Integer age, Integer totvcnt, Integer score, float scoreratio, String pklev, String mistr, String rdate, String year, Integer[] arrmi, ArrayList<CateRowObj> catedata, Integer[] arrtendency, String parenting, Integer[] arrcateviewcnt, Integer[] arrcateviewlastcnt) {
        this.cidx = cidx;
        this.cname = cname;
        this.age = age;
        this.totvcnt = totvcnt;
        this.score = score;
        this.scoreratio = scoreratio;
        this.pklev = pklev;
        this.mistr = mistr;
        this.rdate = rdate;
        this.year = year;
        this.arrmi = arrmi;
        this.catedata = catedata;
        this.arrtendency = arrtendency;
        this.parenting = parenting;
        this.arrcateviewcnt = arrcateviewcnt;
        this.arrcateviewlastcnt = arrcateviewlastcnt;
    }

    public Integer getCidx() {
        return cidx;
    }

    public void setCidx(Integer cidx) {
        this.cidx = cidx;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public int getRound() { return round; }

    public void setRound(int round) {
        this.round = round;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Integer getTotvcnt() {
        return totvcnt;
    }

    public void setTotvcnt(Integer totvcnt) {
        this.totvcnt = totvcnt;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public float getScoreratio() {
        return scoreratio;
    }

    public void setScoreratio(float scoreratio) {
        this.scoreratio = scoreratio;
    }

    public String getPklev() {
        return pklev;
    }

    public void setPklev(String pklev) {
        this.pklev = pklev;
    }

    public String getMistr() {
        return mistr;
    }

    public void setMistr(String mistr) {
        this.mistr = mistr;
    }

    public String getRdate() {
        return rdate;
    }

    public void setRdate(String rdate) {
        this.rdate = rdate;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements are visible
     * through this object.
     */
    public Integer[] getArrmi() {
        return arrmi;
    }

    public void setArrmi(Integer[] arrmi) {
        this.arrmi = arrmi;
    }

    public ArrayList<CateRowObj> getCatedata() {
        return catedata;
    }

    public void setCatedata(ArrayList<CateRowObj> catedata) {
        this.catedata = catedata;
    }

    public Integer[] getArrtendency() {
        return arrtendency;
    }

    public void setArrtendency(Integer[] arrtendency) {
        this.arrtendency = arrtendency;
    }

    public String getParenting() {
        return parenting;
    }

    public void setParenting(String parenting) {
        this.parenting = parenting;
    }

    /**
     * Accessor names use mixed case (ArrCateViewCnt) although the field is all lower case; use
     * these exact names when calling.
     */
    public Integer[] getArrCateViewCnt() {
        return arrcateviewcnt;
    }

    public void setArrCateViewCnt(Integer[] arrcateviewcnt) {
        this.arrcateviewcnt = arrcateviewcnt;
    }

    public Integer[] getArrCateViewLastCnt() {
        return arrcateviewlastcnt;
    }

    public void setArrCateViewLastCnt(Integer[] arrcateviewlastcnt) {
        this.arrcateviewlastcnt = arrcateviewlastcnt;
    }
}
