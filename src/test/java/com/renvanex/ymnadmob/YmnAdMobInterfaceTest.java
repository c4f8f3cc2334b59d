/*
 * Tests the ad plug-in through script calls. It checks only the sequence of result codes and the
 * banner view in the content frame.
 */
package com.renvanex.ymnadmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.renvanex.platform.ScriptHost;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class YmnAdMobInterfaceTest extends ScriptHost {
    private ViewGroup content;

    @Before
    public void startApp() {
        content = startListening().findViewById(android.R.id.content);
        // Drains the startup results, then clears the log so codes() sees only this test's
        // results.
        script();
        ShadowLog.clear();
    }

    @Test
    public void bannerIsRequestedShownOnceAtTheBottomReplacedAndHidden() {
        call("ymnadmob_request_banner_ad", "banner-unit");
        call("ymnadmob_is_banner_ad_ready");
        assertEquals(List.of(12320, 12326), codes());

        call("ymnadmob_show_banner_ad");
        call("ymnadmob_show_banner_ad");
        // The second show gives a different code and adds no second view, so a banner is shown
        // once per load.
        assertEquals(List.of(12320, 12326, 12322, 12327), codes());
        assertEquals(1, content.getChildCount());
        AdView banner = (AdView) content.getChildAt(0);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, banner.getLayoutParams().width);

        call("ymnadmob_request_banner_ad", "banner-unit-2");
        // After a new request the old banner is replaced, so the content frame still holds one
        // child.
        call("ymnadmob_show_banner_ad");
        assertEquals(1, content.getChildCount());
        call("ymnadmob_hide_banner_ad");
        assertEquals(List.of(12320, 12326, 12322, 12327, 12320, 12322, 12323), codes());
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void bannerWithoutUnitIdFailsAndStaysUnready() {
        call("ymnadmob_request_banner_ad", "");
        call("ymnadmob_is_banner_ad_ready");
        call("ymnadmob_show_banner_ad");
        // An empty unit id fails the load, and the banner then answers as unready, with the same
        // code as a second show.
        assertEquals(List.of(12321, 12327, 12327), codes());
        assertTrue(script().get(0).contains("广告单元 ID 不正确"));
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void interstitialIsRequestedAndShownOnce() {
        call("ymnadmob_show_interstitial_ad");
        call("ymnadmob_request_interstitial_ad", "interstitial-unit");
        call("ymnadmob_request_interstitial_ad", "interstitial-unit");
        call("ymnadmob_is_interstitial_ad_ready");
        call("ymnadmob_show_interstitial_ad");
        call("ymnadmob_is_interstitial_ad_ready");
        // Showing before any request gives the same code as showing after the ad was shown. A
        // second request while one is loaded gives a code of its own.
        assertEquals(List.of(12306, 12300, 12305, 12303, 12302, 12306), codes());
    }

    @Test
    public void rewardedAdIsRequestedShownAndRewardsOnce() {
        call("ymnadmob_request_reward_ad", "reward-unit");
        call("ymnadmob_is_reward_ad_ready");
        call("ymnadmob_show_reward_ad");
        call("ymnadmob_show_reward_ad");
        // The second show gives a code of its own, so a loaded ad is shown only once.
        assertEquals(List.of(12307, 12313, 12309, 12312, 12310, 12314), codes());
    }

    @Test
    public void interstitialAndRewardedAdsLoadTheUnitTheScriptGives() {
        call("ymnadmob_request_interstitial_ad", "");
        call("ymnadmob_request_reward_ad", "");
        // Empty unit ids make both loads fail, so these plug-ins take the unit from the script.
        assertEquals(List.of(12301, 12308), codes());
    }
}
