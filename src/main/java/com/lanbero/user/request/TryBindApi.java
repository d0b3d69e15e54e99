/*
 * Describes the login try-bind request. The try-bind path is signed with the caller's parameter
 * map, and the request targets the user-center host from RequestServerManager.
 */
package com.lanbero.user.request;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.request.RequestServerManager;
import com.lanbero.gamesdk.common.utils.Utils;

import java.util.Map;

public class TryBindApi implements IRequestApi, IRequestServer {

    /**
     * Passed to signUrl as is, with no null check in this class.
     */
    Map<String,Object> map = null;

    public TryBindApi(Map<String,Object> param){
        this.map = param;
    }

    @Override
    public String getApi() {
        return Utils.signUrl(UrlConst.PATH_TRY_BIND,map);
    }

    @Override
    public String getHost() {
        return RequestServerManager.getInstance().getUserCenterServer().getHost();
    }

}
