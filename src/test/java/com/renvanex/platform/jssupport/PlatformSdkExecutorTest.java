/*
 * Tests the path from YmnSdk results to the script. Results sent before a listener exists are kept
 * and replayed when it is set, and later ones go straight to it. Repeated init, calls by function
 * name and lifecycle forwarding are covered too.
 */
package com.renvanex.platform.jssupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renvanex.platform.AppActivity;
import com.renvanex.platform.ScriptHost;
import com.renvanex.ymnsdk.YmnSdk;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PlatformSdkExecutorTest extends ScriptHost {

    @Test
    public void startCreatesThePluginsAndCachesTheirResults() {
        start();
        // With no listener set, nothing reaches the script yet.
        assertEquals(List.of(), script());
        PlatformSdkExecutor.setListener("onSdk");
        List<String> replayed = script();
        assertTrue(replayed.toString(), replayed.contains("window.onSdk(205,\"Setup successful.\")"));
        assertTrue(replayed.toString(), replayed.contains("window.onSdk(30018,)"));
        // Exactly two results were kept from startup, and both are replayed.
        assertEquals(2, replayed.size());
    }

    @Test
    public void listenerGetsObjectsAndQuotedText() {
        start();
        YmnSdk.sendResult(7, "first");
        YmnSdk.sendResult(7, "{\"a\":1}");
        PlatformSdkExecutor.setListener("onSdk");
        YmnSdk.sendResult(8, "say \"ok\"");
        YmnSdk.sendResult(9, null);
        YmnSdk.sendResult(10, "{\"a\":1} done");
        List<String> got = script();
        assertTrue(got.toString(), got.contains("window.onSdk(7,{\"a\":1})"));
        // The replay holds three scripts: the two startup ones and one code-7 result. So of two
        // results with the same code, only the later is kept. Text that parses as a JSON object is
        // passed as an object, null is passed as nothing, and text that starts with an object
        // keeps just the object.
        assertEquals(got.toString(), Arrays.asList("window.onSdk(8,\"say \\\"ok\\\"\")", "window.onSdk(9,)",
                "window.onSdk(10,{\"a\":1})"), got.subList(3, 6));
    }

    @Test
    public void initAgainInitsOnlyThePluginsNotInitedYet() {
        Robolectric.buildActivity(AppActivity.class).create();
        PlatformSdkExecutor.setListener("onSdk");
        PlatformSdkExecutor.init();
        assertEquals(2, Collections.frequency(script(), "window.onSdk(205,\"Setup successful.\")"));
        PlatformSdkExecutor.init();
        // The count stays at two after the second init, so a plug-in already inited is not inited
        // again.
        assertEquals(2, Collections.frequency(script(), "window.onSdk(205,\"Setup successful.\")"));
    }

    @Test
    public void pluginFunctionIsReachedByName() {
        start();
        PlatformSdkExecutor.setListener("onSdk");
        PlatformSdkExecutor.callFunction("ymnadmob_is_banner_ad_ready", "[]");
        PlatformSdkExecutor.callFunction("no_such_function", "[]");
        PlatformSdkExecutor.callFunction("ymnadmob_is_banner_ad_ready", "not json");
        List<String> got = script();
        assertEquals("window.onSdk(12327,\"admobbannar未准备完毕\")", got.get(got.size() - 1));
        // The unknown name and the arguments that are not JSON produce no result, so the ready
        // check answered only once.
        assertEquals(1, Collections.frequency(got, got.get(got.size() - 1)));
    }

    @Test
    public void lifecycleReachesThePlugins() {
        start();
        PlatformSdkExecutor.setListener("onSdk");
        call("ymnadmob_request_reward_ad", "unit");
        assertTrue(script().contains("window.onSdk(12307,\"AdMob奖励式广告加载成功\")"));

        controller.pause().resume();
        Intent pick = new Intent("pick");
        activity.startActivityForResult(pick, 10001);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent("done"));
        // The rewarded-ad plug-in logs the pause and the resume in the order they happened. A line
        // under the YmnSdk tag records the forwarded request code, result code -1 (RESULT_OK) and
        // intent.
        assertEquals(Arrays.asList("pause", "resume"), messages("RewardedVideoAd"));
        assertTrue(messages("YmnSdk").toString(), messages("YmnSdk").contains("onActivityResult:10001, -1, Intent { act=done }"));

        controller.pause().stop().destroy();
        call("ymnadmob_is_reward_ad_ready");
        PlatformSdkExecutor.pay("{\"client_callback\":\"{\\\"sku\\\":\\\"gem\\\"}\",\"trade_code\":\"T1\"}");
        List<String> got = script();
        // After destroy, the reward ad is unready and the payment plug-in answers 201 because its
        // helper is missing.
        assertEquals(Arrays.asList("window.onSdk(12314,\"AdMob奖励广告未准备完毕\")", "window.onSdk(201,\"iabHelper is null\")"),
                got.subList(got.size() - 2, got.size()));
    }
}
