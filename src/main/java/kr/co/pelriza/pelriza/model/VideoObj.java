/*
 * Models one video for Gson and Java serialization, with every field marked @Expose and many
 * public fields also reachable through getters and setters. Three constructors fill different
 * subsets. The no-argument one sets strings to "" and most numbers to 0, the long one copies the
 * given values, and the type-only one leaves everything else at Java defaults. getMi picks one of
 * the eight numbered ints m1 to m8 by index, and getThumbupcnt turns a null count into 0.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoObj implements Serializable {

    @Expose
    @SerializedName("num")
    public  String num;

    @Expose
    @SerializedName("idx")
    public int vIdx;

    @Expose
    @SerializedName("stitle")
    public String stitle;

    @Expose
    @SerializedName("cate")
    public String cate;

    @Expose
    @SerializedName("category")
    public String category;

    @Expose
    @SerializedName("title")
    public String vtitle;

    /**
     * The JSON key "url" fills videoId and "title" above fills vtitle, so these field names differ
     * from their JSON names.
     */
    @Expose
    @SerializedName("url")
    public String videoId;

    @Expose
    @SerializedName("m1")
    public int m1;

    @Expose
    @SerializedName("m2")
    public int m2;

    @Expose
    @SerializedName("m3")
    public int m3;

    @Expose
    @SerializedName("m4")
    public int m4;

    @Expose
    @SerializedName("m5")
    public int m5;

    @Expose
    @SerializedName("m6")
    public int m6;

    @Expose
    @SerializedName("m7")
    public int m7;

    @Expose
    @SerializedName("m8")
    public int m8;


    /**
     * Maps an index to one of the fields m1 to m8; for example, getMi(3) returns m3. Any index
     * outside 1 to 8 matches no case and returns the starting value 0, which callers cannot tell
     * apart from a real 0.
     */
    public int getMi(int i){
        int v = 0;
        switch (i){
            case 1 :
                v = m1;
                break;
            case 2 :
                v = m2;
                break;
            case 3 :
                v = m3;
                break;
            case 4 :
                v = m4;
                break;
            case 5 :
                v = m5;
                break;
            case 6 :
                v = m6;
                break;
            case 7 :
                v = m7;
                break;
            case 8 :
                v = m8;
                break;
        }
        return v;
    }

    @Expose
    @SerializedName("mistring")
    public String mistring;

    /**
     * difficulty and thumbupcnt are Integer and can be null after parsing a missing or null key,
     * unlike the int counts beside them, which default to 0.
     */
    @Expose
    @SerializedName("difficulty")
    public Integer difficulty;

    @Expose
    @SerializedName("view_cnt")
    public int viewcnt;

    @Expose
    @SerializedName("thumbup_cnt")
    public Integer thumbupcnt;

    @Expose
    @SerializedName("favorites")
    public int favorites;

    @Expose
    @SerializedName("viewst")
    public int viewst;

    @Expose
    @SerializedName("vs")
    public int vs;

    @Expose
    @SerializedName("type")
    public int type;

    @Expose
    @SerializedName("mixno")
    public int mixno;

    @Expose
    @SerializedName("viewdate")
    public String viewdate;

    @Expose
    @SerializedName("top100")
    public int top100;

    /**
     * Gson calls this no-argument constructor, so keys absent from the JSON keep these blanks
     * instead of null. m1 to m8, viewst, vs, type and mixno are not set here and stay 0.
     */
    public VideoObj() {
        super();
        num = "0";
        vIdx = 0;
        stitle = "";
        cate = "";
        category = "";
        vtitle = "";
        videoId = "";
        mistring = "";
        difficulty = 0;
        viewcnt = 0;
        thumbupcnt = 0;
        favorites = 0;
        viewdate = "";
        top100 = 0;
    }

    /**
     * Copies each argument as given, nulls included. m1 to m8, viewst, vs, type and mixno are not
     * parameters and remain 0.
     */
    public VideoObj(String num, int vIdx, String stitle, String cate, String category, String vtitle,
                    String videoId, Integer difficulty, int viewcnt, Integer thumbupcnt, String mistring,
                    int favorites, String viewdate, int top100) {
        this.num = num;
        this.vIdx = vIdx;
        this.stitle = stitle;
        this.cate = cate;
        this.category = category;
        this.vtitle = vtitle;
        this.videoId = videoId;
        this.mistring = mistring;
        this.difficulty = difficulty;
        this.viewcnt = viewcnt;
        this.thumbupcnt = thumbupcnt;
        this.favorites = favorites;
        this.viewdate = viewdate;
        this.top100 = top100;
    }

    /**
     * Sets only type. Every reference field, such as num, stitle or videoId, stays null, so
     * getters like getVtitle return null rather than "".
     */
    public VideoObj(int type) {
        this.type = type;
    }

    public int getvIdx() {
        return vIdx;
    }

    public void setvIdx(int vIdx) {
        this.vIdx = vIdx;
    }

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getStitle(){
        return stitle;
    }

    public void setStitle(String stitle) {
        this.stitle = stitle;
    }

    public String getVtitle() {
        return vtitle;
    }

    public void setVtitle(String vtitle) {
        this.vtitle = vtitle;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * num and viewdate have no setters; they change only through a constructor, Gson or the public
     * field.
     */
    public String getNum() {
        return num;
    }

    public String getMistring() {
        return mistring;
    }

    public void setMistring(String mistring) {
        this.mistring = mistring;
    }

    public Integer getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Integer difficulty) {
        this.difficulty = difficulty;
    }

    public int getViewcnt() {
        return viewcnt;
    }

    public void setViewcnt(int viewcnt) {
        this.viewcnt = viewcnt;
    }

    /**
     * Returns 0 for a null count, so unboxing the result cannot throw. getDifficulty has no such
     * guard and passes null through.
     */
    public Integer getThumbupcnt() {
        if(thumbupcnt == null){
            return 0;
        }else
            return thumbupcnt;
    }

    public void setThumbupcnt(Integer thumbupcnt) {
        this.thumbupcnt = thumbupcnt;
    }

    public int getFavorites() {
        return favorites;
    }

    public void setFavorites(int favorites) {
        this.favorites = favorites;
    }

    public int getViewst() {
        return viewst;
    }

    public void setViewst(int viewst) {
        this.viewst = viewst;
    }

    public String getViewdate() {
        return viewdate;
    }

    public int getTop100() {
        return top100;
    }

    public void setTop100(int top100) {
        this.top100 = top100;
    }

    /**
     * Leaves out num, m1 to m8, vs, type, mixno and viewdate. String fields are wrapped in single
     * quotes, and a null prints as "null".
     */
    @Override
    public String toString() {
        return "VideoObj{" +
                "vIdx=" + vIdx +
                ", stitle='" + stitle + '\'' +
                ", cate='" + cate + '\'' +
                ", category='" + category + '\'' +
                ", vtitle='" + vtitle + '\'' +
                ", videoId='" + videoId + '\'' +
                ", mistring='" + mistring + '\'' +
                ", difficulty=" + difficulty +
                ", viewcnt=" + viewcnt +
                ", thumbupcnt=" + thumbupcnt +
                ", favorites=" + favorites +
                ", viewst=" + viewst +
                ", top100=" + top100 +
                '}';
    }
}
