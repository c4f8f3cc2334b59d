/*
 * Keeps process-wide static state that all callers share: the settings read from an asset, the
 * current activity, the plug-in instances and the result listeners. initialize must run first,
 * because the other methods read the settings, activity and plug-ins that it fills. Script calls
 * reach a plug-in in two ways: by an annotated function name, or, for payments, by plug-in type.
 * Plug-ins report back through sendResult, which fans each code and message out to every callback.
 */
package com.renvanex.ymnsdk;

import android.app.Activity;
import android.content.Intent;

import com.renvanex.ymnsdk.feature.YmnCallback;
import com.renvanex.ymnsdk.feature.YmnPluginWrapper;
import com.renvanex.ymnsdk.feature.plugin.YmnPaymentInterface;
import com.renvanex.ymnsdk.feature.protocol.YFunction;
import com.renvanex.ymnsdk.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's plug-in SDK: creates the plug-ins named in the settings file, hands them the
 * activity's lifecycle and the script's calls, and passes every plug-in result to the registered
 * callbacks.
 */
public class YmnSdk {
    private static final String TAG = "YmnSdk";
    /**
     * Read from the app's assets; its plugins key lists class names separated by commas.
     */
    private static final String SETTINGS = "ymnsdk.properties";

    /**
     * The activity last passed to initialize. runOnUiThread posts to it, and a different activity
     * makes initialize rebuild the plug-in list.
     */
    private static Activity activity;
    private static Properties settings;
    private static final List<YmnPluginWrapper> plugins = new ArrayList<YmnPluginWrapper>();
    /** Results may come from background threads, so the list is safe to walk while it changes. */
    private static final List<YmnCallback> callbacks = new CopyOnWriteArrayList<YmnCallback>();

    /**
     * Reads the settings once and creates the listed plug-ins once for each activity, then inits
     * every plug-in that is not inited yet.
     */
    public static void initialize(Activity a) {
        // The settings are read once per process. A failed read leaves an empty Properties rather
        // than null, so the read is not tried again.
        if (settings == null) {
            settings = new Properties();
            try (InputStream in = a.getAssets().open(SETTINGS)) {
                settings.load(in);
            } catch (IOException e) {
                Logger.e(TAG, "cannot read " + SETTINGS + ": " + e);
            }
        }
        if (a != activity) {
            activity = a;
            plugins.clear();
            // With no plugins key the split yields one empty name; its lookup fails and is logged,
            // so the list stays empty. Each name needs a no-argument constructor, and a class that
            // fails is skipped without stopping the rest.
            for (String name : settings.getProperty("plugins", "").split(",")) {
                try {
                    plugins.add((YmnPluginWrapper) Class.forName(name.trim()).getDeclaredConstructor().newInstance());
                } catch (Exception e) {
                    Logger.e(TAG, "cannot create plug-in " + name + ": " + e);
                }
            }
        }
        for (YmnPluginWrapper plugin : plugins) {
            // The base onInit never sets inited, so a plug-in that never calls setInited(true) is
            // inited again by every later initialize.
            if (!plugin.isInited()) {
                plugin.onInit(a);
            }
        }
    }

    public static String getPropertie(String key) {
        return settings.getProperty(key);
    }

    public static void registCallback(YmnCallback callback) {
        callbacks.add(callback);
    }

    public static void removeCallback(YmnCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Runs on the caller's thread and calls the listeners in registration order.
     */
    public static void sendResult(int code, String msg) {
        for (YmnCallback callback : callbacks) {
            callback.onCallBack(code, msg);
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    /**
     * Invokes the plug-in method whose {@link YFunction} has this name, with these arguments.
     */
    public static void callFunction(String name, String... args) {
        // Plug-ins are searched in settings order, and within each, its public methods (inherited
        // ones included) in reflection order. The first match ends the search even when its invoke
        // fails, for example when a method with two String parameters gets one argument.
        for (YmnPluginWrapper plugin : plugins) {
            for (Method method : plugin.getClass().getMethods()) {
                YFunction function = method.getAnnotation(YFunction.class);
                if (function != null && function.name().equals(name)) {
                    try {
                        method.invoke(plugin, (Object[]) args);
                    } catch (Exception e) {
                        Logger.e(TAG, "callFunction " + name + " failed: " + e);
                    }
                    return;
                }
            }
        }
        Logger.e(TAG, "no plug-in function " + name);
    }

    public static void pay(Map<String, String> orderInfo) {
        for (YmnPluginWrapper plugin : plugins) {
            // Only the first payment plug-in in settings order gets the order.
            if (plugin instanceof YmnPaymentInterface) {
                ((YmnPaymentInterface) plugin).pay(orderInfo);
                return;
            }
        }
        Logger.e(TAG, "no payment plug-in");
    }

    public static void onResume() {
        for (YmnPluginWrapper plugin : plugins) {
            plugin.onResume();
        }
    }

    public static void onPause() {
        for (YmnPluginWrapper plugin : plugins) {
            plugin.onPause();
        }
    }

    public static void onDestroy() {
        for (YmnPluginWrapper plugin : plugins) {
            plugin.onDestroy();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (YmnPluginWrapper plugin : plugins) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }
}
