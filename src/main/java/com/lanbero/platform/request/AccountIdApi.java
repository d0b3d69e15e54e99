/*
 * Describes the role-binding request: the fixed path /platform/api/v1/role/bind on the platform
 * server.
 */
package com.lanbero.platform.request;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.request.RequestServerManager;

public class AccountIdApi implements IRequestApi, IRequestServer {

    //绑定角色ID
    @Override
    public String getApi() {
        return "/platform/api/v1/role/bind";
    }

    @Override
    public String getHost() {
        // The host is looked up from RequestServerManager on every call, not stored.
        return RequestServerManager.getInstance().getPlatformServer().getHost();
    }

}
