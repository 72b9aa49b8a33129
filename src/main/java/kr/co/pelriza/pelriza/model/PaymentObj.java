/*
 * Holds one payment record as Gson maps it to and from JSON: each field is read from or written to
 * the key named in its @SerializedName, so a JSON key can be renamed without touching the Java
 * field. The eleven-argument constructor fills every field at once. The getters and setters expose
 * them under camel-case names that differ from the snake-case fields. Amounts, periods and dates
 * stay as the strings the JSON carries; no parsing or validation happens here.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

public class PaymentObj {
    @SerializedName("idx")
    Integer idx;

    @SerializedName("product_title")
    String product_title;

    @SerializedName("product")
    String product;

    @SerializedName("period")
    String period;

    @SerializedName("order_id")
    String order_id;

    @SerializedName("product_id")
    String product_id;

    /**
     * Kept as a String, so arithmetic on a price needs parsing by the caller, and a non-numeric
     * value passes through untouched.
     */
    @SerializedName("price")
    String price;

    @SerializedName("m_os")
    String m_os;

    @SerializedName("result_msg")
    String result_msg;

    /**
     * Boxed Integer, so a missing "payment_type" key leaves null, and unboxing it into an int
     * throws NullPointerException.
     */
    @SerializedName("payment_type")
    Integer payment_type;

    @SerializedName("date")
    String date;

    /**
     * Arguments are assigned in declaration order; two adjacent String parameters such as order_id
     * and product_id are easy to swap without a compile error.
     */
    public PaymentObj(Integer idx, String product_title, String product, String period, String order_id, String product_id, String price, String m_os, String result_msg, Integer payment_type, String date) {
        this.idx = idx;
        this.product_title = product_title;
        this.product = product;
        this.period = period;
        this.order_id = order_id;
        this.product_id = product_id;
        this.price = price;
        this.m_os = m_os;
        this.result_msg = result_msg;
        this.payment_type = payment_type;
        this.date = date;
    }

    public Integer getIdx() {
        return idx;
    }

    public void setIdx(Integer idx) {
        this.idx = idx;
    }

    public String getProductTitle() {
        return product_title;
    }

    public void setProductTitle(String product_title) {
        this.product_title = product_title;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getOrderId() {
        return order_id;
    }

    public void setOrderId(String order_id) {
        this.order_id = order_id;
    }

    public String getProductId() {
        return product_id;
    }

    public void setProductId(String product_id) {
        this.product_id = product_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Accessor for the "m_os" key, exposed as getMos/setMos rather than following the field name.
     */
    public String getMos() {
        return m_os;
    }

    public void setMos(String m_os) {
        this.m_os = m_os;
    }

    public String getResultMsg() {
        return result_msg;
    }

    public void setResultMsg(String result_msg) {
        this.result_msg = result_msg;
    }

    public Integer getPaymentType() {
        return payment_type;
    }

    public void setPaymentType(Integer payment_type) {
        this.payment_type = payment_type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
