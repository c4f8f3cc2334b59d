/*
 * Each call starts a new thread, so several requests may be in flight at once. The body is a JSON
 * object of the three fields, sent as UTF-8. The whole reply is read as one string and parsed as a
 * single JSON object.
 */
package com.renvanex.ymnsdk.googleplay;

import com.renvanex.ymnsdk.feature.YmnPluginWrapper;
import com.renvanex.ymnsdk.util.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the game server of a purchase: POSTs the order id, the purchase JSON and its signature on
 * a background thread. HTTP 200 with a JSON object gives onSuccess; any other status, no
 * connection or no JSON gives onFailure with the status, or -1 when there is none.
 */
class NotifyPayResultAction {

    static void request(final YmnPluginWrapper plugin, final String orderId, final String url,
                        final JSONObject purchaseJson, final String signature, final NetResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 until a response code arrives, so a failure to connect or to send
                // reports -1; any failure after that reports the real status.
                int status = -1;
                JSONObject response;
                try {
                    JSONObject body = new JSONObject();
                    body.put("order_id", orderId);
                    body.put("purchase_data", purchaseJson);
                    body.put("signature", signature);
                    Logger.i(plugin.getPluginName(), "notify " + url + " : " + body);

                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes("UTF-8"));
                    }
                    status = connection.getResponseCode();
                    // Only 200 counts as success; a 201 or 204 reply also goes to onFailure,
                    // together with the server's reason phrase.
                    if (status != HttpURLConnection.HTTP_OK) {
                        callback.onFailure(status, connection.getResponseMessage());
                        return;
                    }
                    try (InputStream in = connection.getInputStream();
                         Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                        response = new JSONObject(scanner.hasNext() ? scanner.next() : "");
                    }
                } catch (JSONException e) {
                    callback.onFailure(status, "response is not a JSON object: " + e.getMessage());
                    return;
                } catch (Exception e) {
                    callback.onFailure(status, String.valueOf(e));
                    return;
                }
                callback.onSuccess(response);
            }
        }).start();
    }
}
