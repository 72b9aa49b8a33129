/*
 * Generic wrapper that pairs a payload of type T with a list of SurveyCateCount read from "snum".
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SurveyWrap<T> {

    /**
     * Because of type erasure, Gson fills T with the intended class only when parsing with a full
     * parameterized type such as a TypeToken; otherwise it builds generic maps.
     */
    @SerializedName("data")
    public T data;

    @SerializedName("snum")
    public List<SurveyCateCount> snum;

    public List<SurveyCateCount> getSnum() {
        return snum;
    }

    public void setSnum(List<SurveyCateCount> snum) {
        this.snum = snum;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

}
