/*
 * Describes the anti-addiction config request: a fixed path on the platform server's host, with
 * the game ID from the SDK config kept as a field.
 */
package com.lanbero.realname.request;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.request.RequestServerManager;

public class AntiAddictionApi implements IRequestApi, IRequestServer {

    /**
     * Read when the object is built, from the SDK config as it stands at that moment.
     */
    private String gameId = AppSDK.getInstance().getAppSDKConfig().GameID;

    //防沉迷配置
    @Override
    public String getApi() {
        return "/realname/api/v1/anti-addiction/config";
    }

    @Override
    public String getHost() {
        return RequestServerManager.getInstance().getPlatformServer().getHost();
    }

}
