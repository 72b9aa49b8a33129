// Stand-in for Kakao com.kakao.ad.common.json.ViewContent.
package com.kakao.ad.common.json;

public class ViewContent extends Event {
    public String content_id;
}
