package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every server answer. rscode 1 is success, msg is shown on failure and data
 * carries the payload (maps and lists when used without a type argument).
 */
public class WrapReturnObj<T> {

    @SerializedName("rscode")
    public Integer rscode;

    @SerializedName("msg")
    public String msg;

    @SerializedName("data")
    public T data;
}
