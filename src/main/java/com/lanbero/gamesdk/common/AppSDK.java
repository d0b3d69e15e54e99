/*
 * Process-wide core that starts each SDK module, keeps the game's ActionHandler and the activity
 * modules should use, and routes actions between the game and the modules through ActionCenter.
 * startSDK must run first: it sets the handler and activity, registers every module's action
 * names, then sends game-init and any launch URL to the game. Game requests come in through
 * sendActionFromNative or receiveMsgFromHSDK and reach each module's onAction, while permission
 * results come in through onRequestPermissionsResult and reach onNativeAction. actionToMessage
 * turns an answer into a JS call.
 */
package com.lanbero.gamesdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.lanbero.gamesdk.SDKBridge;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.config.AppSDKConfig;
import com.lanbero.gamesdk.common.config.LoginConfig;
import com.lanbero.gamesdk.common.config.RealNameConfig;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.device.DeviceActionResponse;
import com.lanbero.htlog.HTLogActionResponse;
import com.lanbero.oldsdk.OldSdkActionResponse;
import com.lanbero.onekey.OneKeyActionResponse;
import com.lanbero.pay.PayActionResponse;
import com.lanbero.platform.PlatformActionResponse;
import com.lanbero.qq.QQActionResponse;
import com.lanbero.realname.RealNameActionResponse;
import com.lanbero.share.ShareActionResponse;
import com.lanbero.user.UserActionResponse;
import com.lanbero.wechat.WechatActionResponse;

import java.util.HashMap;

/**
 * The SDK's core: it starts every module, keeps the game's handler and the current activity, and
 * turns answers into messages for the game's JS.
 */
public class AppSDK {
    private static final String TAG = "AppSDK";
    /**
     * Created eagerly when the class loads; the same object is returned for the life of the
     * process.
     */
    private static final AppSDK instance = new AppSDK();

    /**
     * Every module of the SDK; startSDK creates each once and registers its actions.
     */
    private static final Class<?>[] RESPONSES = {
            UserActionResponse.class, RealNameActionResponse.class, ShareActionResponse.class,
            WechatActionResponse.class, HTLogActionResponse.class, QQActionResponse.class,
            OneKeyActionResponse.class, OldSdkActionResponse.class, PayActionResponse.class,
            PlatformActionResponse.class, DeviceActionResponse.class,
    };

    private final AppSDKConfig appSDKConfig = new AppSDKConfig();
    private final LoginConfig loginConfig = new LoginConfig();
    private final RealNameConfig realNameConfig = new RealNameConfig();
    private ActionHandler actionHandler;
    private PushCallback pushCallback;
    /**
     * Updated whenever any activity of the app is created or resumed; pausing, stopping or
     * destroying an activity leaves it unchanged.
     */
    private Activity actContext;

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            actContext = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            actContext = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public static AppSDK getInstance() {
        return instance;
    }

    public void startSDK(Activity activity, ActionHandler handler) {
        actContext = activity;
        actionHandler = handler;
        // Unregistering first keeps a repeated startSDK from adding the callbacks twice.
        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        for (Class<?> cls : RESPONSES) {
            try {
                // Reuses a module that already exists, since a second construction would throw
                // SingletonException; otherwise its no-argument constructor builds one, which
                // registers itself.
                ActionResponse response = ActionResponse.getInstance(cls.asSubclass(ActionResponse.class));
                if (response == null) {
                    response = (ActionResponse) cls.getDeclaredConstructor().newInstance();
                }
                response.registerAction();
            } catch (Exception e) {
                Log.e(TAG, "模块启动失败 " + cls.getName() + ": " + e);
            }
        }
        // game-init goes straight to the handler with tag 0 and errCode 0, after every module has
        // registered.
        Action init = new Action("game-init", 0, null);
        init.meta = new Action.ActionMeta(0, StrUtils.getString(0));
        handler.onAction(init);
        onNewIntent(activity.getIntent());
    }

    /**
     * Answers send-url-param with the URL fields when the game's activity is opened with a URL.
     */
    public void onNewIntent(Intent intent) {
        // Needs a data URI and a handler; an intent without data sends nothing, and the answer
        // uses tag 1.
        if (intent != null && intent.getData() != null && actionHandler != null) {
            Action action = new Action("send-url-param", 1, new HashMap<String, Object>(SDKBridge.openUrl()));
            action.meta = new Action.ActionMeta(0, StrUtils.getString(0));
            actionHandler.onAction(action);
        }
    }

    /**
     * The game's activity hands permission results on here; they go to the modules as
     * native-permissions-result.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("requestCode", requestCode);
        extra.put("permissions", permissions);
        extra.put("grantResults", grantResults);
        // Sent with tag 0; only modules that registered native-permissions-result get it, through
        // onNativeAction.
        ActionCenter.getInstance().dispatchActionToNativeResponses(new Action("native-permissions-result", 0, extra));
    }

    /**
     * Both entry points dispatch synchronously on the caller's thread to each module registered
     * for the name; a name nobody registered does nothing.
     */
    public void sendActionFromNative(Action action) {
        ActionCenter.getInstance().dispatchActionToResponses(action);
    }

    public void receiveMsgFromHSDK(Action action) {
        ActionCenter.getInstance().dispatchActionToResponses(action);
    }

    /**
     * The JS statement that hands the action's JSON to the game's JS; null when it can't be written.
     */
    public String actionToMessage(Action action) {
        String json = Utils.objectToJson(action);
        // Serializing the JSON text a second time gives a quoted, escaped string literal, e.g.
        // {"a":1} becomes "{\"a\":1}", ready to be placed inside the JS call.
        String literal = Utils.objectToJson(json);
        if (json == null || literal == null) {
            return null;
        }
        return "HSDK.receiveMsgFromSDK(" + literal + ");";
    }

    public Activity getActContext() {
        return actContext;
    }

    /**
     * Returns the same activity as getActContext.
     */
    public Activity getActivityLifecycle() {
        return actContext;
    }

    public ActionHandler getActionHandler() {
        return actionHandler;
    }

    public AppSDKConfig getAppSDKConfig() {
        return appSDKConfig;
    }

    public LoginConfig getLoginConfig() {
        return loginConfig;
    }

    public RealNameConfig getRealNameConfig() {
        return realNameConfig;
    }

    public PushCallback getPushCallback() {
        return pushCallback;
    }
}
