package com.lanbero.gamesdk.common;

import com.lanbero.gamesdk.common.action.Action;

/**
 * The game's callback for one native request.
 */
public interface ActionCallback {
    void onActionCallback(Action action);
}
