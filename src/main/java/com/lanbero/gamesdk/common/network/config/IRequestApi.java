package com.lanbero.gamesdk.common.network.config;

/**
 * The path of a request, appended to its server's host.
 */
public interface IRequestApi {
    String getApi();
}
