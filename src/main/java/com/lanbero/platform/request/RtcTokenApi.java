/*
 * Describes the RTC token request: the fixed path /platform/api/v1/rtc/token on the platform
 * server.
 */
package com.lanbero.platform.request;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.request.RequestServerManager;

public class RtcTokenApi implements IRequestApi, IRequestServer {

    //RTC token
    @Override
    public String getApi() {
        return "/platform/api/v1/rtc/token";
    }

    @Override
    public String getHost() {
        // The host is looked up from RequestServerManager on every call, not stored.
        return RequestServerManager.getInstance().getPlatformServer().getHost();
    }

}
