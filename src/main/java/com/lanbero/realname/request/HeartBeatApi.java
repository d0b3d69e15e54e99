/*
 * Names the anti-addiction heartbeat request: a fixed path on the platform server's host, which is
 * looked up from RequestServerManager on each getHost call.
 */
package com.lanbero.realname.request;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.request.RequestServerManager;

public class HeartBeatApi implements IRequestApi, IRequestServer {

    //防沉迷心跳
    @Override
    public String getApi() {
        return "/realname/api/v1/heartbeat";
    }

    @Override
    public String getHost() {
        return RequestServerManager.getInstance().getPlatformServer().getHost();
    }

}
