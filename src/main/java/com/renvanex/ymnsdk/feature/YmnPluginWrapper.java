/*
 * YmnSdk.initialize creates subclasses by reflection and then hands them the activity through
 * onInit. After that, the helpers here reach back into YmnSdk's static settings and callbacks, so
 * they work only once YmnSdk has been initialized.
 */
package com.renvanex.ymnsdk.feature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renvanex.ymnsdk.YmnSdk;

/**
 * The base of every plug-in: keeps the context it is inited with, sends its results to the SDK's
 * callbacks and reads the SDK's settings. The lifecycle hooks do nothing unless a plug-in needs them.
 */
public abstract class YmnPluginWrapper {
    private Context context;
    private boolean inited;
    private boolean initing;

    /**
     * Keeps the context only. A subclass that overrides this must call setInited(true) itself, or
     * YmnSdk inits it again on each initialize.
     */
    public void onInit(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Null before onInit; the cast holds because YmnSdk.initialize passes an Activity.
     */
    public Activity getActivity() {
        return (Activity) context;
    }

    public boolean isInited() {
        return inited;
    }

    public void setInited(boolean inited) {
        this.inited = inited;
    }

    public void setIniting(boolean initing) {
        this.initing = initing;
    }

    public void sendResult(int code, String msg) {
        YmnSdk.sendResult(code, msg);
    }

    public String getPropertie(String key) {
        return YmnSdk.getPropertie(key);
    }

    /**
     * Null when the settings have no serverHost key.
     */
    public String getServerHost() {
        return getPropertie("serverHost");
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public abstract String getSdkVersion();

    public abstract String getPluginId();

    public abstract String getPluginName();

    public abstract int getPluginVersion();
}
