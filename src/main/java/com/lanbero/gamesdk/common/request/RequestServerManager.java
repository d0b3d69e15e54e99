package com.lanbero.gamesdk.common.request;

import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.utils.Utils;

/**
 * The game's servers; their hosts come from the settings file.
 */
public class RequestServerManager {
    /**
     * Gives one shared instance holding the user center and platform servers. Each server's host
     * is looked up in the settings file every time a request builds its address, not when this
     * manager is made; a missing key gives a null host.
     */
    private static final RequestServerManager instance = new RequestServerManager();
    private final IRequestServer userCenterServer = () -> Utils.getSetting("userCenterHost", null);
    private final IRequestServer platformServer = () -> Utils.getSetting("platformHost", null);

    public static RequestServerManager getInstance() {
        return instance;
    }

    public IRequestServer getUserCenterServer() {
        return userCenterServer;
    }

    public IRequestServer getPlatformServer() {
        return platformServer;
    }
}
