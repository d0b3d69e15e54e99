/*
 * Plays the WeChat app's part in the SDK's login and share flows under Robolectric. installWechat
 * adds the package that the OpenSDK looks for, and wechatAnswers delivers WeChat's reply by
 * creating WXEntryActivity and calling its onResp. Each test starts a bridge call, delivers a
 * reply, and checks the first Action collected in answers. The cancelled login also checks the log
 * that GameServerStub received.
 */
package com.lanbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lanbero.gamesdk.SDKBridge;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.wechat.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WechatTest extends SdkTestBase {
    /**
     * Holds answers to calls that are only answered after wechatAnswers runs. call() cannot be
     * used for these, because it waits for the answer before it returns.
     */
    private final List<Action> answers = new CopyOnWriteArrayList<>();

    /** The WeChat app, as far as the OpenSDK's installed check sees it. */
    private void installWechat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        // Without this package the SDK treats WeChat as absent and answers 10011, as the last test
        // checks.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** WeChat answers by starting WXEntryActivity, which gets the answer in onResp. */
    private static void wechatAnswers(BaseResp resp) {
        // A new WXEntryActivity is created for each reply, and onResp is called on it directly.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
    }

    private static SendAuth.Resp authResp(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return resp;
    }

    private static SendMessageToWX.Resp shareResp(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void wechatLoginLogsInWithWechatsCode() {
        installWechat();
        SDKBridge.wechatLogin(answers::add);
        // The auth code goes on to the server, which keys the account on "we:" plus the code. The
        // answer's tp is app-we.
        wechatAnswers(authResp(BaseResp.ErrCode.ERR_OK, "code-of-alice"));
        assertTrue(waitUntil(() -> !answers.isEmpty()));
        assertEquals(0, answers.get(0).meta.errCode);
        assertEquals("app-we", answers.get(0).extra.get("tp"));
    }

    @Test
    public void cancelledWechatLoginAnswers10020AndIsLogged() {
        installWechat();
        SDKBridge.wechatLogin(answers::add);
        // A cancel carries no code. The SDK answers 10020 and posts a login_fail event, which
        // GameServerStub keeps for receivedLogs.
        wechatAnswers(authResp(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        assertTrue(waitUntil(() -> !answers.isEmpty()));
        assertEquals(10020, answers.get(0).meta.errCode);
        assertTrue(waitUntil(() -> server.receivedLogs().stream().anyMatch(log -> "login_fail".equals(log.get("eventName")))));
    }

    @Test
    public void urlShareAnswersWechatsResultAndOneShareWaitsAtATime() {
        installWechat();
        // This share stays open until wechatAnswers runs. The image share started next therefore
        // finds a share still waiting and answers 10097.
        SDKBridge.wechatUrlShare("https://example.com/a", "test", "title", "desc", null, SDKBridge.WECHAT_SHARE_FRIENDS, answers::add);
        Action second = call(cb -> SDKBridge.wechatImageShareByBase64("aGk=", "test", 0, cb));
        assertEquals(10097, second.meta.errCode);
        wechatAnswers(shareResp(BaseResp.ErrCode.ERR_OK));
        assertTrue(waitUntil(() -> !answers.isEmpty()));
        assertEquals(0, answers.get(0).meta.errCode);

        // The list is cleared so that index 0 holds the second share's answer. A user cancel gives
        // 10037.
        answers.clear();
        SDKBridge.wechatUrlShare("https://example.com/b", "test", "title", "desc", null, SDKBridge.WECHAT_SHARE_CIRCLE_OF_FRIENDS, answers::add);
        wechatAnswers(shareResp(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertTrue(waitUntil(() -> !answers.isEmpty()));
        assertEquals(10037, answers.get(0).meta.errCode);
    }

    @Test
    public void withoutWechatInstalledItAnswersSo() {
        // No package is installed in this test, so isInstalled is false, and bind, login and share
        // each answer 10011.
        assertEquals(false, call(SDKBridge::isWxAppInstalled).extra.get("isInstalled"));
        assertEquals(10011, call(cb -> SDKBridge.bindPlatform("app-we", cb)).meta.errCode);
        assertEquals(10011, call(SDKBridge::wechatLogin).meta.errCode);
        assertEquals(10011, call(cb -> SDKBridge.wechatUrlShare("https://example.com", "t", "t", "d", null, 0, cb)).meta.errCode);
    }
}
