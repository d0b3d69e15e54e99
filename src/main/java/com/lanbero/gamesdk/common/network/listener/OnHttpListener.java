package com.lanbero.gamesdk.common.network.listener;

/**
 * The answer of a request, on the main thread; T is the type the JSON answer is read into.
 */
public interface OnHttpListener<T> {
    void onSucceed(T result);

    void onFail(Exception e);
}
