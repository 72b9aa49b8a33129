// Stand-in for Kakao SDK v1 com.kakao.network.ErrorResult.
package com.kakao.network;

public class ErrorResult {
}
