/*
 * Base of every SDK module, with a registry of one instance per class filled by the constructor.
 * Subclasses register their names with ActionCenter in registerAction, get game requests in
 * onAction and messages from other modules in onNativeAction. Replies to the game go to AppSDK's
 * ActionHandler, and replies to modules go through ActionCenter's native dispatch. Success replies
 * carry errCode 0 with the message StrUtils gives for 0, while error replies carry the given code
 * and message and no extra.
 */
package com.lanbero.gamesdk.common.action;

import com.lanbero.gamesdk.common.ActionHandler;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.utils.StrUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A module of the SDK: it registers the action names it answers, and answers the game (the
 * handler given to AppSDK.startSDK) or the other modules (native actions). Each subclass is a
 * singleton.
 */
public abstract class ActionResponse {
    /**
     * Keyed by the runtime class of each instance, not by a declared type.
     */
    private static final Map<Class<?>, ActionResponse> instances = new HashMap<>();

    /**
     * Registers the object being built; a second construction of the same class throws
     * SingletonException and the first instance stays registered.
     */
    public ActionResponse() throws SingletonException {
        synchronized (instances) {
            if (instances.containsKey(getClass())) {
                throw new SingletonException(getClass().getName() + " 已存在");
            }
            instances.put(getClass(), this);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends ActionResponse> T getInstance(Class<T> cls) {
        synchronized (instances) {
            // Null when the class has no instance yet.
            return (T) instances.get(cls);
        }
    }

    public abstract void onAction(Action action);

    public abstract void onNativeAction(Action action);

    public abstract void registerAction();

    public void replyAction(Action action) {
        ActionHandler handler = AppSDK.getInstance().getActionHandler();
        // Replies made before startSDK has set a handler are dropped.
        if (handler != null) {
            handler.onAction(action);
        }
    }

    public void replyAction(String name, int tag, Map<String, Object> map) {
        Action action = new Action(name, tag, map);
        action.meta = new Action.ActionMeta(0, StrUtils.getString(0));
        replyAction(action);
    }

    public void replyActionSuccess(String name, int tag) {
        replyAction(name, tag, null);
    }

    public void replyActionSuccess(String name, int tag, Map<String, Object> data) {
        replyAction(name, tag, data);
    }

    public void replyActionError(String name, int tag, int code, String msg) {
        Action action = new Action(name, tag, null);
        action.meta = new Action.ActionMeta(code, msg);
        replyAction(action);
    }

    public void replyActionToNative(Action action) {
        // Native replies reach only modules registered for the reply's name.
        ActionCenter.getInstance().dispatchActionToNativeResponses(action);
    }

    /**
     * This form sends no meta.
     */
    public void replyActionToNative(String name, int tag, Map<String, Object> map) {
        replyActionToNative(new Action(name, tag, map));
    }

    public void replyActionNativeSuccess(String name, int tag, Map<String, Object> map) {
        Action action = new Action(name, tag, map);
        action.meta = new Action.ActionMeta(0, StrUtils.getString(0));
        replyActionToNative(action);
    }

    public void replyActionErrorToNative(String name, int tag, int code, String msg) {
        Action action = new Action(name, tag, null);
        action.meta = new Action.ActionMeta(code, msg);
        replyActionToNative(action);
    }

    /**
     * Thrown by a response's constructor when one of its class already exists.
     */
    public static class SingletonException extends Exception {
        public SingletonException(String message) {
            super(message);
        }
    }
}
