/*
 * Runs one test that starts the app, sets the script listener to onSdkResult, and prints every
 * script produced, including results replayed to the new listener.
 */
package com.renvanex.platform;

import com.renvanex.platform.jssupport.PlatformSdkExecutor;

import org.junit.Test;

/**
 * The README's start: Robolectric, as the host, starts AppActivity; then, as the script does, a
 * listener is set, and what reaches the script is printed. Run: mvn -B test -Dtest=AppStart
 */
public class AppStart extends ScriptHost {

    @Test
    public void startTheApp() {
        start();
        PlatformSdkExecutor.setListener("onSdkResult");
        for (String script : script()) {
            System.out.println("script <- " + script);
        }
    }
}
