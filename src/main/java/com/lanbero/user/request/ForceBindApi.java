/*
 * Describes the forced account bind request. The bind path is signed with the caller's parameter
 * map by Utils.signUrl, and the host comes from the user-center server held by
 * RequestServerManager.
 */
package com.lanbero.user.request;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.request.RequestServerManager;
import com.lanbero.gamesdk.common.utils.Utils;

import java.util.Map;

public class ForceBindApi implements IRequestApi, IRequestServer {


    /**
     * Kept as the caller's map reference and read each time getApi signs the path.
     */
    private Map<String,Object> map;

    public ForceBindApi(Map<String,Object> param){
        this.map = param;
    }

    @Override
    public String getApi() {
        return Utils.signUrl(UrlConst.PATH_FORCE_BIND,map);
    }

    @Override
    public String getHost() {
        return RequestServerManager.getInstance().getUserCenterServer().getHost();
    }

}
