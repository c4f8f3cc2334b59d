/*
 * NotifyPayResultAction ends each notify request by calling one of these two methods.
 */
package com.renvanex.ymnsdk.googleplay;

import org.json.JSONObject;

/**
 * The answer of the game server to a notify request; called on the request's background thread.
 */
abstract class NetResultCallback {
    abstract void onSuccess(JSONObject response);

    abstract void onFailure(int code, String msg);
}
