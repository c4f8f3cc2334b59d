/*
 * Stand-in for the billing event reporter (see IabHelper): each event is only logged.
 */
package com.google.billing.util;

import android.content.Context;
import android.util.Log;

public class ExecutorEvents {
    private static final String TAG = "ExecutorEvents";

    public static void init(Context context) {
        Log.i(TAG, "init");
    }

    public static void iabHelperException(String message) {
        Log.i(TAG, "iabHelperException " + message);
    }

    public static void startCallPay() {
        Log.i(TAG, "startCallPay");
    }

    public static void callPayFail(IabResult result) {
        Log.i(TAG, "callPayFail " + result);
    }

    public static void notifyPayResultSuccess(IabResult result) {
        Log.i(TAG, "notifyPayResultSuccess " + result);
    }

    public static void notifyPayResultFailure(IabResult result) {
        Log.i(TAG, "notifyPayResultFailure " + result);
    }
}
