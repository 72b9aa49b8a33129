/*
 * Gson-mapped state of one child, with server counters kept alongside the identity fields. The
 * counters change in place. setUnread_qp and setUpdate can pass the object to CurData.setCurchild,
 * which makes it the current child and saves it to preferences. setUnreadAdd and addLViewCnt
 * change memory only. CurData zeroes tviewcnt and moves viewdate to today whenever it loads or
 * saves a child whose viewdate is another day.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChildObj {

    @Expose
    @SerializedName("cidx")
    public Integer cidx;
    @Expose
    @SerializedName("p_id")
    public Integer p_id;
    @Expose
    @SerializedName("childname")
    public String childname;
    /**
     * The JSON key p_userid is read into p_email.
     */
    @Expose
    @SerializedName("p_userid")
    public String p_email;
    @Expose
    @SerializedName("ord")
    public String ord;
    @Expose
    @SerializedName("sex")
    public String sex;
    /**
     * The JSON key for this field is birthy.
     */
    @Expose
    @SerializedName("birthy")
    public String birthyy;
    @Expose
    @SerializedName("birthdate")
    public String birthdate;
    @Expose
    @SerializedName("photo")
    public String photo;
    @Expose
    @SerializedName("rdate")
    public String rdate;
    @Expose
    @SerializedName("unread_qp")
    public int unread_qp;
    @Expose
    @SerializedName("tot_vcnt")
    public int tot_vcnt;
    @Expose
    @SerializedName("upst")
    public int upst;
    @Expose
    @SerializedName("maxno")
    public int maxno;
    /**
     * Read from viewdaycnt. CurData resets it to 0 when viewdate is not today, so it counts the
     * views of a single day.
     */
    @Expose
    @SerializedName("viewdaycnt")
    public int tviewcnt;
    /**
     * A yyyy-MM-dd string that CurData compares with today's date; when it is null, no daily reset
     * happens.
     */
    @Expose
    @SerializedName("viewdate")
    public String viewdate;
    @Expose
    @SerializedName("curst")
    public boolean curst;



    /**
     * Neither constructor sets vcate, vmenu or color, so only Gson or direct assignment fills
     * them.
     */
    @Expose
    @SerializedName("vcate")
    public String vcate;
    @Expose
    @SerializedName("vmenu")
    public int vmenu;
    @Expose
    @SerializedName("color")
    public int color;

    /**
     * Leaves numbers at 0, objects at null and curst false.
     */
    public ChildObj() {
    }

    public ChildObj(Integer cidx, Integer p_id, String childname, String p_email, String ord, String sex, String birthyy, String birthdate, String photo, String rdate, int unread_qp, int tot_vcnt, int upst, int maxno, int tviewcnt,String viewdate,boolean curst) {
        this.cidx = cidx;
        this.p_id = p_id;
        this.childname = childname;
        this.p_email = p_email;
        this.ord = ord;
        this.sex = sex;
        this.birthyy = birthyy;
        this.birthdate = birthdate;
        this.photo = photo;
        this.rdate = rdate;
        this.unread_qp = unread_qp;
        this.tot_vcnt = tot_vcnt;
        this.upst = upst;
        this.maxno = maxno;
        this.tviewcnt = tviewcnt;
        this.viewdate = viewdate;
        this.curst = curst;
    }

    public Integer getCidx() {
        return cidx;
    }

    public void setCidx(Integer cidx) {
        this.cidx = cidx;
    }

    public Integer getP_id() {
        return p_id;
    }

    public void setP_id(Integer p_id) {
        this.p_id = p_id;
    }

    public String getChildname() {
        return childname;
    }

    public void setChildname(String childname) {
        this.childname = childname;
    }

    public String getP_email() {
        return p_email;
    }

    public void setP_email(String p_email) {
        this.p_email = p_email;
    }

    public String getOrd() {
        return ord;
    }

    public void setOrd(String ord) {
        this.ord = ord;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthyy() {
        return birthyy;
    }

    public void setBirthyy(String birthyy) {
        this.birthyy = birthyy;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getUnread_qp() {
        return unread_qp;
    }

    /**
     * With sync true, this object replaces CurData's current child and is written to preferences;
     * with false, only the field changes.
     */
    public void setUnread_qp(int unread_qp,boolean sync) {
        this.unread_qp = unread_qp;
        if(sync)
            CurData.setCurchild(this);
    }

    /**
     * Changes memory only; call setUnread_qp or setUpdate with sync true to save the new count.
     */
    public void setUnreadAdd() {
        this.unread_qp += 1;
    }


    public int getTot_vcnt() {
        return tot_vcnt;
    }

    public void setTot_vcnt(int tot_vcnt) {
        this.tot_vcnt = tot_vcnt;
    }

    public int getLViewCnt() {
        return tviewcnt;
    }
    /**
     * Memory only: preferences keep the previous count until the object goes through
     * CurData.setCurchild.
     */
    public  void addLViewCnt() {
        tviewcnt++;
    }

    /**
     * Sets three counters together, so that one save covers all of them when sync is true.
     */
    public void setUpdate(int unread_qp, int upst,int maxno,boolean sync) {
        this.unread_qp = unread_qp;
        this.upst = upst;
        this.maxno = maxno;
        if(sync)
            CurData.setCurchild(this);
    }

}
