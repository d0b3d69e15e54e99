/*
 * Holds the user-center endpoint paths, each paired with the host that a request class returns
 * from getHost. The login, token login and bind paths are signed with request parameters by
 * Utils.signUrl, while the ping path is returned as is.
 */
package com.lanbero.user.request;

public class UrlConst {

    //用户中心登录接口
    public static final String PATH_CODE_LOGIN_V4 = "/ucenter-app-server/api/v4/login";
    //用户中心强制绑定
    public static final String PATH_FORCE_BIND = "/ucenter-app-server/api/v1/account/bind/force";
    //token登录
    public static final String PATH_TOKEN_LOGIN = "/ucenter-app-server/api/v1/login/token";
    //心跳上报
    public static final String PATH_LIFECYCLE_PING = "/ucenter-app-server/api/v3/lifecycle/ping";
    //发送验证码
    public static final String PATH_SEND_VERIFY_CODE_LOGIN = "/ucenter-app-server/api/v1/login/verify/code";
    //登录尝试绑定
    public static final String PATH_TRY_BIND = "/ucenter-app-server/api/v1/account/bind/try";

}
