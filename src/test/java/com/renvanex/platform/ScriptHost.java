package com.renvanex.platform;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.billing.util.IabHelper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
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

    @Before
    public void ownNothing() {
        IabHelper.reset();
    }

    protected AppActivity start() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        return activity = controller.get();
    }

    /** Runs what was posted to the main thread, then gives every script evaluated so far. */
    protected static List<String> script() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /** Waits, running the main thread meanwhile, until this script has been evaluated. */
    protected static void awaitScript(String expected) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            if (script().contains(expected)) {
                return;
            }
            Thread.sleep(20);
        }
        fail("never reached the script: " + expected + "; got " + script());
    }
}
