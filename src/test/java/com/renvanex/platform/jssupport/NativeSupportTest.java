/*
 * Tests the NativeSupport helpers after a full app start. It covers the kept device id, network
 * state, manifest version and language. It also covers the rate, share and mail intents and the
 * texts sent to the script or the log.
 */
package com.renvanex.platform.jssupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.LocaleList;

import com.renvanex.platform.ScriptHost;

import java.util.Locale;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;

public class NativeSupportTest extends ScriptHost {

    @Before
    public void startApp() {
        start();
    }

    @Test
    public void deviceIdIsMadeOnceAndKept() {
        String id = NativeSupport.getDeviceId();
        // Parsing the id and printing it back proves it is a UUID in canonical lowercase form.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, NativeSupport.getDeviceId());
        // The same value is stored in the preferences under the key deviceId.
        assertEquals(id, NativeSupport.getPreferences(activity, "deviceId"));
    }

    @Test
    public void networkFollowsTheActiveNetwork() {
        assertTrue(NativeSupport.isNetworkAvailable());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric starts with an active network; clearing it must make the helper report none.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NativeSupport.isNetworkAvailable());
    }

    @Test
    public void versionComesFromTheManifest() {
        assertEquals("1", NativeSupport.getClientVersion());
        assertEquals("1.0.0", NativeSupport.getClientVersionName());
    }

    @Test
    public void languageIsTheFirstPreferredLocale() {
        LocaleList saved = LocaleList.getDefault();
        // Only the first locale counts: French in Canada gives fr_CA, and the US English after it
        // is ignored.
        LocaleList.setDefault(new LocaleList(Locale.CANADA_FRENCH, Locale.US));
        try {
            assertEquals("fr_CA", NativeSupport.getLanguage());
        } finally {
            // Restores the default so the changed locale does not reach other tests.
            LocaleList.setDefault(saved);
        }
    }

    private void installs(String packageName, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = "Viewer";
        // The store entry resolves only an intent that names the store package, which lets the
        // test tell the store intent from the web one.
        if (packageName.equals("com.android.vending")) {
            intent.setPackage(packageName);
        }
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void rateOpensThePlayStoreElseTheWebPageElseNothing() {
        // With nothing installed to open either link, gotoRate starts no activity.
        NativeSupport.gotoRate();
        assertNull(shadowOf(activity).getNextStartedActivity());

        installs("com.browser", "https://play.google.com/store/apps/details?id=com.renvanex.platform");
        NativeSupport.gotoRate();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.renvanex.platform", web.getDataString());
        assertNull(web.getPackage());

        // Once both links resolve, the store link is chosen over the web page.
        installs("com.android.vending", "market://details?id=com.renvanex.platform");
        NativeSupport.gotoRate();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.renvanex.platform", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void shareOpensATextChooser() {
        NativeSupport.shareWithSys("come and play");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("come and play", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackMailCarriesTheDeviceBlock() {
        NativeSupport.toEmail("help@game.test", "Bug", "42", "guest");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@game.test", mail.getDataString());
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Checks the block of device lines in the mail text, in this order: device id, user id,
        // login type, version name and platform.
        assertTrue(text, text.contains("Device id : " + NativeSupport.getDeviceId() + "\nUser id : 42\n"
                + "Login Type: guest\nVersion : 1.0.0\nPlatform : android\n"));
    }

    @Test
    public void nativeEventReachesTheScriptQuoted() {
        NativeSupport.callJsFunction("say \"hi\"");
        // The argument becomes a quoted script string with its inner quotes escaped.
        assertEquals("window.nativeEvent(\"say \\\"hi\\\"\")", script().get(0));
    }

    @Test
    public void tokenIsEmptyAndEventsAreLogged() {
        assertEquals("", NativeSupport.getFirebaseToken());
        NativeSupport.onEvent("watch_video", "{\"n\":1}");
        // onEvent logs its name and data under NativeSupport's tag in this format.
        assertEquals("BaseSdk.onEvent(watch_video, {\"n\":1})",
                messages(NativeSupport.TAG).get(0));
    }
}
