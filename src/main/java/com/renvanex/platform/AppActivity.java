/*
 * Acts as the host screen. On creation it sets up NativeSupport and PlatformSdkExecutor with
 * itself. Every later lifecycle step and activity result goes to YmnSdk, which relays it to each
 * plug-in in turn.
 */
package com.renvanex.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renvanex.platform.jssupport.NativeSupport;
import com.renvanex.platform.jssupport.PlatformSdkExecutor;
import com.renvanex.ymnsdk.YmnSdk;

/**
 * The game's start: prepares the script bridge and the plug-in SDK, then hands the lifecycle on to
 * the plug-ins.
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeSupport.init(this);
        PlatformSdkExecutor.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        YmnSdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        YmnSdk.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YmnSdk.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every plug-in receives every result whatever its request code, so each has to ignore
        // codes it did not send.
        YmnSdk.onActivityResult(requestCode, resultCode, data);
    }
}
