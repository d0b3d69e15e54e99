/*
 * Describes the game notice request: the fixed path /platform/api/v1/notice on the platform
 * server.
 */
package com.lanbero.platform.request;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.request.RequestServerManager;

public class NoticeApi implements IRequestApi, IRequestServer {

    //游戏公告
    @Override
    public String getApi() {
        return "/platform/api/v1/notice";
    }

    @Override
    public String getHost() {
        // The host is looked up from RequestServerManager on every call, not stored.
        return RequestServerManager.getInstance().getPlatformServer().getHost();
    }

}
