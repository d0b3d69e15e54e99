/*
 * Runs the rewarded video flow from a lazily created singleton. initialize stores the application
 * and app key, resolves a channel package through ChannelResolver, then asks the server to verify
 * the key. Only on success does it set the initialized flag and register the callback receiver.
 * showVideo refuses to run until that flag is set. It then wraps the package, key and placement
 * into an intent and starts whichever wrapper activity resolves, trying the channel-specific
 * action before the generic one. Results come back by broadcast to VideoCallbackReceiver, which
 * holds the listener handed over at launch.
 */
package com.meta.android.mpg.cm.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.meta.android.mpg.cm.api.InitCallback;
import com.meta.android.mpg.cm.api.VideoAdService;
import com.meta.android.mpg.cm.api.VideoShowListener;
import com.meta.android.mpg.cm.net.HttpClient;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class VideoAdManager implements VideoAdService {

  /**
   * The instance is built when getInstance first loads this holder class.
   */
  private static class VideoAdHolder {

    private static final VideoAdService instance = new VideoAdManager();
  }

  public static VideoAdService getInstance() {
    return VideoAdHolder.instance;
  }

  private Application application;
  private String appKey;
  private String wrapperAction;
  private String channelPackage;
  /**
   * Written by the verification callback and read by showVideo; the atomic keeps the latest value
   * visible even if the callback runs on another thread.
   */
  private AtomicBoolean initialized = new AtomicBoolean(false);

  private VideoAdManager() {
  }

  /**
   * The listener is handed to the receiver before the activity starts, so broadcasts from the
   * wrapper reach it. A null context or intent fails with paramter invalid instead.
   */
  private void launchIntent(Context context, VideoShowListener listener,
      Intent intent) {
    if (context != null && intent != null) {
      VideoCallbackReceiver.getInstance().setListener(listener);
      context.startActivity(intent);
    } else {
      if (listener != null) {
        listener.onVideoShowFail("paramter invalid");
      }
    }
  }

  /**
   * Returns true only if at least one activity matches the intent under MATCH_DEFAULT_ONLY. Any
   * error from the package manager counts as no match.
   */
  private boolean canResolve(Context context, Intent intent) {
    if (context != null && intent != null) {
      try {
        List<ResolveInfo> resolves = context.getPackageManager()
            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolves != null && !resolves.isEmpty();
      } catch (Throwable throwable) {
        throwable.printStackTrace();
        return false;
      }
    }
    return false;
  }

  /**
   * Order matters here: channelPackage must be set before getWrapperAction runs, because that
   * method builds the action from the field.
   */
  private void prepare() {
    if (application != null) {
      ChannelResolver.resolve(application);
      // Empty unless ChannelResolver found a sandbox with a package name.
      this.channelPackage = getChannelPackage();
      this.wrapperAction = getWrapperAction();
    }
  }

  /**
   * Needs a non-empty wrapper action, which exists only when a sandbox package was found; for
   * example, com.example.host gives the action com.example.host.mpg.cm.wrapper.
   */
  private boolean canUseChannelWrapper() {
    if (application != null && !TextUtils.isEmpty(wrapperAction)) {
      Intent intent = new Intent(wrapperAction);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      return canResolve(application, intent);
    }
    return false;
  }

  private boolean canUseWrapper() {
    if (application != null) {
      Intent intent = new Intent("com.meta.mpg.cm.wrapper");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      return canResolve(application, intent);
    }
    return false;
  }


  @Override
  public void initialize(Application application, String appKey,
      InitCallback initCallback) {
    this.application = application;
    this.appKey = appKey;
    prepare();
    // Verification sends the application's own package name, not the channel package.
    VerificationRequest.verify(application.getPackageName(), appKey, new HttpClient.VerifyCallback() {
      @Override
      public void onSuccess() {
        // The receiver is registered only after a successful check, so a failed check leaves no
        // receiver listening.
        initialized.set(true);
        VideoCallbackReceiver.getInstance().register(application);
        if (initCallback != null) {
          initCallback.onInitialized("success");
        }
      }

      @Override
      public void onFailure(String msg) {
        initialized.set(false);
        if (initCallback != null) {
          // A failure message containing errCode is reported as a verification failure; any other
          // message is reported as a network error.
          initCallback.onInitialized(
              msg.contains("errCode") ? "verification failed" : "network error");
        }
      }
    });
  }

  @Override
  public void showVideo(Context context, int pos, VideoShowListener showListener) {
    // Nothing is launched without a successful verification.
    if (!initialized.get()) {
      if (showListener != null) {
        showListener.onVideoShowFail("uninitialized verification");
      }
      return;
    }
    if (context != null) {
      // The inner intent carries the game package, app key and placement id, and travels as the
      // EXTRA_INTENT extra of the wrapper intent.
      Intent params = new Intent();
      params.putExtra("mpg_cm_pkg", context.getPackageName());
      params.putExtra("mpg_cm_key", this.appKey);
      params.putExtra("mpg_cm_pos", pos);

      Intent wrapperIntent = new Intent();
      wrapperIntent.putExtra("android.intent.extra.INTENT", params);
      wrapperIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      // Tries the channel wrapper first, then the generic com.meta.mpg.cm.wrapper action. If
      // neither resolves, the listener gets version not support.
      String action = "";
      if (canUseChannelWrapper()) {
        action = getWrapperAction();
        wrapperIntent.setAction(action);
        launchIntent(context, showListener, wrapperIntent);
      } else {
        if (canUseWrapper()) {
          action = "com.meta.mpg.cm.wrapper";
          wrapperIntent.setAction(action);
          launchIntent(context, showListener, wrapperIntent);
        } else {
          if (showListener != null) {
            showListener.onVideoShowFail("version not support");
          }
        }
      }

    } else {
      if (showListener != null) {
        showListener.onVideoShowFail("paramter invalid");
      }
    }
  }

  /**
   * Returns the resolved package only in the sandboxed case. Otherwise it returns an empty string,
   * which turns off the channel wrapper.
   */
  public String getChannelPackage() {
    String packageName = ChannelResolver.getChannelPackage();
    if (ChannelResolver.isSandboxed() && !TextUtils.isEmpty(packageName)) {
      return packageName;
    }
    return "";
  }

  /**
   * Reads the cached channelPackage field, so the result reflects the last prepare call.
   */
  public String getWrapperAction() {
    if (!TextUtils.isEmpty(channelPackage)) {
      return channelPackage + ".mpg.cm.wrapper";
    }
    return "";
  }
}
