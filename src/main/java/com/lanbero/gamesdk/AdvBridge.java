/*
 * Connects game-side JavaScript requests to the AnyThink ad SDK for rewarded videos, interstitials
 * and banners. Each ad kind has two overloads. The Action overload reads placementId from
 * act.extra, builds a reply Action and forwards each SDK callback to SDKBridge.callJS under a
 * callbackName. The Activity overload drives the SDK object itself. Loaded ads sit in the shared
 * static cacheAdvView keyed by placement id, so interstitials and banners must be preloaded before
 * their show paths do anything, while the rewarded show path creates a new ad when nothing is
 * cached. A static localExtra map, filled by setLocalExtra, setUserId and setUserCustomData, is
 * attached before rewarded loads and before banner and interstitial show loads; initAdvTopon
 * initialises the SDK and empties the cache.
 */
package com.lanbero.gamesdk;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.lanbero.gamesdk.common.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so cacheAdvView and localExtra are shared by all callers and all
 * placements for the life of the process.
 */
public class AdvBridge {


    /**
     * Small integer rectangle used by getPosInArea to find which screen quadrant a point falls in.
     * Ranges are half-open, so a point on the right or bottom edge lies outside.
     */
    static class Rectangle {
        public int x;
        public int y;
        public int width;
        public int height;

        public Rectangle() {

        }

        /**
         * Determines whether the top-left corner of this <code>Rectangle</code>
         * lies inside the specified <code>Rectangle</code>.
         *
         * @param r the specified <code>Rectangle</code>
         * @return    <code>true</code> if the top-left corner of this <code>Rectangle</code>
         *            lies inside the specified <code>Rectangle</code>;
         *            <code>false</code> otherwise.
         */
        boolean intersects(Rectangle r) {
            return x >= r.x && x < r.x + r.width && y >= r.y && y < r.y + r.height;
        }

        /**
         * Widens by h on both the left and the right, and by v on both the top and the bottom. For
         * example, x=10 and width=100 with grow(5,0) give x=5 and width=110.
         */
        void grow(int h,int v) {
            x -= h;
            y -= v;
            width += h * 2;
            height += v * 2;
        }

        /** returns whether or not this rectangle instance contains the given coordinates
         */
        public boolean contains(int x, int y) {
            // Example: a rectangle set to (0,0,540,960) contains (539,959) but not (540,0) or
            // (0,960), because the far edges are excluded.
            return x >= this.x && x < this.x + this.width && y >= this.y && y < this.y + this.height;
        }

        /**
         * The last two arguments are stored as extents, not as right and bottom coordinates;
         * contains adds them to x and y to get the far edges.
         */
        public void setBounds(int x,int y,int w, int h) {
            this.x = x;
            this.y = y;
            this.width = w;
            this.height = h;
        }

        /** Returns (x + width) / 2.
         */
        public int getCenterX() {
            return (x + width) / 2;
        }

        /** Returns (y + height) / 2.
         */
        public int getCenterY() {
            return (y + height) / 2;
        }

    }


    private static final String TAG="AdvBridge";

    public static void preloadRewardVideo(Activity activity, String placementId, ATRewardVideoListener rewardCallback)
    {
        // On a cache hit, the loaded callback fires at once and the method returns. No new load
        // runs and no listener is attached, so the cached ad keeps whichever listener was set on
        // it last.
        ATRewardVideoAd cachedData=SafeMap.transformTo(cacheAdvView,placementId,null);
        if(cachedData!=null)
        {
            if(rewardCallback!=null)rewardCallback.onRewardedVideoAdLoaded();
            return;
        }

        // The new ad is built on the passed activity. It enters the cache only after a successful
        // load, inside onRewardedVideoAdLoaded; a failed load leaves the cache untouched, so the
        // next preload tries again.
        final ATRewardVideoAd rewardVideoAd= new ATRewardVideoAd(activity,placementId);

        rewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onReward(ATAdInfo aTAdInfo) {
                if(rewardCallback!=null)rewardCallback.onReward(aTAdInfo);
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo aTAdInfo) {
                if(rewardCallback!=null)rewardCallback.onRewardedVideoAdClosed(aTAdInfo);
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                if(rewardCallback!=null)rewardCallback.onRewardedVideoAdFailed(adError);
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                if(rewardCallback!=null)rewardCallback.onRewardedVideoAdLoaded();
                // This runs after the caller's callback. Code in that callback that looks up
                // cacheAdvView for this placement will not find the ad yet on a first load.
                cacheAdvView.put(placementId, rewardVideoAd);
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo aTAdInfo) {
                if(rewardCallback!=null)rewardCallback.onRewardedVideoAdPlayClicked(aTAdInfo);
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo aTAdInfo) {
                if(rewardCallback!=null)rewardCallback.onRewardedVideoAdPlayEnd(aTAdInfo);
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo aTAdInfo) {
                if(rewardCallback!=null)rewardCallback.onRewardedVideoAdPlayFailed(adError,aTAdInfo);
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo aTAdInfo) {
                if(rewardCallback!=null)rewardCallback.onRewardedVideoAdPlayStart(aTAdInfo);
            }
        });

        // localExtra is passed on before load(); when it is null this step is skipped.
        if (localExtra!= null) {
            rewardVideoAd.setLocalExtra(localExtra);
        }

        rewardVideoAd.load();
    }

    /**
     * JS entry point for rewarded preload. It turns each SDK event into a callJS reply for the
     * requesting action.
     */
    public static void preloadRewardVideo(final Action act)
    {
        if(act==null)return;
        Map exData=act.extra;

        // retData and returnAction are made once and shared by every callback below. Each callback
        // overwrites callbackName and sends the same object, so a param written by an earlier
        // failure stays in the map for later callbacks.
        final HashMap retData=new HashMap();

        // The reply carries tag 2 instead of act.tag. errCode is 0 for failures as well, so JS
        // must tell the outcome from callbackName.
        final Action returnAction=new Action(act.action,2,retData);
        returnAction.meta=new Action.ActionMeta(0, StrUtils.getString(0));
        retData.put("errCode",returnAction.meta.errCode);

        String placementId = SafeMap.transformTo(exData, "placementId", null);
        // With no placementId, the request is dropped and JS gets no reply at all.
        if (placementId == null) return;
        retData.put("placementID",placementId);


        // The activity comes from AppSDK, not from the JS request, and the same activity is used
        // for later show calls.
        Activity activity= AppSDK.getInstance().getActContext();
        preloadRewardVideo(activity, placementId, new ATRewardVideoListener() {

            @Override
            public void onReward(ATAdInfo aTAdInfo) {
                retData.put("callbackName","onReward");
                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo aTAdInfo) {
                retData.put("callbackName","onRewardedVideoAdClosed");
                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                retData.put("callbackName","onRewardedVideoAdFailed");

                // The AdError is turned into JSON and then base64-encoded before it goes under
                // param, so JS must undo both layers to read it.
                String jsonStr = Utils.objectToJson(adError);
                String b64Str = Utils.base64Str(jsonStr);
                retData.put("param",b64Str);
                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                retData.put("callbackName", "onRewardedVideoAdLoaded");
                SDKBridge.callJS(returnAction);

            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo aTAdInfo) {
                retData.put("callbackName","onRewardedVideoAdPlayClicked");
                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo aTAdInfo) {
                retData.put("callbackName","onRewardedVideoAdPlayEnd");
                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo aTAdInfo) {
                retData.put("callbackName","onRewardedVideoAdPlayFailed");

                String jsonStr = Utils.objectToJson(adError);
                String b64Str = Utils.base64Str(jsonStr);
                retData.put("param",b64Str);
                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo aTAdInfo) {
                retData.put("callbackName","onRewardedVideoAdPlayStart");
                SDKBridge.callJS(returnAction);
            }
        });


    }

    public static void showRewardVideo(Activity activity, String placementId, ATRewardVideoListener rewardCallback)
    {

        // A cached ad from preloadRewardVideo is reused. Otherwise a new one is built on AppSDK's
        // activity, while show() later uses the activity passed in here.
        ATRewardVideoAd rewardVideoAd=SafeMap.transformTo(cacheAdvView,placementId,null);
        if(rewardVideoAd==null) {
            rewardVideoAd = new ATRewardVideoAd(AppSDK.getInstance().getActContext(), placementId);
        }

        final ATRewardVideoAd finalRewardVideoAd = rewardVideoAd;
        // A fresh listener is set on every call, including on a cached ad. Events from this load
        // and show therefore reach rewardCallback, not the callback given at preload.
        rewardVideoAd.setAdListener(new ATRewardVideoListener() {

            @Override
            public void onRewardedVideoAdLoaded() {
                // show(activity) runs on the passed activity only when isAdReady() is true inside
                // onRewardedVideoAdLoaded, and the caller's callback runs after it.
                if(finalRewardVideoAd.isAdReady()) {
                    finalRewardVideoAd.show(activity);
                }
                if(rewardCallback!=null)rewardCallback.onRewardedVideoAdLoaded();
            }

            @Override
            public void onReward(ATAdInfo aTAdInfo) {
                if(rewardCallback!=null)rewardCallback.onReward(aTAdInfo);
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo aTAdInfo) {
                if(rewardCallback!=null)rewardCallback.onRewardedVideoAdClosed(aTAdInfo);
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                if(rewardCallback!=null)rewardCallback.onRewardedVideoAdFailed(adError);
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo aTAdInfo) {
                if(rewardCallback!=null)rewardCallback.onRewardedVideoAdPlayClicked(aTAdInfo);
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo aTAdInfo) {
                if(rewardCallback!=null)rewardCallback.onRewardedVideoAdPlayEnd(aTAdInfo);
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo aTAdInfo) {
                if(rewardCallback!=null)rewardCallback.onRewardedVideoAdPlayFailed(adError,aTAdInfo);
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo aTAdInfo) {
                if(rewardCallback!=null)rewardCallback.onRewardedVideoAdPlayStart(aTAdInfo);
            }
        });

        if (localExtra!= null) {
            rewardVideoAd.setLocalExtra(localExtra);
        }

        // load() is called even for a cached ad that has already loaded. Display happens only from
        // the loaded callback, never here, and the cache entry is kept after showing.
        rewardVideoAd.load();
    }

    /**
     * Works like preloadRewardVideo(Action), with the same shared retData, the same tag 2 reply
     * and base64 error payloads, but routes through showRewardVideo.
     */
    public static void showRewardVideo(final Action act)
    {
        if(act==null)return;

        final Map exData=act.extra;

        final HashMap retData=new HashMap();
        final Action returnAction=new Action(act.action,2,retData);
        returnAction.meta=new Action.ActionMeta(0, StrUtils.getString(0));
        retData.put("errCode",returnAction.meta.errCode);

        final String placementId = SafeMap.transformTo(exData, "placementId", null);
        if (placementId == null) return;
        retData.put("placementID",placementId);

        Activity activity= AppSDK.getInstance().getActContext();
        showRewardVideo(activity, placementId, new ATRewardVideoListener() {

            @Override
            public void onReward(ATAdInfo aTAdInfo) {
                retData.put("callbackName","onReward");
                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo aTAdInfo) {
                retData.put("callbackName","onRewardedVideoAdClosed");
                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                retData.put("callbackName","onRewardedVideoAdFailed");

                String jsonStr = Utils.objectToJson(adError);
                String b64Str = Utils.base64Str(jsonStr);
                retData.put("param",b64Str);
                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                // showRewardVideo calls show() before forwarding this callback, so JS hears
                // onRewardedVideoAdLoaded after the ad has already been asked to display.
                retData.put("callbackName","onRewardedVideoAdLoaded");
                SDKBridge.callJS(returnAction);

            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo aTAdInfo) {
                retData.put("callbackName","onRewardedVideoAdPlayClicked");
                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo aTAdInfo) {
                retData.put("callbackName","onRewardedVideoAdPlayEnd");
                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo aTAdInfo) {
                retData.put("callbackName","onRewardedVideoAdPlayFailed");

                String jsonStr = Utils.objectToJson(adError);
                String b64Str = Utils.base64Str(jsonStr);
                retData.put("param",b64Str);
                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo aTAdInfo) {
                retData.put("callbackName","onRewardedVideoAdPlayStart");
                SDKBridge.callJS(returnAction);
            }
        });
    }

    /**
     * Extra load parameters shared by every placement and ad kind. It stays null until one of the
     * setters below runs, and while it is null no ad receives setLocalExtra.
     */
    private static HashMap<String,Object> localExtra = null;

    /**
     * Posts SDKBridge.hideLoading to the given activity's UI thread, so it can be called from any
     * thread.
     */
    private static void hideLoading(final Activity activity)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKBridge.hideLoading();
            }
        });

    }

    /**
     * One map holds ATRewardVideoAd, ATInterstitial and ATBannerView objects keyed by placement
     * id, and each read goes through SafeMap.transformTo with the type the caller expects. A
     * placement id used for two ad kinds would share one slot. Entries are added on successful
     * load and removed only by cleanCacheAdv or initAdvTopon.
     */
    private static final HashMap<String,Object> cacheAdvView=new HashMap<>();

    /**
     * The first non-null map is stored by reference, not copied, so later setUserId or
     * setUserCustomData calls write into the caller's own map. After that, new maps are merged
     * with putAll and a null argument is ignored. Passing null while localExtra is still null
     * leaves it null.
     */
    public static void setLocalExtra(HashMap<String,Object> exObj)
    {
        if(localExtra==null)
        {
            localExtra=exObj;
        }else if(exObj!=null)
        {
            localExtra.putAll(exObj);
        }
    }

    /**
     * Only the references are dropped. Banner views already attached to the window stay attached,
     * and later show calls will no longer find them.
     */
    public static void cleanCacheAdv()
    {
        cacheAdvView.clear();
    }

    /**
     * Creates localExtra even when userId is null. From then on every load passes a map, empty or
     * not, because the null checks on localExtra no longer skip it.
     */
    public static void setUserId(String userId) {
        if(localExtra==null) {
            localExtra = new HashMap<>();
        }
        if(userId!=null)localExtra.put("user_id",userId);
    }

    /**
     * Follows the same pattern as setUserId but uses the key user_custom_data; any object type is
     * accepted and stored as it is.
     */
    public static void setUserCustomData(Object userCustomData) {
        if(localExtra==null) {
            localExtra = new HashMap<>();
        }
        if(userCustomData!=null)localExtra.put("user_custom_data",userCustomData);
    }

    /**
     * ATSDK is called only when both TopOnAppID and TopOnAppKey are non-null; the cache is cleared
     * in every case. SubTopOnChannel is applied only when TopOnChannel is also set.
     */
    public static void initAdvTopon()
    {
        if(AppSDK.getInstance().getAppSDKConfig().TopOnAppID!=null
        &&AppSDK.getInstance().getAppSDKConfig().TopOnAppKey!=null)
        {
            ATSDK.init(AppSDK.getInstance().getActContext(),
                    AppSDK.getInstance().getAppSDKConfig().TopOnAppID,
                    AppSDK.getInstance().getAppSDKConfig().TopOnAppKey);

            // The TopOnDebug flag turns SDK network logging on or off. When true, it also runs the
            // SDK's integration check on the application context.
            ATSDK.setNetworkLogDebug(AppSDK.getInstance().getAppSDKConfig().TopOnDebug);

            if(AppSDK.getInstance().getAppSDKConfig().TopOnDebug) {
                ATSDK.integrationChecking(AppSDK.getInstance().getActContext().getApplicationContext());
            }

            Log.d(TAG,"TopOnSDK版本"+ATSDK.getSDKVersionName());

            // Channel settings apply only after init has run in this branch. A missing app id or
            // key skips all of them.
            if(AppSDK.getInstance().getAppSDKConfig().TopOnChannel != null)
            {
                ATSDK.setChannel(AppSDK.getInstance().getAppSDKConfig().TopOnChannel);

                if(AppSDK.getInstance().getAppSDKConfig().SubTopOnChannel != null)
                {
                    ATSDK.setSubChannel(AppSDK.getInstance().getAppSDKConfig().SubTopOnChannel);
                }

            }
        }

        // Clearing after init means ads cached before a re-initialisation are never reused;
        // callers must preload again.
        cacheAdvView.clear();

    }

    /**
     * preferPos is a Gravity value. It is used for the first layout params and, on the first
     * successful load, becomes the view tag that addBannerView reads later.
     */
    public static void preloadBannerAd(Activity activity,String placementId,int preferPos, ATBannerListener listener)
    {
        // 预加载banner
        if(placementId==null)return;

        // On a cache hit, loaded is reported at once and the method returns without a new load.
        // The cached view keeps its original tag even if preferPos differs now.
        ATBannerView bannerView=SafeMap.transformTo(cacheAdvView,placementId,null);
        if(bannerView!=null)
        {
            if(listener!=null)listener.onBannerLoaded();

            return;
        }

        final ATBannerView finalBannerView = new ATBannerView(activity);

        finalBannerView.setPlacementId(placementId);

        finalBannerView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {

                // Cache the view with its preferred gravity only once
                if(!cacheAdvView.containsKey(placementId))
                {
                    finalBannerView.setTag(preferPos);
                    cacheAdvView.put(placementId, finalBannerView);
                }

                if(listener!=null)listener.onBannerLoaded();
            }

            @Override
            public void onBannerFailed(AdError adError) {
                if(listener!=null)listener.onBannerFailed(adError);
            }

            @Override
            public void onBannerClicked(ATAdInfo entity) {
                if(listener!=null)listener.onBannerClicked(entity);
            }

            @Override
            public void onBannerShow(ATAdInfo entity) {
                if(listener!=null)listener.onBannerShow(entity);
            }

            @Override
            public void onBannerClose(ATAdInfo entity) {
                // Looks up the cached view instead of finalBannerView and detaches it from
                // whatever parent holds it. The cache entry stays, so showBannerAd can attach the
                // banner again later.
                ATBannerView bannerView=SafeMap.transformTo(cacheAdvView,placementId,null);
                if(bannerView!=null&&bannerView.getParent()!=null)((ViewGroup)bannerView.getParent()).removeView(bannerView);

                if(listener!=null)listener.onBannerClose(entity);
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo entity) {
                if(listener!=null)listener.onBannerAutoRefreshed(entity);
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                if(listener!=null)listener.onBannerAutoRefreshFail(adError);
            }
        });

        DisplayMetrics disp=activity.getResources().getDisplayMetrics();
        int width=disp.widthPixels;

        // Banner height is a quarter of screen width; a 1080 px wide screen gives 1080/4.0 = 270
        // px, truncated to int.
        int height=(int)(width/4.0f);

        finalBannerView.setLayoutParams(new FrameLayout.LayoutParams(width,height,preferPos));

        // Unlike the rewarded preload, no localExtra is applied on this banner preload path.
        finalBannerView.loadAd();

    }

    /**
     * Turns a rectangle, given by its two corners, into a Gravity value by counting which screen
     * quadrant each corner falls in. TOP is returned when no rule matches.
     */
    public static int getPosInArea(Point upLeft,Point downRight)
    {
        int gravity=Gravity.TOP;

        Point screenSize=new  Point();
        Display d= AppSDK.getInstance().getActContext().getWindowManager().getDefaultDisplay();
        // getRealSize reports the full physical display, including system bar areas, so quadrants
        // split the whole screen rather than the app window.
        d.getRealSize (screenSize);

        int screenX=screenSize.x;
        int screenY=screenSize.y;
        // Shifting right by one halves the size; a 1080x1920 screen gives centerX 540 and centerY
        // 960.
        int centerX=screenSize.x>>1;
        int centerY=screenSize.y>>1;

        Rectangle tl=new Rectangle();
        // setBounds takes width and height as extents, so each quadrant's far edge is its origin
        // plus the value passed here.
        tl.setBounds(0,0,centerX,centerY);

        Rectangle tr=new Rectangle();
        tr.setBounds(centerX,0,screenX,centerY);

        Rectangle bl=new Rectangle();
        bl.setBounds(0,centerY,centerX,screenY);

        Rectangle br=new Rectangle();
        br.setBounds(centerX,centerY,screenX,screenY);

        int tlCount=0;
        int trCount=0;
        int blCount=0;
        int brCount=0;

        // Each corner adds to at most one counter, tested in the order tl, tr, bl, br. Example on
        // 1080x1920: left 0, top 1700, width 1080, height 170 puts upLeft (0,1700) in bl and
        // downRight (1080,1870) in br, so blCount+brCount is 2 and the result is BOTTOM.
        if(tl.contains(upLeft.x,upLeft.y))tlCount++;
        else if(tr.contains(upLeft.x,upLeft.y))trCount++;
        else if(bl.contains(upLeft.x,upLeft.y))blCount++;
        else if(br.contains(upLeft.x,upLeft.y))brCount++;

        // Second example: left 0, top 0, width 300, height 100 puts both (0,0) and (300,100) in
        // tl, so tlCount+trCount is 2 and the result is TOP.
        if(tl.contains(downRight.x,downRight.y))tlCount++;
        else  if(tr.contains(downRight.x,downRight.y))trCount++;
        else if(bl.contains(downRight.x,downRight.y))blCount++;
        else if(br.contains(downRight.x,downRight.y))brCount++;

        // The order decides ties. Both corners in tl or tr give TOP, and both in bl or br give
        // BOTTOM, before LEFT or RIGHT is checked. Diagonal corners, or any corner in no quadrant,
        // fall through to the TOP default.
        if(tlCount+trCount==2)gravity=Gravity.TOP;
            else if(blCount+brCount==2)gravity=Gravity.BOTTOM;
            else if(tlCount+blCount==2)gravity=Gravity.LEFT;
            else if(trCount+brCount==2)gravity=Gravity.RIGHT;


        return gravity;
    }

    /**
     * JS entry point for banner preload. The banner's screen rectangle from JS picks the gravity
     * used when the banner is later attached.
     */
    public static void preloadBannerAd(Action act)
    {
        if(act==null)return;
        String placementId=null;

        Map exData=act.extra;

        placementId=SafeMap.transformTo(exData,"placementId",null);
        // The rectangle comes from a nested map under extra with the keys left, top, width and
        // height. A missing key reads as 0, while a missing extra map drops the request with no
        // reply.
        Map rectData=SafeMap.transformTo(exData,"extra",null);
        if(placementId==null||rectData==null)return;

        int nX= SafeMap.transformTo(rectData,"left",0);
        int nY=SafeMap.transformTo(rectData,"top",0);
        int nW=SafeMap.transformTo(rectData,"width",0);
        int nH=SafeMap.transformTo(rectData,"height",0);

        Point upLeft=new Point(nX,nY);
        // downRight lies just past the rectangle; left 100 with width 200 gives x 300.
        Point downRight=new Point(nX+nW,nY+nH);

        int nPos=getPosInArea(upLeft,downRight);

        Activity activity= AppSDK.getInstance().getActContext();

        preloadBannerAd(activity, placementId,nPos, new ATBannerListener() {
            @Override
            public void onBannerLoaded() {

                // Unlike the other bridges, every callback here builds a fresh map and reply
                // Action, and the reply keeps act.tag instead of tag 2.
                HashMap retData=new HashMap();
                retData.put("callbackName","onBannerLoaded");

                Action returnAction=new Action(act.action,act.tag,retData);
                returnAction.meta=new Action.ActionMeta(0, StrUtils.getString(0));
                retData.put("errCode",returnAction.meta.errCode);

                SDKBridge.callJS(returnAction);

            }

            @Override
            public void onBannerFailed(AdError adError) {

                HashMap retData=new HashMap();
                retData.put("callbackName","onBannerFailed");

                String jsonStr=Utils.objectToJson(adError);
                String b64Str=Utils.base64Str(jsonStr);

                retData.put("param",b64Str);

                Action returnAction=new Action(act.action,act.tag,retData);
                returnAction.meta=new Action.ActionMeta(0, StrUtils.getString(0));
                retData.put("errCode",returnAction.meta.errCode);

                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onBannerClicked(ATAdInfo entity) {
                HashMap retData=new HashMap();
                retData.put("callbackName","onBannerClicked");
                // ATAdInfo is stored as the object itself, not as base64 JSON like the AdError
                // payloads; how it reaches JS is up to SDKBridge.callJS.
                retData.put("param",entity);

                Action returnAction=new Action(act.action,act.tag,retData);
                returnAction.meta=new Action.ActionMeta(0, StrUtils.getString(0));
                retData.put("errCode",returnAction.meta.errCode);

                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onBannerShow(ATAdInfo entity) {
                HashMap retData=new HashMap();
                retData.put("callbackName","onBannerShow");
                retData.put("param",entity);

                Action returnAction=new Action(act.action,act.tag,retData);
                returnAction.meta=new Action.ActionMeta(0, StrUtils.getString(0));
                retData.put("errCode",returnAction.meta.errCode);

                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onBannerClose(ATAdInfo entity) {
                HashMap retData=new HashMap();
                retData.put("callbackName","onBannerClose");
                retData.put("param",entity);

                Action returnAction=new Action(act.action,act.tag,retData);
                returnAction.meta=new Action.ActionMeta(0, StrUtils.getString(0));
                retData.put("errCode",returnAction.meta.errCode);

                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo entity) {
                HashMap retData=new HashMap();
                retData.put("callbackName","onBannerAutoRefreshed");
                retData.put("param",entity);

                Action returnAction=new Action(act.action,act.tag,retData);
                returnAction.meta=new Action.ActionMeta(0, StrUtils.getString(0));
                retData.put("errCode",returnAction.meta.errCode);

                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                HashMap retData=new HashMap();
                retData.put("callbackName","onBannerAutoRefreshFail");

                String jsonStr=Utils.objectToJson(adError);
                String b64Str=Utils.base64Str(jsonStr);

                retData.put("param",b64Str);

                Action returnAction=new Action(act.action,act.tag,retData);
                returnAction.meta=new Action.ActionMeta(0, StrUtils.getString(0));
                retData.put("errCode",returnAction.meta.errCode);

                SDKBridge.callJS(returnAction);
            }
        });

    }

    public static void preloadInterstitialAd(Activity activity,String placementId, ATInterstitialListener listener)
    {
        // On a cache hit, loaded is reported at once and no new load starts.
        ATInterstitial interstitialAd= SafeMap.transformTo(cacheAdvView,placementId,null);
        if(interstitialAd!=null)
        {
            if(listener!=null)listener.onInterstitialAdLoaded();
            return;
        }

        interstitialAd=new ATInterstitial(activity, placementId);
        final ATInterstitial finalInterstitialAd = interstitialAd;
        interstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                // Here the ad is cached before the caller's callback runs, so that callback can
                // already find it in cacheAdvView; the rewarded preload does the opposite.
                cacheAdvView.put(placementId, finalInterstitialAd);
                if(listener!=null)listener.onInterstitialAdLoaded();
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                if(listener!=null)listener.onInterstitialAdLoadFail(adError);
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo entity) {
                if(listener!=null)listener.onInterstitialAdClicked(entity);
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo entity) {
                if(listener!=null)listener.onInterstitialAdShow(entity);
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo entity) {
                if(listener!=null)listener.onInterstitialAdClose(entity);
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo entity) {
                if(listener!=null)listener.onInterstitialAdVideoStart(entity);
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo entity) {
                if(listener!=null)listener.onInterstitialAdVideoEnd(entity);
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                if(listener!=null)listener.onInterstitialAdVideoError(adError);
            }
        });

        // No localExtra is applied on the interstitial preload; it is attached only on the show
        // path.
        interstitialAd.load();

    }

    public static void preloadInterstitialAd(Action act)
    {
        if(act==null)return;
        String placementId=null;

        placementId=SafeMap.transformTo(act.extra,"placementId",null);

        if(placementId==null)return;

        // One shared map and one reply Action with tag 2, as in the rewarded bridges. errCode
        // stays 0 on failure, and a param from an earlier error stays in the map.
        final HashMap retData=new HashMap();
        Action returnAction=new Action(act.action,2,retData);
        returnAction.meta=new Action.ActionMeta(0, StrUtils.getString(0));

        retData.put("errCode",returnAction.meta.errCode);
        retData.put("placementID",placementId);


        preloadInterstitialAd(AppSDK.getInstance().getActContext(), placementId, new ATInterstitialListener() {

            @Override
            public void onInterstitialAdClicked(ATAdInfo entity) {

                retData.put("callbackName","onInterstitialAdClicked");
                SDKBridge.callJS(returnAction);

            }

            @Override
            public void onInterstitialAdClose(ATAdInfo entity) {
                retData.put("callbackName","onInterstitialAdClose");
                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                retData.put("callbackName","onInterstitialAdLoadFail");

                String jsonStr=Utils.objectToJson(adError);
                String b64Str=Utils.base64Str(jsonStr);

                retData.put("param",b64Str);


                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onInterstitialAdLoaded() {
                retData.put("callbackName","onInterstitialAdLoaded");
                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo entity) {
                retData.put("callbackName","onInterstitialAdShow");
                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo entity) {
                retData.put("callbackName","onInterstitialAdVideoEnd");
                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                retData.put("callbackName","onInterstitialAdVideoError");
                String jsonStr=Utils.objectToJson(adError);
                String b64Str=Utils.base64Str(jsonStr);

                retData.put("param",b64Str);

                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo entity) {
                retData.put("callbackName","onInterstitialAdVideoStart");
                SDKBridge.callJS(returnAction);
            }
        });

    }

    public static void addBannerView(Activity activity, final ATBannerView bannerView)
    {

        // The tag must be the Integer gravity set in preloadBannerAd's onBannerLoaded. Unboxing a
        // null tag throws NullPointerException, and a non-Integer tag throws ClassCastException.
        int gravity=(int)bannerView.getTag();

        DisplayMetrics disp=activity.getResources().getDisplayMetrics();
        final int width=disp.widthPixels;

        // Size is recomputed from the current display with the same width and width/4 rule used at
        // preload, so a rotation since preload is picked up.
        final int height=(int)(width/4.0f);

        // Visibility is set on the calling thread before the posted add runs.
        bannerView.setVisibility(View.VISIBLE);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The banner is attached directly to the window's decor view, a FrameLayout, so
                // gravity places it relative to the whole window above the app content.
                ViewGroup mainView= (ViewGroup) activity.getWindow().getDecorView();
                FrameLayout.LayoutParams param=new FrameLayout.LayoutParams(width,height,gravity);
                mainView.addView(bannerView,param);

            }
        });

    }

    public static void showBannerAd(Activity activity,String placementId,ATBannerListener listener)
    {
        if(placementId==null)return;

        // Only cached banners are shown. With no cache entry nothing happens and the listener is
        // never called.
        ATBannerView bannerView=SafeMap.transformTo(cacheAdvView,placementId,null);
        if(bannerView!=null)
        {
            // Removal and addition both go through runOnUiThread in this order, so a view already
            // on screen is detached before it is re-added. Re-adding a view that still has a
            // parent would throw.
            removeBannerView(activity,bannerView);
            bannerView.setPlacementId(placementId);
            addBannerView(activity,bannerView);

            // The caller's listener is set directly, without the preload wrapper, so detaching the
            // view on close is left to it, as showBannerAd(Action) does.
            bannerView.setBannerAdListener(listener);

            // localExtra is attached only here on the banner side, right before the new load
            // request.
            if(localExtra!= null)bannerView.setLocalExtra(localExtra);

            bannerView.loadAd();

        }
    }

    /**
     * Posted to the activity's UI thread. The banner stays in cacheAdvView, so it can be shown
     * again.
     */
    public static void removeBannerView(Activity activity,final  ATBannerView bannerView)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup mainView= (ViewGroup)activity.getWindow().getDecorView();
                mainView.removeView(bannerView);
            }
        });

    }

    public static void hideBannerAd(Activity activity,String placementId)
    {
        final ATBannerView bannerView=SafeMap.transformTo(cacheAdvView,placementId,null);
        // Acts only on a cached view that currently has a parent. The cache entry is kept, so a
        // later showBannerAd can attach the banner again.
        if(bannerView!=null&&bannerView.getParent()!=null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewGroup mainView= (ViewGroup) activity.getWindow().getDecorView();

                    mainView.removeView(bannerView);
                }
            });
        }
    }

    public static void showBannerAd(final  Action act)
    {
        if(act==null)return;
        String placementId=null;

        placementId=SafeMap.transformTo(act.extra,"placementId",null);
        if(placementId==null)return;

        // One reply map with tag 2, shared by all callbacks and by the not-cached failure branch
        // below.
        final HashMap retData=new HashMap();
        Action returnAction=new Action(act.action,2,retData);
        returnAction.meta=new Action.ActionMeta(0, StrUtils.getString(0));

        retData.put("errCode",returnAction.meta.errCode);

        // The cache is checked here too, so a missing banner gets an explicit onBannerFailed
        // reply, since the Activity overload would otherwise stay silent.
        final ATBannerView bannerView = SafeMap.transformTo(cacheAdvView, placementId, null);

        if (bannerView != null) {

            Activity activity = AppSDK.getInstance().getActContext();

            showBannerAd(activity, placementId, new ATBannerListener() {
                @Override
                public void onBannerLoaded() {

                    Log.d(TAG, "onBannerLoaded");
                    retData.put("callbackName", "onBannerLoaded");

                    SDKBridge.callJS(returnAction);

                }

                @Override
                public void onBannerFailed(AdError adError) {
                    retData.put("callbackName", "onBannerFailed");

                    String jsonStr = Utils.objectToJson(adError);
                    String b64Str = Utils.base64Str(jsonStr);

                    Log.d(TAG, "onBannerFailed : "+jsonStr);

                    retData.put("param", b64Str);

                    SDKBridge.callJS(returnAction);
                }

                @Override
                public void onBannerClicked(ATAdInfo entity) {
                    Log.d(TAG, "onBannerClicked");
                    retData.put("callbackName", "onBannerClicked");

                    SDKBridge.callJS(returnAction);
                }

                @Override
                public void onBannerShow(ATAdInfo entity) {
                    Log.d(TAG, "onBannerShow");
                    retData.put("callbackName", "onBannerShow");

                    SDKBridge.callJS(returnAction);
                }

                @Override
                public void onBannerClose(ATAdInfo entity) {
                    // Close detaches the view here because showBannerAd passes this listener
                    // without the preload wrapper that would otherwise remove it.
                    removeBannerView(AppSDK.getInstance().getActContext(),bannerView);

                    Log.d(TAG, "onBannerClose");
                    retData.put("callbackName", "onBannerClose");
                    retData.put("param", entity);

                    SDKBridge.callJS(returnAction);
                }

                @Override
                public void onBannerAutoRefreshed(ATAdInfo entity) {
                    Log.d(TAG, "onBannerAutoRefreshed");

                    retData.put("callbackName", "onBannerAutoRefreshed");

                    SDKBridge.callJS(returnAction);
                }

                @Override
                public void onBannerAutoRefreshFail(AdError adError) {
                    Log.d(TAG, "onBannerAutoRefreshFail");

                    retData.put("callbackName", "onBannerAutoRefreshFail");
                    String jsonStr = Utils.objectToJson(adError);
                    String b64Str = Utils.base64Str(jsonStr);
                    retData.put("param", b64Str);

                    SDKBridge.callJS(returnAction);
                }
            });
        }else {
            retData.put("callbackName", "onBannerFailed");

            // The error payload uses the local AdvError type, turned into JSON and base64-encoded
            // the same way as the SDK's AdError objects, so JS can parse both alike.
            AdvError err = new AdvError("8001", "adv not load");
            String jsonStr = Utils.objectToJson(err);
            String b64Str = Utils.base64Str(jsonStr);

            retData.put("param", b64Str);

            SDKBridge.callJS(returnAction);
        }
    }

    public static void hideBannerAd(Action act)
    {
        if(act==null)return;
        String placementId=null;

        placementId=SafeMap.transformTo(act.extra,"placementId",null);
        if(placementId==null)return;
        // The removal is only queued for the UI thread and the reply goes out straight after, so
        // JS may hear back before the view is gone. The reply carries act.tag and has no
        // callbackName.
        hideBannerAd(AppSDK.getInstance().getActContext(),placementId);

        final HashMap retData=new HashMap();
        Action returnAction=new Action(act.action,act.tag,retData);
        returnAction.meta=new Action.ActionMeta(0, StrUtils.getString(0));

        retData.put("errCode",returnAction.meta.errCode);

        SDKBridge.callJS(returnAction);
    }

    /**
     * Returns silently when the placement is not cached, so the listener is never called.
     * show(activity) runs only when isAdReady() is true inside onInterstitialAdLoaded.
     */
    public static void showInterstitialAd(Activity activity,String placementId,ATInterstitialListener listener)
    {
        ATInterstitial interstitialAd= SafeMap.transformTo(cacheAdvView,placementId,null);
        if(interstitialAd==null)return;

        // A listener is set on every call, so events from this load reach the listener of the
        // latest caller.
        interstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                if(interstitialAd.isAdReady()) {

                    interstitialAd.show(activity);
                }

                if(listener!=null)listener.onInterstitialAdLoaded();
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                if(listener!=null)listener.onInterstitialAdLoadFail(adError);
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo entity) {
                if(listener!=null)listener.onInterstitialAdClicked(entity);
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo entity) {
                if(listener!=null)listener.onInterstitialAdShow(entity);
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo entity) {
                if(listener!=null)listener.onInterstitialAdClose(entity);
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo entity) {
                if(listener!=null)listener.onInterstitialAdVideoStart(entity);
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo entity) {
                if(listener!=null)listener.onInterstitialAdVideoEnd(entity);
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                if(listener!=null)listener.onInterstitialAdVideoError(adError);
            }
        });

        // localExtra, when set, is passed on before the final load() call.
        if(localExtra!= null)interstitialAd.setLocalExtra(localExtra);

        // load() is called again on the cached ad, and the cache entry is kept after showing, so
        // the same ad object is reused on the next show.
        interstitialAd.load();
    }

    public static void showInterstitialAd(final Action act)
    {
        if(act==null)return;
        String placementId=null;
        placementId=SafeMap.transformTo(act.extra,"placementId",null);

        if(placementId==null)return;

        final HashMap retData=new HashMap();
        Action returnAction=new Action(act.action,2,retData);
        returnAction.meta=new Action.ActionMeta(0, StrUtils.getString(0));

        retData.put("errCode",returnAction.meta.errCode);
        retData.put("placementID",placementId);

        Activity activity= AppSDK.getInstance().getActContext();
        // If the placement was never preloaded, the call returns without invoking any callback, so
        // JS gets no reply for this request.
        showInterstitialAd(activity, placementId, new ATInterstitialListener() {

            @Override
            public void onInterstitialAdClicked(ATAdInfo entity) {

                retData.put("callbackName","onInterstitialAdClicked");
                SDKBridge.callJS(returnAction);

            }

            @Override
            public void onInterstitialAdClose(ATAdInfo entity) {
                retData.put("callbackName","onInterstitialAdClose");
                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                retData.put("callbackName","onInterstitialAdLoadFail");

                String jsonStr=Utils.objectToJson(adError);
                String b64Str=Utils.base64Str(jsonStr);

                Log.d(TAG,"onInterstitialAdLoadFail : "+Utils.objectToJson(adError));

                retData.put("param",b64Str);


                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onInterstitialAdLoaded() {
                retData.put("callbackName","onInterstitialAdLoaded");
                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo entity) {
                retData.put("callbackName","onInterstitialAdShow");
                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo entity) {
                retData.put("callbackName","onInterstitialAdVideoEnd");
                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                retData.put("callbackName","onInterstitialAdVideoError");
                String jsonStr=Utils.objectToJson(adError);
                String b64Str=Utils.base64Str(jsonStr);

                retData.put("param",b64Str);

                SDKBridge.callJS(returnAction);
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo entity) {
                retData.put("callbackName","onInterstitialAdVideoStart");
                SDKBridge.callJS(returnAction);
            }
        });

    }

    /**
     * Plain code and description holder, turned into JSON by Utils.objectToJson when a banner is
     * requested for a placement with nothing cached.
     */
    static class AdvError {
        String code;
        String desc;

        public AdvError(String code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public String getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

}
