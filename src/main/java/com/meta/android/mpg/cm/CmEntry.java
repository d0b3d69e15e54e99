package com.meta.android.mpg.cm;

import android.app.Application;
import android.content.Context;

import com.meta.android.mpg.cm.core.VideoAdManager;
import com.meta.android.mpg.cm.api.InitCallback;
import com.meta.android.mpg.cm.api.VideoShowListener;

public class CmEntry {

  /**
   * 初始化视频组件 VideoAdManager.getInstance();
   *
   * @param application  application
   * @param appKey 游戏appkey
   * @param initCallback 回调方法
   */
  public static void initialize(Application application, String appKey,
      InitCallback initCallback) {
    VideoAdManager.getInstance().initialize(application, appKey, initCallback);
  }

  /**
   * 播放视频
   *
   * @param context      上下文
   * @param pos          游戏端自己接入的广告位 对应的广告位置id
   * @param showListener 播放视频回调监听
   */
  public static void showVideo(Context context, int pos, VideoShowListener showListener) {
    VideoAdManager.getInstance().showVideo(context, pos, showListener);
  }

}
