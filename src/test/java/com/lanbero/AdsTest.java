/*
 * Checks the ad bridges through JS messages: the TopOn reward video, banner and interstitial
 * flows, the 233 channel answers, and the CmEntry library's init and play. send wraps an action
 * and its extra into a tag-2 message, and jsGot waits for a script with a given action and
 * callbackName. decodedParam reads a script's base64 param, and banners are looked for among the
 * direct children of the activity's decor view.
 */
package com.lanbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerView;
import com.lanbero.gamesdk.SDKBridge;
import com.lanbero.server.GameServerStub;
import com.meta.android.mpg.cm.CmEntry;
import com.meta.android.mpg.cm.api.VideoShowListener;
import com.meta.app.WrapperActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsTest extends SdkTestBase {

    private void send(String action, String extra) {
        // For example, send("x", "{}") gives {"action":"x","tag":2,"extra":{}}.
        SDKBridge.receiveMsgFromHSDK("{\"action\":\"" + action + "\",\"tag\":2,\"extra\":" + extra + "}");
    }

    private boolean jsGot(String action, String callbackName) {
        // The quotes are matched as \" because the JSON sits escaped inside the emitted script
        // string.
        return waitUntil(() -> scripts.stream().anyMatch(s -> s.contains("\\\"action\\\":\\\"" + action + "\\\"")
                && s.contains("\\\"callbackName\\\":\\\"" + callbackName + "\\\"")));
    }

    private static String decodedParam(String script) {
        String needle = "\\\"param\\\":\\\"";
        // Takes the text after the escaped "param":" key up to the next escaped quote, then
        // base64-decodes it as UTF-8.
        int start = script.indexOf(needle) + needle.length();
        return new String(Base64.decode(script.substring(start, script.indexOf("\\\"", start)), Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    private ATBannerView findBanner() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Only the direct children of the decor view are checked.
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child instanceof ATBannerView) {
                return (ATBannerView) child;
            }
        }
        return null;
    }

    @Test
    public void rewardVideoLoadsAndPlaysThrough() {
        send("preload_topon_reward_video_ad", "{\"placementId\":\"reward-1\"}");
        // Preload must report loaded before show is sent; show must then produce each of play
        // start, reward and closed.
        assertTrue(jsGot("preload_topon_reward_video_ad", "onRewardedVideoAdLoaded"));
        send("show_topon_reward_video_ad", "{\"placementId\":\"reward-1\"}");
        for (String callback : new String[]{"onRewardedVideoAdPlayStart", "onReward", "onRewardedVideoAdClosed"}) {
            assertTrue(callback, jsGot("show_topon_reward_video_ad", callback));
        }
        assertTrue(scriptFor("show_topon_reward_video_ad").contains("reward-1"));
    }

    @Test
    public void rewardVideoWithoutPlacementFailsWithTheError() {
        // An empty placementId fails the preload, and the decoded param carries the reason text.
        send("preload_topon_reward_video_ad", "{\"placementId\":\"\"}");
        assertTrue(jsGot("preload_topon_reward_video_ad", "onRewardedVideoAdFailed"));
        assertTrue(decodedParam(scriptFor("preload_topon_reward_video_ad")).contains("placement id is empty"));
    }

    @Test
    public void bannerShowsAfterPreloadAndHidesAndALowerCornerOneSitsAtTheBottom() {
        // Show with no preloaded banner fails with 8001 in the param.
        send("show_topon_banner", "{\"placementId\":\"banner-0\"}");
        assertTrue(jsGot("show_topon_banner", "onBannerFailed"));
        assertTrue(decodedParam(scriptFor("show_topon_banner")).contains("8001"));

        // The banner's position and size go in a nested extra: left 0, top 1700, width 1080,
        // height 200.
        send("preload_topon_banner_ad", "{\"placementId\":\"banner-1\",\"extra\":{\"left\":0,\"top\":1700,\"width\":1080,\"height\":200}}");
        assertTrue(jsGot("preload_topon_banner_ad", "onBannerLoaded"));
        send("show_topon_banner", "{\"placementId\":\"banner-1\"}");
        assertTrue(jsGot("show_topon_banner", "onBannerShow"));
        assertNotNull(findBanner());

        send("hide_topon_banner", "{\"placementId\":\"banner-1\"}");
        // Polled, because the view may leave the decor only after the bridge acts.
        assertTrue(waitUntil(() -> findBanner() == null));

        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(screen);
        // Cleared so the next jsGot cannot match the earlier banner's loaded script.
        scripts.clear();
        // The top is at three quarters of the screen height and the width is a quarter of the
        // screen width; on a 1080x1920 screen that gives top 1440, width 270 and height 10.
        send("preload_topon_banner_ad", "{\"placementId\":\"banner-2\",\"extra\":{\"left\":0,\"top\":" + screen.y * 3 / 4
                + ",\"width\":" + screen.x / 4 + ",\"height\":10}}");
        assertTrue(jsGot("preload_topon_banner_ad", "onBannerLoaded"));
        send("show_topon_banner", "{\"placementId\":\"banner-2\"}");
        assertTrue(waitUntil(() -> findBanner() != null));
        // A banner placed this low must be laid out with BOTTOM gravity.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) findBanner().getLayoutParams()).gravity);
    }

    @Test
    public void interstitialLoadsAndShows() {
        send("preload_topon_interstitial_video_ad", "{\"placementId\":\"inter-1\"}");
        assertTrue(jsGot("preload_topon_interstitial_video_ad", "onInterstitialAdLoaded"));
        send("show_topon_interstitial_ad", "{\"placementId\":\"inter-1\"}");
        assertTrue(jsGot("show_topon_interstitial_ad", "onInterstitialAdShow"));
        // Show and close both arrive under the show action.
        assertTrue(jsGot("show_topon_interstitial_ad", "onInterstitialAdClose"));
    }

    @Test
    public void bridgeAnswersForThe233Channel() {
        // show_ad_233 is answered with 10000, and get_app_channel reports the channel
        // haoyoukuaibao.
        send("show_ad_233", "{}");
        assertTrue(scriptFor("show_ad_233").contains("10000"));
        send("get_app_channel", "{}");
        assertTrue(scriptFor("get_app_channel").contains("haoyoukuaibao"));
    }

    @Test
    public void cmLibraryVerifiesThenPlaysThrough233App() throws Exception {
        Application app = activity.getApplication();
        List<String> events = new CopyOnWriteArrayList<>();
        VideoShowListener listener = new VideoShowListener() {
            public void onVideoShow() { events.add("show"); }
            public void onVideoShowSkip() { events.add("skip"); }
            public void onVideoShowFail(String msg) { events.add("fail:" + msg); }
            public void onVideoReward() { events.add("reward"); }
            public void onVideoClose(boolean completed) { events.add("close:" + completed); }
            public void onVideoClick() { events.add("click"); }
        };
        // With the server stopped, init must report network error. A showVideo before a successful
        // init then fails at once with uninitialized verification.
        GameServerStub.stop();
        CmEntry.initialize(app, "key-1", events::add);
        assertTrue(waitUntil(() -> events.contains("network error")));
        CmEntry.showVideo(activity, 1, listener);
        assertTrue(events.contains("fail:uninitialized verification"));

        events.clear();
        server = GameServerStub.start();
        // Registers the app package with key-1, so key-2 gets verification failed and key-1 gets
        // success.
        server.registerMetaApp(app.getPackageName(), "key-1");
        CmEntry.initialize(app, "key-2", events::add);
        assertTrue(waitUntil(() -> events.contains("verification failed")));
        CmEntry.initialize(app, "key-1", events::add);
        assertTrue(waitUntil(() -> events.contains("success")));

        // Registers a com.meta.box activity that answers the wrapper intent, so that showVideo can
        // start it.
        ComponentName metaApp = new ComponentName("com.meta.box", WrapperActivity.class.getName());
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(metaApp);
        IntentFilter filter = new IntentFilter("com.meta.mpg.cm.wrapper");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(metaApp, filter);
        events.clear();
        CmEntry.showVideo(activity, 1, listener);
        // showVideo starts the wrapper action; creating WrapperActivity from that intent runs the
        // play, which reports back to the listener.
        Intent wrapper = shadowOf(app).getNextStartedActivity();
        assertEquals("com.meta.mpg.cm.wrapper", wrapper.getAction());
        Robolectric.buildActivity(WrapperActivity.class, wrapper).create();
        // Exactly show, reward and close(true) must arrive, in that order.
        assertTrue(waitUntil(() -> events.size() == 3));
        assertEquals(List.of("show", "reward", "close:true"), events);
    }
}
