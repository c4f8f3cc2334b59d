package com.renvanex.platform.jssupport;

import android.app.Activity;
import android.util.Log;

import com.renvanex.ymnsdk.YmnSdk;
import com.renvanex.ymnsdk.YmnStrategy;
import com.renvanex.ymnsdk.feature.YmnCallback;
import com.renvanex.ymnsdk.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformSdkExecutor {
    public static Activity activity;
    private static YmnCallback ymnCallback;
    /**
     * Holds results that arrive before script registers a listener, keyed by code, so a later
     * result with the same code replaces the earlier one. It becomes null once flushed.
     */
    private static Map<Integer, String> callbackCache;

    public static void init(Activity a) {
        activity = a;
        YmnStrategy.setStrategys(2);
        YmnSdk.initialize(activity);
        callbackCache = new HashMap<>();
        // A callback left by an earlier activity is removed so each result reaches only one callback.
        YmnSdk.removeCallback(ymnCallback);
        YmnSdk.registCallback(ymnCallback = new YmnCallback() {

            @Override
            public void onCallBack(int code, String msg) {
                Log.i("PlatformSdkExecutor", String.format("native callback : code = %s msg = %s",
                        code, msg));
                if (callbackCache != null) {
                    callbackCache.put(code, msg);
                }
            }
        });
    }

    /**
     * Needs init(Activity) first, since it re-runs initialization on the UI thread with that
     * activity.
     */
    public static void init() {
        Logger.i("PlatformSdkExecutor", "init");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YmnSdk.initialize(activity);
            }
        });
    }

    /**
     * Script entry for a plug-in function: argsJson is a JSON array of the function's string
     * arguments. The call runs on the UI thread.
     */
    public static void callFunction(final String name, String argsJson) {
        try {
            JSONArray array = new JSONArray(argsJson);
            final String[] args = new String[array.length()];
            for (int i = 0; i < args.length; i++) {
                args[i] = array.getString(i);
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    YmnSdk.callFunction(name, args);
                }
            });
        } catch (JSONException e) {
            Logger.e("PlatformSdkExecutor", "callFunction " + name + ": args are not a JSON array");
        }
    }

    /**
     * Script entry for a payment: orderJson is a JSON object of client_callback, trade_code and an
     * optional platform_notify_url. The order runs on the UI thread.
     */
    public static void pay(String orderJson) {
        try {
            JSONObject order = new JSONObject(orderJson);
            final Map<String, String> orderInfo = new HashMap<>();
            for (Iterator<String> keys = order.keys(); keys.hasNext(); ) {
                String key = keys.next();
                orderInfo.put(key, order.getString(key));
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    YmnSdk.pay(orderInfo);
                }
            });
        } catch (JSONException e) {
            Logger.e("PlatformSdkExecutor", "pay: the order is not a JSON object");
        }
    }

    public static void setListener(final String callbackName) {
        Logger.i("PlatformSdkExecutor", "setListener");
        // The previous callback is removed so each result reaches only one callback.
        YmnSdk.removeCallback(ymnCallback);
        YmnSdk.registCallback(ymnCallback = new YmnCallback() {

            @Override
            public void onCallBack(int code, String msg) {
                if (msg == null) {
                    msg = "";
                } else {
                    try {
                        // Text that parses as a JSON object is inserted as the object the parser
                        // read, written out again; anything else is quoted. Example: {"a":1} gives
                        // window.cb(0,{"a":1}), and ok gives window.cb(0,"ok").
                        msg = new JSONObject(msg).toString();
                    } catch (Exception e) {
                        // Not a JSON object: pass it as an escaped JS string literal
                        msg = JSONObject.quote(msg);
                    }
                }
                final String jsCallStr = String.format("window.%s(%d,%s)", callbackName, code, msg);
                Log.i("PlatformSdkExecutor", "jsCallStr = " + jsCallStr);
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                    }
                });
            }
        });
        // Cached results are replayed through the new callback in HashMap order, not arrival
        // order. Clearing the cache stops later calls from replaying them again.
        if (callbackCache != null) {
            for (int code : callbackCache.keySet()) {
                String msg = callbackCache.get(code);
                Log.i("PlatformSdkExecutor", String.format("callbackCache : code = %s msg = %s",
                        code, msg));
                ymnCallback.onCallBack(code, msg);
            }
            callbackCache = null;
        }

    }

    public static YmnCallback getCallback() {
        return ymnCallback;
    }

}
