// Stand-in for Kakao com.kakao.ad.common.json.Event, the base of the tracker's events.
package com.kakao.ad.common.json;

public abstract class Event {
    public String tag;
}
