package com.lanbero.gamesdk.common.beans;

/**
 * Every server answer: meta tells the result, data carries it.
 */
public class HttpData<T> {
    public T data;
    public Meta meta;

    public T getData() {
        return data;
    }

    public Meta getMeta() {
        return meta;
    }

    /**
     * The server's result code and message; errCode 0 is success.
     */
    public static class Meta {
        public int errCode;
        public String message;

        public int getErrCode() {
            return errCode;
        }

        public String getMessage() {
            return message;
        }
    }
}
