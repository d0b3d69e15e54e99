/*
 * Maps the SDK's integer result codes to user-facing messages kept in a SparseArray, which looks
 * up by int key without boxing. Modules pair a code with getString(code) when replying with an
 * error, as with 10107 and 10029.
 */
package com.lanbero.gamesdk.common.utils;

import android.util.SparseArray;

/**
 * The message that goes with each result code.
 */
public class StrUtils {
    /**
     * Filled once by the static block when the class loads; nothing else in this class writes to
     * it.
     */
    private static final SparseArray<String> messages = new SparseArray<>();

    static {
        messages.put(0, "成功");
        messages.put(10000, "参数错误");
        messages.put(10011, "微信未安装");
        messages.put(10016, "登录失败");
        messages.put(10017, "用户取消");
        messages.put(10018, "登录已失效，请重新登录");
        messages.put(10019, "验证码发送失败");
        messages.put(10020, "微信授权失败");
        messages.put(10026, "用户切换其他登录方式");
        messages.put(10029, "一键登录不可用");
        messages.put(10032, "QQ未安装");
        messages.put(10037, "分享已取消");
        messages.put(10038, "分享被拒绝");
        messages.put(10039, "分享发送失败");
        messages.put(10041, "分享失败");
        messages.put(10045, "微信账号已被封禁");
        messages.put(10047, "获取防沉迷配置失败");
        messages.put(10048, "用户未登录");
        messages.put(10051, "实名查询请求失败");
        messages.put(10052, "实名查询失败");
        messages.put(10053, "防沉迷心跳请求失败");
        messages.put(10054, "未实名认证");
        messages.put(10071, "退出游戏");
        messages.put(10072, "切换账号");
        messages.put(10091, "防沉迷限制，无法支付");
        messages.put(10097, "分享进行中，请稍后");
        messages.put(10107, "服务返回错误");
        messages.put(10108, "绑定进行中，请稍后");
        messages.put(10109, "绑定请求失败");
        messages.put(10110, "绑定参数错误");
        messages.put(10111, "设备标识为空");
        messages.put(10120, "下载失败");
        messages.put(10121, "文件校验失败");
        messages.put(10122, "没有正在进行的录音");
        messages.put(10123, "录音失败");
    }

    public static String getString(int code) {
        // A code not in the table, such as 12345, gets the fallback unknown-error message instead
        // of null.
        return messages.get(code, "未知错误");
    }
}
