/*
 * Sends the game's package name and app key as a parameter map to the verification endpoint
 * through HttpClient.post, and reports the outcome to the given callback.
 */
package com.meta.android.mpg.cm.core;

import java.util.HashMap;
import java.util.Map;

import com.meta.android.mpg.cm.net.HttpClient;

final class VerificationRequest {

  /**
   * 请求游戏认证信息
   *
   * @param gamePackage 游戏包名
   * @param appKey      游戏appkey
   * @param callback    回调
   */
  static void verify(final String gamePackage, final String appKey, HttpClient.VerifyCallback callback) {
    Map<String, String> params = new HashMap<>();
    params.put("gamePackage", gamePackage);
    params.put("appKey", appKey);
    // When the system property mpg.cm.verify.url is set, it replaces the default endpoint.
    HttpClient.post(System.getProperty("mpg.cm.verify.url",
        "https://www.233xyx.com/apiserv/api/intermodal/sdkVerification"), params,
        callback);
  }
}
