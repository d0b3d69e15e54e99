/*
 * A singleton broadcast receiver that turns callback broadcasts into calls on a single listener,
 * the one set by the latest showVideo launch. register listens for the app's package name followed
 * by .mpg.cm.callback. onReceive dispatches on the callback_event extra. After a failure or a
 * close it clears the listener, so later broadcasts reach no one until a new launch sets one.
 */
package com.meta.android.mpg.cm.core;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.meta.android.mpg.cm.api.VideoShowListener;

/**
 * 视频播放回调接收器-cm向game发送回调消息
 */
public final class VideoCallbackReceiver extends BroadcastReceiver {

  /**
   * Holds one listener at a time; each launch replaces the previous one.
   */
  private VideoShowListener listener;

  private static class VideoCallbackHolder {

    @SuppressLint("StaticFieldLeak")
    private static final VideoCallbackReceiver instance = new VideoCallbackReceiver();
  }

  public static VideoCallbackReceiver getInstance() {
    return VideoCallbackHolder.instance;
  }

  private VideoCallbackReceiver() {
  }

  private IntentFilter buildCallbackFilter(String sandbox) {
    // For example, the package com.example.game gives the action com.example.game.mpg.cm.callback.
    return new IntentFilter(String.format("%s.mpg.cm.callback", sandbox));
  }

  private void clearListener() {
    this.listener = null;
  }

  public void register(Context context) {
    if (context != null) {
      context.registerReceiver(this, buildCallbackFilter(context.getPackageName()));
    }
  }

  public void setListener(VideoShowListener listener) {
    this.listener = listener;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // A missing event extra reads as 0, which falls to default and does nothing.
    int event = intent.getIntExtra("callback_event", 0);
    switch (event) {
      case 1:
        if (listener != null) {
          listener.onVideoShow();
        }
        break;
      case 2:
        if (listener != null) {
          listener.onVideoShowSkip();
        }
        break;
      case 3:
        // Event 3 is a failure and passes the callback_extra text on as the error.
        String error = intent.getStringExtra("callback_extra");
        if (listener != null) {
          listener.onVideoShowFail(error);
        }
        clearListener();
        break;
      case 4:
        if (listener != null) {
          listener.onVideoReward();
        }
        break;
      case 5:
        if (listener != null) {
          String rewardJson = intent.getStringExtra("callback_extra");
          // Event 5 closes the video. The reward flag is true only when callback_extra is exactly
          // the string true.
          listener.onVideoClose("true".equals(rewardJson));
        }
        clearListener();
        break;
      case 6:
        if (listener != null) {
          listener.onVideoClick();
        }
      // Event 6 falls through into default, which only breaks.
      default:
        break;
    }
  }
}
