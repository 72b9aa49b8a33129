// Stand-in for Kakao com.kakao.ad.common.json.CompleteRegistration.
package com.kakao.ad.common.json;

public class CompleteRegistration extends Event {
}
