/*
 * Describes the anti-addiction payment check request: the fixed path /pay/api/v1/check on the
 * platform server.
 */
package com.lanbero.pay.request;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.request.RequestServerManager;

public class PayCheckApi implements IRequestApi, IRequestServer {

    //防沉迷支付检查
    @Override
    public String getApi() {
        return "/pay/api/v1/check";
    }

    @Override
    public String getHost() {
        // The host is looked up from RequestServerManager on every call, not stored.
        return RequestServerManager.getInstance().getPlatformServer().getHost();
    }

}
