/*
 * Holds two push-notification switches under the JSON keys "push_noti1" and "push_noti2". Each
 * getter treats a missing value as "Y" and stores that default.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

public class PushSettingObj {

    @SerializedName("push_noti1")
    private String push_noti1;

    @SerializedName("push_noti2")
    private String push_noti2;

    public PushSettingObj(String push_noti1, String push_noti2) {
        this.push_noti1 = push_noti1;
        this.push_noti2 = push_noti2;

    }

    /**
     * On null, writes "Y" into the field itself, so later reads and any later serialization see
     * "Y" even though no setter was called.
     */
    public String getPushNoti1() {
        if(push_noti1 == null)
            push_noti1 = "Y";

        return push_noti1;
    }

    public void setPushNoti1(String push_noti1) {
        this.push_noti1 = push_noti1;
    }

    public String getPushNoti2() {
        // Same default as getPushNoti1: a null push_noti2 becomes and stays "Y" once read.
        if(push_noti2 == null)
            push_noti2 = "Y";
        return push_noti2;
    }

    public void setPushNoti2(String push_noti2) {
        this.push_noti2 = push_noti2;
    }
}
