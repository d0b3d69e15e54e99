/*
 * Describes the order-creation request: the fixed path /pay/api/v1/order on the platform server.
 */
package com.lanbero.pay.request;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.request.RequestServerManager;

public class CreateOrderApi implements IRequestApi, IRequestServer {

    //创建订单
    @Override
    public String getApi() {
        return "/pay/api/v1/order";
    }

    @Override
    public String getHost() {
        // The host is looked up from RequestServerManager on every call, not stored.
        return RequestServerManager.getInstance().getPlatformServer().getHost();
    }

}
