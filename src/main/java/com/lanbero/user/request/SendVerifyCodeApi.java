/*
 * Names the request that sends a login verification code: the UrlConst path on the user-center
 * server's host, which is looked up on each getHost call.
 */
package com.lanbero.user.request;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.request.RequestServerManager;

public class SendVerifyCodeApi implements IRequestApi, IRequestServer {

    //发送验证码
    @Override
    public String getApi() {
        return UrlConst.PATH_SEND_VERIFY_CODE_LOGIN;
    }

    @Override
    public String getHost() {
        return RequestServerManager.getInstance().getUserCenterServer().getHost();
    }

}
