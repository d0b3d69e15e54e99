/*
 * Describes the token login request. The token login path is signed with the caller's parameter
 * map, and the host is the user-center server from RequestServerManager.
 */
package com.lanbero.user.request;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.request.RequestServerManager;
import com.lanbero.gamesdk.common.utils.Utils;

import java.util.Map;

public class TokenLoginApi implements IRequestApi, IRequestServer {
    private Map<String,Object> map = null;

    public TokenLoginApi(Map<String,Object> param){
        this.map = param;
    }

    @Override
    public String getApi() {
        // A null map yields a null path, and signUrl is not called.
        if(map != null){
            return Utils.signUrl(UrlConst.PATH_TOKEN_LOGIN,map);
        }
        return null;
    }

    @Override
    public String getHost() {
        return RequestServerManager.getInstance().getUserCenterServer().getHost();
    }



}
