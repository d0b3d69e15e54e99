/*
 * A video ad component: initialize reports its result through InitCallback, and showVideo reports
 * playback through VideoShowListener.
 */
package com.meta.android.mpg.cm.api;

import android.app.Application;
import android.content.Context;

/**
 * 视频组件服务
 */
public interface VideoAdService {
  void initialize(Application application, String appKey, InitCallback initCallback);

  void showVideo(Context context, int pos, VideoShowListener showListener);
}
