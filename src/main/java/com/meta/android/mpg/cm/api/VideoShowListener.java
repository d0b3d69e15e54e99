/*
 * Playback callbacks for one showVideo call; in the tests a full play gives show, reward, then
 * close(true).
 */
package com.meta.android.mpg.cm.api;

/**
 * 视频播放回调
 */
public interface VideoShowListener {
  void onVideoShow();

  void onVideoShowSkip();

  void onVideoShowFail(String msg);

  void onVideoReward();

  void onVideoClose(boolean completed);

  void onVideoClick();
}
