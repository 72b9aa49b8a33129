/*
 * Gson mapping of keyword, cnt and cate; cnt stays 0 when its key is missing.
 */
package kr.co.pelriza.pelriza.model;

import com.google.gson.annotations.SerializedName;

public class KeywordObj {
        @SerializedName("keyword")
        public String keyword;
        @SerializedName("cnt")
        public int cnt;
        @SerializedName("cate")
        public String cate;

}
