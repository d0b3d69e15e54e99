package com.lanbero.gamesdk.common;

import com.lanbero.gamesdk.common.action.Action;

/**
 * Receives every answer the SDK gives; handed to AppSDK.startSDK.
 */
public interface ActionHandler {
    void onAction(Action action);
}
