package com.lanbero.gamesdk.common;

import com.lanbero.gamesdk.common.action.Action;

/**
 * Receives the actions the SDK pushes (tag 0).
 */
public interface PushCallback {
    void onPushAction(Action action);
}
