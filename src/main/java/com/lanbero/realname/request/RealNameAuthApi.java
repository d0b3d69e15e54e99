/*
 * Names the real-name submit request: a fixed path on the platform server's host, which is looked
 * up from RequestServerManager on each getHost call.
 */
package com.lanbero.realname.request;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.request.RequestServerManager;

public class RealNameAuthApi implements IRequestApi, IRequestServer {

    //实名认证提交
    @Override
    public String getApi() {
        return "/realname/api/v1/auth";
    }

    @Override
    public String getHost() {
        return RequestServerManager.getInstance().getPlatformServer().getHost();
    }

}
