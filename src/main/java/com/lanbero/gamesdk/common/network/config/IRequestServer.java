package com.lanbero.gamesdk.common.network.config;

/**
 * The server a request goes to, as scheme://host[:port].
 */
public interface IRequestServer {
    String getHost();
}
