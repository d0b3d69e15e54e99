/*
 * Describes the heartbeat report request to the user-center server, whose path is returned without
 * signing. At construction it captures the configured game id and, when a stored user record
 * exists, that record's unique id.
 */
package com.lanbero.user.request;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.request.RequestServerManager;
import com.lanbero.gamesdk.common.utils.Utils;

public class PingApi implements IRequestApi, IRequestServer {

    private String uniqueId;
    private String gameId;

    public PingApi() {
        UserInfo mUserInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
        gameId = AppSDK.getInstance().getAppSDKConfig().GameID;
        // With no user record stored under the userinfo key, uniqueId stays null.
        if (mUserInfo != null) {
            uniqueId = mUserInfo.uniqueId;
        }
    }

    //心跳上报
    @Override
    public String getApi() {
        return UrlConst.PATH_LIFECYCLE_PING;
    }

    @Override
    public String getHost() {
        return RequestServerManager.getInstance().getUserCenterServer().getHost();
    }

}
