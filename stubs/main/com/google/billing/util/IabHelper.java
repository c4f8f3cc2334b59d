/*
 * Stand-in for the in-app billing helper over Google Play billing (the billing service is not
 * rebuilt here). Every answer comes later on the main looper, as the real service's does. Setup
 * succeeds; the account owns only what a test's own call put there with own(); a purchase flow
 * answers unpaid (response -1005) unless a test's own call to payNextPurchase() made the next one
 * paid, which then becomes an owned purchase; consume removes an owned purchase, else fails.
 */
package com.google.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {
    private static final String TAG = "IabHelper";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /** The purchases the account owns, by sku. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    private static boolean nextPurchasePaid;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
    }

    /** A test's own call: the account now owns this item, bought for the given order. */
    public static Purchase own(String itemType, String sku, String developerPayload) {
        String token = UUID.randomUUID().toString();
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("developerPayload", developerPayload);
            json.put("purchaseToken", token);
            Purchase purchase = new Purchase(itemType, json.toString(), "signature-" + token);
            owned.put(sku, purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A test's own call: whether the account owns this sku. */
    public static boolean owns(String sku) {
        return owned.containsKey(sku);
    }

    /** A test's own call: the next purchase flow is paid. */
    public static void payNextPurchase() {
        nextPurchasePaid = true;
    }

    /** A test's own call: the account owns nothing. */
    public static void reset() {
        owned.clear();
        nextPurchasePaid = false;
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public boolean subscriptionsSupported() {
        // Always true in this stub, whereas the library's helper answers what the store reported
        // at setup.
        return true;
    }

    /**
     * Never throws in this stub, unlike the library's helper, which throws this while another
     * asynchronous operation is running.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        final Inventory inventory = new Inventory(owned);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        launch(ITEM_TYPE_INAPP, sku, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        launch(ITEM_TYPE_SUBS, sku, listener, extraData);
    }

    private void launch(String itemType, String sku, final OnIabPurchaseFinishedListener listener, String extraData) {
        // The answer comes from the stub's own state with no purchase screen, so the activity and
        // request code go unused and handleActivityResult plays no part.
        final Purchase purchase = nextPurchasePaid ? own(itemType, sku, extraData) : null;
        nextPurchasePaid = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User cancelled."), null);
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        post(new Runnable() {
            @Override
            public void run() {
                // Subscriptions are consumed here too, whereas the library's helper consumes only
                // in-app items.
                if (owned.remove(purchase.getSku()) != null) {
                    listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
                } else {
                    listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
                }
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false in this stub, unlike the library's helper, which takes the result for its
        // own request code.
        return false;
    }

    public void dispose() throws IabAsyncInProgressException {
        Log.i(TAG, "dispose");
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
