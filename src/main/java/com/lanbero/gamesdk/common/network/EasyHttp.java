package com.lanbero.gamesdk.common.network;

import android.app.Activity;

import com.lanbero.gamesdk.common.network.request.GetRequest;
import com.lanbero.gamesdk.common.network.request.PostRequest;

/**
 * Entry to the SDK's HTTP requests to the game's servers.
 */
public class EasyHttp {

    public static GetRequest get(Activity lifecycle) {
        return new GetRequest(lifecycle);
    }

    public static PostRequest post(Activity lifecycle) {
        return new PostRequest(lifecycle);
    }
}
