/*
 * Gson mapping of one notification, plus a separate view type field. Three constructors give
 * different starting states: the empty one fills defaults, the int one sets only the view type,
 * and the long one sets every notification field. The accessors cover only the noti_ fields.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NoticeObj {
    @SerializedName("noti_id")
    public int noti_id;
    @SerializedName("post_id")
    public int post_id;
    @SerializedName("child_id")
    public int child_id;
    @SerializedName("noti_type")
    public int noti_type;
    @SerializedName("noti_delst")
    public int noti_delst;
    @SerializedName("noti_name")
    public String noti_name;
    @SerializedName("noti_title")
    public String noti_title;
    @SerializedName("noti_message")
    public String noti_message;
    @SerializedName("noti_date")
    public String noti_date;
    /**
     * Separate from noti_type. getType and setType act on noti_type, so this view type is reached
     * only as the public field.
     */
    @Expose
    @SerializedName("type")
    public int type; //view type


    /**
     * Defaults are noti_type and noti_delst set to 1, ids 0, strings empty and type 0.
     */
    public NoticeObj() {
        this.noti_id   = 0 ;
        this.child_id  = 0 ;
        this.post_id   = 0 ;
        this.noti_type = 1 ;
        this.noti_delst = 1 ;
        this.noti_name = "" ;
        this.noti_title = "" ;
        this.noti_message = "" ;
        this.noti_date    = "" ;
    }

    /**
     * Sets only the view type; the notification strings stay null here, unlike in the empty
     * constructor.
     */
    public NoticeObj(int type) {
        this.type = type;
    }
    /**
     * The parameters put child_id before post_id, unlike the field declarations, so positional
     * arguments must follow this order.
     */
    public NoticeObj(
            int noti_id,
            int child_id,
            int post_id,
            int noti_type,
            int noti_delst,
            String noti_name,
            String noti_title,
            String noti_message,
            String noti_date) {

        this.noti_id   = noti_id;
        this.child_id  = child_id ;
        this.post_id   = post_id ;
        this.noti_type = noti_type ;
        this.noti_delst = noti_delst ;
        this.noti_name = noti_name ;
        this.noti_title = noti_title ;
        this.noti_message = noti_message ;
        this.noti_date    = noti_date ;
    }

    public int getNotiId() {
        return noti_id;
    }

    public void setNotiId(int noti_id) {
        this.noti_id = noti_id;
    }

    public int getPostId() {
        return post_id;
    }

    public void setPostId(int post_id) {
        this.post_id = post_id;
    }

    public int getChildId() { return child_id; }

    public void setChildId(int child_id) {
        this.child_id = child_id;
    }

    /**
     * Returns noti_type, not the view type field type.
     */
    public int getType() {
        return noti_type;
    }

    public void setType(int noti_type) {
        this.noti_type = noti_type;
    }

    public int getDelst() {
        return noti_delst;
    }

    public void setDelst(int noti_delst) {
        this.noti_delst = noti_delst;
    }

    public String getName() {
        return noti_name;
    }

    public void setName(String noti_name) {
        this.noti_name = noti_name;
    }

    public String getTitle() {
        return noti_title;
    }

    public void setTitle(String noti_title) {
        this.noti_title = noti_title;
    }

    public String getMessage() {
        return noti_message;
    }

    public void setMessage(String noti_message) {
        this.noti_message = noti_message;
    }

    public String getDate() {
        return noti_date;
    }

    public void setDate(String noti_date) {
        this.noti_date = noti_date;
    }

}
