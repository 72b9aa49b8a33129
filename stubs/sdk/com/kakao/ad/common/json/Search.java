// Stand-in for Kakao com.kakao.ad.common.json.Search.
package com.kakao.ad.common.json;

public class Search extends Event {
    public String search_string;
}
