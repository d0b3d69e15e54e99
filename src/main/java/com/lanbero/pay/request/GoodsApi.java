/*
 * Describes the goods-info request: the fixed path /pay/api/v1/goods on the platform server, built
 * with the requested goods id.
 */
package com.lanbero.pay.request;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.request.RequestServerManager;

public class GoodsApi implements IRequestApi, IRequestServer {

    private String goodsId;
    /**
     * Read from the SDK config once, when the object is constructed, not when the request is sent.
     */
    private String gameId = AppSDK.getInstance().getAppSDKConfig().GameID;

    public GoodsApi(String goodsId) {
        this.goodsId = goodsId;
    }

    //商品信息
    @Override
    public String getApi() {
        return "/pay/api/v1/goods";
    }

    @Override
    public String getHost() {
        // The host is looked up from RequestServerManager on every call.
        return RequestServerManager.getInstance().getPlatformServer().getHost();
    }

}
