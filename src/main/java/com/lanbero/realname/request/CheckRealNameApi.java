/*
 * Describes the real-name check request on the platform server. It carries the unique ID from the
 * user info stored under "userinfo" and the game ID from the SDK config. Both are read when the
 * object is built.
 */
package com.lanbero.realname.request;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.beans.UserInfo;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.request.RequestServerManager;
import com.lanbero.gamesdk.common.utils.Utils;

public class CheckRealNameApi implements IRequestApi, IRequestServer {

    private String uniqueId;
    private String gameId = AppSDK.getInstance().getAppSDKConfig().GameID;

    public CheckRealNameApi() {
        // Stays null when nothing is stored under "userinfo", and uniqueId then stays null as
        // well.
        UserInfo userInfo = Utils.getObjectByKey("userinfo", UserInfo.class);
        if (userInfo != null) {
            uniqueId = userInfo.uniqueId;
        }
    }

    //实名查询
    @Override
    public String getApi() {
        return "/realname/api/v1/check";
    }

    @Override
    public String getHost() {
        return RequestServerManager.getInstance().getPlatformServer().getHost();
    }

}
