/*
 * Describes the switch-state request: the fixed path /platform/api/v1/switches on the platform
 * server.
 */
package com.lanbero.platform.request;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.request.RequestServerManager;

public class CheckSwitchApi implements IRequestApi, IRequestServer {

    //开关状态
    @Override
    public String getApi() {
        return "/platform/api/v1/switches";
    }

    @Override
    public String getHost() {
        // The host is looked up from RequestServerManager on every call, not stored.
        return RequestServerManager.getInstance().getPlatformServer().getHost();
    }

}
