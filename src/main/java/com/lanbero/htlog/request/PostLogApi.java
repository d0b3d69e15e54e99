/*
 * Describes the log upload endpoint for the SDK's HTTP layer: a fixed API path joined with the
 * host of the platform server that RequestServerManager supplies.
 */
package com.lanbero.htlog.request;

import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.request.RequestServerManager;

public class PostLogApi implements IRequestApi, IRequestServer {
    @Override
    public String getApi() {
        return "/htlog/api/v1/log";
    }

    @Override
    public String getHost() {
        return RequestServerManager.getInstance().getPlatformServer().getHost();
    }
}
