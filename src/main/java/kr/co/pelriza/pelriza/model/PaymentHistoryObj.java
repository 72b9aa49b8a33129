/*
 * Gson mapping of one payment history event: idx, product_id, purchase_token, a notification type
 * and message, and event_date. Values come from Gson or the all-argument constructor and are read
 * through camelCase accessors, because the fields are not public.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

public class PaymentHistoryObj {
    /**
     * The fields are package-private, so code outside this package uses the accessors, while Gson
     * fills them by reflection regardless of access.
     */
    @SerializedName("idx")
    Integer idx;

    @SerializedName("product_id")
    String product_id;

    @SerializedName("purchase_token")
    String purchase_token;

    /**
     * This is an Integer, so getNotificationType can return null, and unboxing that into an int
     * throws NullPointerException.
     */
    @SerializedName("notification_type")
    Integer notification_type;

    @SerializedName("notification_msg")
    String notification_msg;

    @SerializedName("event_date")
    String event_date;

    /**
     * No no-argument constructor exists, so Gson allocates instances without calling this one and
     * sets only the keys present.
     */
    public PaymentHistoryObj(Integer idx, String product_id, String purchase_token, Integer notification_type, String notification_msg, String event_date) {
        this.idx = idx;
        this.product_id = product_id;
        this.purchase_token = purchase_token;
        this.notification_type = notification_type;
        this.notification_msg = notification_msg;
        this.event_date = event_date;
    }

    public Integer getIdx() {
        return idx;
    }

    public void setIdx(Integer idx) {
        this.idx = idx;
    }

    /**
     * Accessors use camelCase names while the fields and JSON keys use underscores; renaming an
     * accessor does not change the JSON.
     */
    public String getProductId() {
        return product_id;
    }

    public void setProductId(String product_id) {
        this.product_id = product_id;
    }

    public String getPurchaseToken() {
        return purchase_token;
    }

    public void setPurchaseToken(String purchase_token) {
        this.purchase_token = purchase_token;
    }

    public Integer getNotificationType() {
        return notification_type;
    }

    public void setNotificationType(Integer notification_type) {
        this.notification_type = notification_type;
    }

    public String getNotificationMsg() {
        return notification_msg;
    }

    public void setNotificationMsg(String notification_msg) {
        this.notification_msg = notification_msg;
    }

    public String getEventDate() {
        return event_date;
    }

    public void setEventDate(String event_date) {
        this.event_date = event_date;
    }
}
