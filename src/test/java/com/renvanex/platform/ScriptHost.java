/*
 * Base for the Robolectric tests. It starts AppActivity through an ActivityController and lets the
 * main looper run whatever the plug-ins posted. It then reads the scripts the bridge logged under
 * its tag, so tests can check what the script would have received.
 */
package com.renvanex.platform;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.billing.util.IabHelper;
import com.renvanex.platform.jssupport.PlatformSdkExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the host, which starts AppActivity, and reads what reaches the script.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScriptHost {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    /**
     * Resets IabHelper's static state before each test, so items owned in one test are not owned
     * in the next.
     */
    @Before
    public void ownNothing() {
        IabHelper.reset();
    }

    protected AppActivity start() {
        // setup() runs create, start and resume and makes the activity visible, so results sent
        // during startup arrive before any listener is set.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        return activity = controller.get();
    }

    /** Starts the app with the script's listener "onSdk" set before any plug-in result comes. */
    protected AppActivity startListening() {
        controller = Robolectric.buildActivity(AppActivity.class).create();
        // Set between create and start, so results sent from start or resume go straight to the
        // listener.
        PlatformSdkExecutor.setListener("onSdk");
        controller.start().resume().visible();
        return activity = controller.get();
    }

    /** The script's call of a plug-in function; the main thread then runs what the call posted. */
    protected static void call(String function, String... args) {
        PlatformSdkExecutor.callFunction(function, new JSONArray(Arrays.asList(args)).toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The result codes that reached the script's listener "onSdk". */
    protected static List<Integer> codes() {
        List<Integer> codes = new ArrayList<>();
        for (String script : script()) {
            // Takes the number between window.onSdk( and the first comma, so
            // window.onSdk(205,"Setup successful.") gives 205. Every logged script must have that
            // shape.
            codes.add(Integer.valueOf(script.substring("window.onSdk(".length(), script.indexOf(','))));
        }
        return codes;
    }

    /** Runs what was posted to the main thread, then gives every script evaluated so far. */
    protected static List<String> script() {
        shadowOf(Looper.getMainLooper()).idle();
        return messages(Cocos2dxJavascriptJavaBridge.TAG);
    }

    /** The messages logged under this tag. */
    protected static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Waits, running the main thread meanwhile, until the answers from other threads are in. */
    protected static void await(String what, BooleanSupplier done) throws InterruptedException {
        // 250 tries 20 ms apart allow about five seconds before the test fails.
        for (int i = 0; i < 250; i++) {
            // Idles the main looper on each try, so work that other threads posted to it runs
            // while the test waits.
            script();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail(what + " never happened; the script got " + script());
    }
}
