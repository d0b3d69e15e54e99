package com.meta.android.mpg.cm.api;

/**
 * 初始化结果回调: "success", "verification failed" 或 "network error"
 */
public interface InitCallback {
  void onInitialized(String result);
}
