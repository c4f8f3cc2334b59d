/*
 * Static helpers that a Cocos2d-x script layer calls to reach Android features: network state,
 * sharing, email, store rating, version and locale queries, and a persistent device id. init
 * stores the activity in a static field, and most helpers read it, so init must run before them.
 * Key-value data is stored in one private preferences file, which getDeviceId uses to keep a
 * random id across launches. callJsFunction sends events back to script by posting code to the GL
 * thread.
 */
package com.renvanex.platform.jssupport;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import java.util.Locale;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class NativeSupport {
    public static final String TAG = "NativeSupport";

    /**
     * Set only by init; the network, device id, rating, sharing, email and version helpers
     * dereference it, so calling them before init throws a NullPointerException.
     */
    private static Activity activity;
    private static String token;
    private static String[] afEvents = {
            "app_activity_launch",
            "on_login_page",
            "watch_video",
            "watch_video_success",
            "dragon_unlock",
            "dragon_egg_click",
            "speed_up_click",
            "dragon_gift_click",
            "rank_click",
            "shop_page_click",
            "mission_click",
            "magic_house_click",
            "pk_ui_open",
            "pk_rank_click",
            "expedition_click",
            "dragon_trainer_click",
            "tycoon_click"
    };

    public static void init(Activity activity) {
        NativeSupport.activity = activity;
    }

    /**
     * When no token has been stored, the field is set to an empty string, so callers get "" rather
     * than null.
     */
    public static String getFirebaseToken() {
        if (token == null) token = "";
        return token;
    }

    /**
     * A missing ConnectivityManager and the absence of any active network both give false.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo nwInfo = cm.getActiveNetworkInfo();
        return nwInfo != null && nwInfo.isAvailable();
    }

    public static void vibrate(String str) {
    }

    /**
     * The event reaches script as window.nativeEvent with one string argument; for example, ab"c
     * becomes window.nativeEvent("ab\"c").
     */
    public static void callJsFunction(String event) {
        // Quote the argument as a string literal so it cannot break out of the JS call
        final String jsCallStr = String.format("window.%s(%s)", "nativeEvent", JSONObject.quote(event));
        // The script engine is driven from the GL thread, so the call is queued there instead of
        // running on the caller's thread.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
            }
        });
    }

    /**
     * On the first call no "deviceId" entry exists, so a random UUID is created and saved; later
     * calls return that saved value.
     */
    public static String getDeviceId() {
        String devId = NativeSupport.getPreferences(activity, "deviceId");
        if (devId == null) {
            devId = UUID.randomUUID().toString();
            NativeSupport.savePreferences(activity, "deviceId", devId);
        }
        return devId;
    }

    public static void savePreferences(Context context, String key, String value) {
        try {
            // The file name must match getPreferences or saved values are not found.
            SharedPreferences data = context.getSharedPreferences("native_support", Context.MODE_PRIVATE);
            data.edit().putString(key, value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a key that was never saved, which getDeviceId treats as "no id yet".
     */
    public static String getPreferences(Context context, String key) {
        SharedPreferences data = context.getSharedPreferences("native_support", Context.MODE_PRIVATE);
        return data.getString(key, null);
    }

    /**
     * First tries a market: link restricted to the store app's package; if nothing resolves it,
     * tries the web details page instead, and does nothing when neither resolves.
     */
    public static void gotoRate() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
            intent.setPackage("com.android.vending");
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                }
            }
        } catch (ActivityNotFoundException anfe) {
            Log.e(TAG, "GoogleMarket Intent not found");
        }
    }

    /**
     * Wraps the send intent in a system chooser, so the user picks the target app on every call.
     */
    public static void shareWithSys(String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");
        activity.startActivity(Intent.createChooser(intent, "share"));
    }

    /**
     * The body leaves blank lines for the user's text above a marked block holding device id, user
     * id, login type, version name, OS release and model; recipients are appended to a mailto:
     * URI.
     */
    public static void toEmail(String recipients, String subject, String uid, String loginType) {
        Log.i("NativeSupoort", "uid = " + uid);
        String text = "Feedback:" + "\n\n\n\n" + "********** DO NOT DELETE **********\n" +
                "Device id : " + getDeviceId() + "\n" +
                "User id : " + uid + "\n" +
                "Login Type: " + loginType + "\n" +
                "Version : " + getClientVersionName() + "\n" +
                "Platform : android\n" +
                "OS Version : " + Build.VERSION.RELEASE + "\n" +
                "Device Model : " + Build.MODEL + "\n" +
                "***********************************";
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + recipients));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        activity.startActivity(Intent.createChooser(intent, "Choose Email Client"));
    }

    /**
     * Only logs the event name and its JSON parameters.
     */
    public static void onEvent(String eventName, String paramsJson) {
        Log.i(TAG, String.format("BaseSdk.onEvent(%s, %s)", eventName, paramsJson));
    }

    public static void onEvent(String eventName) {
    }

    /**
     * Returns versionCode as decimal text; for example, versionCode 42 gives "42", and a failed
     * package lookup gives "100".
     */
    public static String getClientVersion() {
        String version = "";
        PackageManager pm = activity.getPackageManager();
        try {
            version = pm.getPackageInfo(activity.getPackageName(), 0).versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            version = "100";
            e.printStackTrace();
        }
        return version;
    }

    /**
     * A failed package lookup gives "0" instead of a version name.
     */
    public static String getClientVersionName() {
        String versionName = "";
        PackageManager pm = activity.getPackageManager();
        try {
            versionName = pm.getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "0";
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * From API 24 the first entry of the user's locale list is used, and before that the default
     * locale. The result is language_country, for example en_US; a locale without a country gives
     * "en_".
     */
    public static String getLanguage() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        return locale.getLanguage() + "_" + locale.getCountry();
    }
}
