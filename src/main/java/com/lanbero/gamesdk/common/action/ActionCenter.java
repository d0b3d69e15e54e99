/*
 * Process-wide registry from action name to the modules that answer it, kept in registration
 * order. Dispatch calls each module's onAction or onNativeAction on the caller's thread.
 */
package com.lanbero.gamesdk.common.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps, for each action name, the responses registered for it, and hands actions to them.
 */
public class ActionCenter {
    private static final ActionCenter instance = new ActionCenter();
    private final Map<String, List<ActionResponse>> responses = new HashMap<>();

    public static ActionCenter getInstance() {
        return instance;
    }

    public synchronized void addAction(String name, ActionResponse response) {
        List<ActionResponse> list = responses.get(name);
        if (list == null) {
            list = new ArrayList<>();
            responses.put(name, list);
        }
        // Null and already registered modules are skipped, although the name's empty list is still
        // created.
        if (response != null && !list.contains(response)) {
            list.add(response);
        }
    }

    private synchronized List<ActionResponse> responsesOf(Action action) {
        List<ActionResponse> list = action == null ? null : responses.get(action.action);
        // Returns a copy taken under the lock, so dispatch runs unlocked and a module may register
        // names while it is being called; an unknown name or a null action gives an empty list.
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public void dispatchActionToResponses(Action action) {
        for (ActionResponse response : responsesOf(action)) {
            response.onAction(action);
        }
    }

    public void dispatchActionToNativeResponses(Action action) {
        for (ActionResponse response : responsesOf(action)) {
            response.onNativeAction(action);
        }
    }
}
