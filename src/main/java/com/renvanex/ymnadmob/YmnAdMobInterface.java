/*
 * Connects the Google Mobile Ads SDK to a plugin framework that calls the @YFunction methods by
 * name. Those methods load and show banner, interstitial and rewarded ads, and report each outcome
 * through sendResult as an int result code plus a text message. Banner state is kept in two flags:
 * requestBannerAd and its listener set them, and showBannerAd consumes them. Interstitial and
 * rewarded readiness is asked of the SDK objects instead. A request has to come before a show,
 * because a show with nothing loaded only reports an unready code. The interstitial and rewarded
 * objects are created on their first request and reused after that, and the activity lifecycle
 * hooks pause, resume and release them.
 */
package com.renvanex.ymnadmob;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvanex.ymnsdk.feature.YmnPluginWrapper;
import com.renvanex.ymnsdk.feature.protocol.YFunction;
import com.renvanex.ymnsdk.feature.protocol.YPlugin;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Function: 接入AdMob平台,提供banner广告、插屏广告和激励广告的展示<br/>
 */
@YPlugin(entrance= YPlugin.Entrance.ACTIVITY, strategy = YPlugin.Policy.FORCE)
public class YmnAdMobInterface extends YmnPluginWrapper implements RewardedVideoAdListener {

    private final String TAG = "YMNADMOB";
    private AdView bannerAdView = null;
    private AdRequest bannerAdRequest = null;
    /**
     * True from a banner request until the first onAdLoaded after it, so a later onAdLoaded on the
     * same view, such as a refresh, sends no second success result.
     */
    private boolean isBannerRequested = false;
    /**
     * True only between a successful load and the next showBannerAd; a failed load also clears it.
     */
    private boolean isBannerReady = false;

    @Override
    public void onInit(Context context) {
        super.onInit(context);
        // The plugin is marked as initialized as soon as this call returns; it does not wait for
        // any SDK callback.
        MobileAds.initialize(getActivity(), "YOUR_ADMOB_APP_ID");
        setInited(true);
        setIniting(false);
    }

    @YFunction(name = "ymnadmob_request_banner_ad")
    public void requestBannerAd(String adUnitId){
        // Set before the new view is built, so the listener attached below sees the request as
        // pending when its first load completes.
        isBannerRequested = true;
        // Each request builds a fresh view; readiness and the shown banner refer only to the
        // latest one, so the banner of an earlier request is taken off the screen and released.
        if (bannerAdView != null) {
            ((ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content)).removeView(bannerAdView);
            bannerAdView.destroy();
        }
        // The view is built from getContext() but is later added to the activity's content view
        // and removed from it.
        bannerAdView = new AdView(getContext());
        // SMART_BANNER takes the full screen width and picks its height from the screen size.
        bannerAdView.setAdSize(AdSize.SMART_BANNER);
        bannerAdView.setAdUnitId(adUnitId);
        // A plain request with no targeting; the field is only read by the loadAd call at the end
        // of this method.
        bannerAdRequest = new AdRequest.Builder().build();
        bannerAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // If two loads complete in a row, only the first one marks the banner ready and
                // sends the success code.
                if(isBannerRequested){
                    isBannerReady = true;
                    isBannerRequested = false;
                    sendResult(YMNADMOB_BANNER_REQUEST_SUCCESS,"bannar请求成功");
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Cleared before the code is checked, so even an unmapped error code leaves
                // showBannerAd reporting unready.
                isBannerReady = false;
                // Any code other than these four clears readiness but sends no result.
                if(errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR){
                    sendResult(YMNADMOB_BANNER_REQUEST_ERROR,"AdMobBannar-内部出现问题；例如，收到广告服务器的无效响应");
                }else if(errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST){
                    sendResult(YMNADMOB_BANNER_REQUEST_ERROR,"AdMobBannar-广告请求无效；例如，广告单元 ID 不正确");
                }else if(errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR){
                    sendResult(YMNADMOB_BANNER_REQUEST_ERROR,"AdMobBannar-由于网络连接问题，广告请求失败");
                }else if(errorCode == AdRequest.ERROR_CODE_NO_FILL){
                    sendResult(YMNADMOB_BANNER_REQUEST_ERROR,"AdMobBannar广告请求成功，但由于缺少广告资源，未返回广告");
                }
            }

            @Override
            public void onAdOpened() {
                // Opening the banner is reported to the caller as a click.
                sendResult(YMNADMOB_BANNER_CLICKED,"点击了admob的bannar广告");
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                // hideBannerAd sends the closed result.
                hideBannerAd();
            }
        });
        // Loading is asynchronous: this method returns at once, and the outcome arrives only
        // through the listener above.
        bannerAdView.loadAd(bannerAdRequest);
    }

    @YFunction(name = "ymnadmob_is_banner_ad_ready")
    public void isBannerAdReady(){
        // Answers from the local flag without asking the AdView, so the answer is unready once the
        // banner has been shown, even though the view still holds an ad.
        if(isBannerReady){
            sendResult(YMNADMOB_BANNER_READY,"admobbannar准备完毕");
        }else{
            sendResult(YMNADMOB_BANNER_UNREADY,"admobbannar未准备完毕");
        }
    }

    @YFunction(name = "ymnadmob_show_banner_ad")
    public void showBannerAd(){
        // Readiness is cleared before the view is added, so a second show call reports unready
        // instead of adding a view that already has a parent, which addView rejects with an
        // exception.
        if(isBannerReady){
            sendResult(YMNADMOB_BANNER_DISPLAYED,"admob横幅展示");
            isBannerReady = false;
            // Full width and its own height; the bottom gravity docks the banner to the lower edge
            // of the content frame, on top of the app's layout.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            ViewGroup contentView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            contentView.addView(bannerAdView,layoutParams);
        }else{
            sendResult(YMNADMOB_BANNER_UNREADY,"admobbannar未准备完毕");
        }
    }

    @YFunction(name = "ymnadmob_hide_banner_ad")
    public void hideBannerAd(){
        // Detaches the view but neither destroys it nor touches the flags. The closed code is sent
        // whenever a view exists, even one that was never shown, because removing a view that is
        // not a child does nothing.
        if(bannerAdView!=null){
            ViewGroup contentView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            contentView.removeView(bannerAdView);
            sendResult(YMNADMOB_BANNER_CLOSED,"关闭了admob的bannar广告");
        }
    }

    @YFunction(name = "ymnadmob_request_interstitial_ad")
    public void ymnadmob_request_interstitial_ad(String adUnitId){
        // The first adUnitId received is the one used for every later interstitial load, because
        // the ad object is configured only once.
        initInterstitialAd(adUnitId);
    }

    @YFunction(name = "ymnadmob_is_interstitial_ad_ready")
    public void ymnadmob_is_interstitial_ad_ready(){
        // Readiness comes from the SDK object itself, so it turns false again once the loaded ad
        // has been shown.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            sendResult(YMNADMOB_INTERSTITIAL_READY,"AdMob插屏广告准备完毕");
        } else {
            sendResult(YMNADMOB_INTERSTITIAL_UNREADY,"AdMob插屏广告未准备完毕");
        }
    }

    @YFunction(name = "ymnadmob_show_interstitial_ad")
    public void ymnadmob_show_interstitial_ad(){
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            // The displayed code is not sent here; it comes from the listener's onAdOpened
            // callback.
            mInterstitialAd.show();
        } else {
            sendResult(YMNADMOB_INTERSTITIAL_UNREADY,"AdMob插屏广告未准备完毕");
        }
    }

    @YFunction(name = "ymnadmob_request_reward_ad")
    public void ymnadmob_request_reward_ad(String adUnitId){
        initRewardedAd(adUnitId);
    }

    @YFunction(name = "ymnadmob_is_reward_ad_ready")
    public void ymnadmob_is_reward_ad_ready(){
        if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
            sendResult(YMNADMOB_REWARD_READY,"AdMob奖励广告准备完毕");
        } else {
            sendResult(YMNADMOB_REWARD_UNREADY,"AdMob奖励广告未准备完毕");
        }
    }

    @YFunction(name = "ymnadmob_show_reward_ad")
    public void ymnadmob_show_reward_ad(){
        if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            sendResult(YMNADMOB_REWARD_UNREADY,"AdMob奖励广告未准备完毕");
        }
    }

    /************************************结果码***********************************/
    /**
     * AdMob广告请求成功
     */
    private static final int YMNADMOB_BANNER_REQUEST_SUCCESS = 12320;
    /**
     * AdMob广告请求失败
     */
    private static final int YMNADMOB_BANNER_REQUEST_ERROR = 12321;
    /**
     * 横幅广告已展示
     */
    private static final int YMNADMOB_BANNER_DISPLAYED = 12322;
    /**
     * 横幅广告已关闭
     */
    private static final int YMNADMOB_BANNER_CLOSED = 12323;
    /**
     * 横幅广告被点击
     */
    private static final int YMNADMOB_BANNER_CLICKED = 12324;
    /**
     * 横幅广告准备完毕
     */
    private static final int YMNADMOB_BANNER_READY = 12326;
    /**
     * 横幅广告未准备完毕
     */
    private static final int YMNADMOB_BANNER_UNREADY = 12327;

    /**
     * AdMob插屏加载成功回调
     */
    private static final int YMNADMOB_INTERSTITIAL_REQUEST_SUCCESS = 12300;
    /**
     * AdMob插屏加载失败回调
     */
    private static final int YMNADMOB_INTERSTITIAL_REQUEST_FAIL = 12301;
    /**
     * 关闭了AdMob插屏
     */
    private static final int YMNADMOB_INTERSTITIAL_CLOSE = 12302;
    /**
     * AdMob插屏广告展示
     */
    private static final int YMNADMOB_INTERSTITIAL_DISPLAYED = 12303;
    /**
     * 点击了AdMob广告
     */
    private static final int YMNADMOB_INTERSTITIAL_CLICKED = 12304;
    /**
     * AdMob插屏广告准备完毕
     */
    private static final int YMNADMOB_INTERSTITIAL_READY = 12305;
    /**
     * AdMob插屏广告未准备完毕
     */
    private static final int YMNADMOB_INTERSTITIAL_UNREADY = 12306;

    /**
     * AdMob奖励式广告加载成功回调
     */
    private static final int YMNADMOB_REWARD_REQUEST_SUCCESS = 12307;
    /**
     * AdMob奖励式广告加载失败回调
     */
    private static final int YMNADMOB_REWARD_REQUEST_ERROR = 12308;
    /**
     * AdMob奖励式广告展示
     */
    private static final int YMNADMOB_REWARD_DISPLAYED = 12309;
    /**
     * 关闭了AdMob奖励式广告
     */
    private static final int YMNADMOB_REWARD_CLOSED = 12310;
    /**
     * 点击了AdMob奖励式广告
     */
    private static final int YMNADMOB_REWARD_CLICKED = 12311;
    /**
     * 看完了AdMob奖励式广告
     */
    private static final int YMNADMOB_REWARD_GETREWARD = 12312;
    /**
     * AdMob奖励式广告准备完毕
     */
    private static final int YMNADMOB_REWARD_READY = 12313;
    /**
     * AdMob奖励式广告未准备完毕
     */
    private static final int YMNADMOB_REWARD_UNREADY = 12314;

    /**
     * Null until the first interstitial request. After that it keeps the same listener and ad unit
     * id for the life of the plugin.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * 加载插屏
     * @param adUnitId 插屏广告的id
     */
    public void initInterstitialAd(String adUnitId) {
        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId(adUnitId);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.e(TAG,"AdMob插屏加载成功");
                    sendResult(YMNADMOB_INTERSTITIAL_REQUEST_SUCCESS,"AdMob插屏加载成功");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // No readiness flag is kept here; an error code outside these four only
                    // reaches the log below.
                    if(errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR){
                        sendResult(YMNADMOB_INTERSTITIAL_REQUEST_FAIL,"AdMob插屏-内部出现问题；例如，收到广告服务器的无效响应");
                    }else if(errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST){
                        sendResult(YMNADMOB_INTERSTITIAL_REQUEST_FAIL,"AdMob插屏-广告请求无效；例如，广告单元 ID 不正确");
                    }else if(errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR){
                        sendResult(YMNADMOB_INTERSTITIAL_REQUEST_FAIL,"AdMob插屏-由于网络连接问题，广告请求失败");
                    }else if(errorCode == AdRequest.ERROR_CODE_NO_FILL){
                        sendResult(YMNADMOB_INTERSTITIAL_REQUEST_FAIL,"AdMob插屏广告请求成功，但由于缺少广告资源，未返回广告");
                    }
                    Log.e(TAG,"AdMob插屏加载失败");
                }

                @Override
                public void onAdOpened() {
                    Log.e(TAG,"AdMob插屏广告展示");
                    sendResult(YMNADMOB_INTERSTITIAL_DISPLAYED,"AdMob插屏加载成功");
                }



                @Override
                public void onAdLeftApplication() {
                    // Leaving the app is reported as the interstitial click code.
                    Log.e(TAG,"点击了AdMob插屏广告");
                    sendResult(YMNADMOB_INTERSTITIAL_CLICKED,"点击了AdMob插屏广告");
                }

                @Override
                public void onAdClosed() {
                    Log.e(TAG,"关闭AdMob插屏广告");
                    sendResult(YMNADMOB_INTERSTITIAL_CLOSE,"关闭了AdMob插屏广告");
                }
            });
        }
        // Skips the load while one is already in flight or an ad is waiting to be shown. After a
        // show, isLoaded turns false again, so the next request fetches a new ad.
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }


    /**
     * 1、创建激励广告对象。<br/>
     * 2、将监听器添加到激励广告对象。<br/>
     * 3、请求广告。<br/>
     * 4、在 onResume、onPause 和 onDestroy 中继续、暂停、销毁激励广告<br/>
     */
    private RewardedVideoAd mRewardedVideoAd;
    public void initRewardedAd(String adUnitId) {
        // The rewarded ad comes from MobileAds for the activity. This plugin is its listener, so
        // the SDK callbacks below deliver its results.
        if (mRewardedVideoAd == null){
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
            mRewardedVideoAd.setRewardedVideoAdListener(this);
        }
        // Only the loaded state is checked, so calling this while a load is still in progress
        // starts loadAd again with the adUnitId given now.
        if (!mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.loadAd(adUnitId, new AdRequest.Builder().build());
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.e(TAG,"onRewardedVideoAdLoaded");
        sendResult(YMNADMOB_REWARD_REQUEST_SUCCESS,"AdMob奖励式广告加载成功");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.e(TAG,"onRewardedVideoAdOpened");
        sendResult(YMNADMOB_REWARD_DISPLAYED,"AdMob奖励式广告展示");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.e(TAG,"onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.e(TAG,"关闭了AdMob奖励式广告");
        sendResult(YMNADMOB_REWARD_CLOSED,"关闭了AdMob奖励式广告");
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.e(TAG,"看完了AdMob奖励式广告,获得奖励");
        sendResult(YMNADMOB_REWARD_GETREWARD,"看完了AdMob奖励式广告,获得奖励");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.e(TAG,"点击了AdMob奖励式广告");
        sendResult(YMNADMOB_REWARD_CLICKED,"点击了AdMob奖励式广告");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.e(TAG,"AdMob奖励式广告加载失败");
        sendResult(YMNADMOB_REWARD_REQUEST_ERROR,"AdMob奖励式广告加载失败");
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.e(TAG,"AdMob奖励式广告播放完成");
    }


    @Override
    public void onResume() {
        // The rewarded ad is resumed before the superclass resumes, and only once a rewarded
        // request has created it.
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(getActivity());
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // The rewarded ad is paused before the superclass pauses.
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(getActivity());
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the rewarded ad and the current banner before the superclass shuts down; the
        // banner view is destroyed without being removed from the content view.
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(getActivity());
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Fixed identity values reported to the plugin framework; none of them depends on
     * initialization or on ad state.
     */
    @Override
    public String getSdkVersion() {
        return "17.1.1";
    }

    @Override
    public String getPluginId() {
        return "67";
    }

    @Override
    public String getPluginName() {
        return "ymnadmob";
    }

    @Override
    public int getPluginVersion() {
        return 5;
    }

}
