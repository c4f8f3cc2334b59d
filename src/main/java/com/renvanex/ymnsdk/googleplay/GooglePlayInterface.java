/*
 * Connects the plugin host's payment interface to in-app billing through IabHelper. onInit sets up
 * the helper and queries owned items, pay starts a purchase or subscription flow, and each
 * completed purchase is posted to a server notify URL before a result code goes back to the host.
 * Owned non-subscription items found at startup are queued and reported again. Owned subscriptions
 * are kept in three index-aligned lists so that a later pay for the same sku reports the existing
 * purchase instead of buying again. onActivityResult must hand the purchase activity's result to
 * the helper, and onDestroy disposes it.
 */
package com.renvanex.ymnsdk.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renvanex.ymnsdk.YmnSdk;
import com.renvanex.ymnsdk.feature.plugin.YmnPaymentInterface;
import com.renvanex.ymnsdk.feature.protocol.YFunction;
import com.renvanex.ymnsdk.feature.protocol.YPlugin;
import com.renvanex.ymnsdk.util.Logger;
import com.google.billing.util.ExecutorEvents;
import com.google.billing.util.IabHelper;
import com.google.billing.util.IabResult;
import com.google.billing.util.Inventory;
import com.google.billing.util.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@YPlugin(entrance = YPlugin.Entrance.ACTIVITY, strategy = YPlugin.Policy.FORCE)
public class GooglePlayInterface extends YmnPaymentInterface {
    private IabHelper iabHelper;
    private static final int RC_REQUEST = 10001;// (arbitrary) request code for the purchase flow
    private static final String TAG = "GooglePlayInterface";
    private static final String KEY_SKU = "sku";
    private static final String KEY_EXTRA = "extra";
    /**
     * Codes sent through sendResult: 30016 once for each owned subscription found at startup,
     * 30017 when the server query for such a subscription answers code 0, and 30018 when the
     * startup query finds no subscription at all.
     */
    private static final int GOOGLEPLAY_OWNED_SUB_SKU = 30016;
    private static final int GOOGLEPLAY_AUTOMATIC_ORDER = 30017;
    private static final int GOOGLEPLAY_UNOWNED_SUB_SKU = 30018;
    /**
     * Number of retries after a failed notification, not total attempts. Starting at 3, failures
     * step the count 3, 2, 1, 0, so up to four requests are sent before failure is reported.
     */
    private static int MAX_NOTIFY_COUNT = 3;

    /**
     * Set by pay and read by the two URL getters. It is null until the first pay, so notifications
     * sent from the startup inventory query use the default URLs.
     */
    private Map<String, String> orderInfo;
    /**
     * Non-subscription purchases found owned at startup. consumeAsync consumes only the head entry
     * and drops it once consumption succeeds.
     */
    private List<Purchase> mMissPurchaseList = new ArrayList<Purchase>();
    /**
     * mIabResultList, mPurchaseList and mSubSkuList are filled together in the inventory listener
     * and trimmed together in pay, so the same index refers to one subscription in all three.
     */
    private List<IabResult> mIabResultList = new ArrayList<IabResult>();
    private List<Purchase> mPurchaseList = new ArrayList<Purchase>();
    private List<String> mSubSkuList = new ArrayList<String>();

    @Override
    public String getPluginName() {
        return "googleplay";
    }

    @Override
    public String getSdkVersion() {
        return "5.0";
    }

    @Override
    public String getPluginId() {
        return "30016";
    }

    @Override
    public int getPluginVersion() {
        return 10;
    }

    @Override
    public void onInit(final Context context) {
        super.onInit(context);

        // ExecutorEvents.init runs on its own thread, and the billing setup below does not wait
        // for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ExecutorEvents.init(context);
            }
        }).start();
        // The helper is kept across repeated onInit calls. Its public key comes from the plugin
        // property base64EncodedPublicKey.
        if (iabHelper == null) {
            iabHelper = new IabHelper(context, getPropertie("base64EncodedPublicKey"));
        }
        iabHelper.enableDebugLogging(true);

        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {
                // onDestroy sets the helper to null, so a setup callback that arrives after
                // disposal is ignored.
                if (iabHelper == null)
                    return;
                if (result.isSuccess()) {
                    sendResult(205, result.getMessage());
                    setInited(true);
                    setIniting(false);
                    try {
                        // The inventory query is only issued after a successful setup. If the
                        // helper is already busy, the exception is printed and no inventory result
                        // follows.
                        iabHelper.queryInventoryAsync(gotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                } else {
                    sendResult(206, result.getMessage());
                    ExecutorEvents.iabHelperException("init failed" + result.getMessage());
                }
            }

        });
    }

    /* 检测订单是否有效 */
    private void checkSubOrder(IabResult result, final Purchase purchase, int maxNotifyCount) {

        // Posts the subscription's original JSON and signature to the query-order URL with an
        // empty order string. Unlike notifyPayResult, a network failure is only logged and never
        // retried.
        String sku;
        String signature = purchase.getSignature();
        JSONObject jsonData;
        try {
            jsonData = new JSONObject(purchase.getOriginalJson());
        } catch (JSONException e) {
            e.printStackTrace();
            sendResult(201, "purchase json error");
            return;
        }
        sku = purchase.getSku();
        Log.e(TAG, "sku____" + sku + "\n" + " jsonData___" + jsonData + "\n" + " signature__" + signature);

        NotifyPayResultAction.request(this, "", getQueryOrderNotifyUrl(), jsonData, signature, new NetResultCallback() {
            @Override
            void onFailure(int code, String msg) {
                Logger.e(TAG, msg);
            }

            @Override
            void onSuccess(JSONObject response) {

                // The response's code field is parsed as an int. Only 0 sends code 30017 with the
                // sku, and any other value sends nothing to the host.
                Map<String, Object> result = getMap(String.valueOf(response));
                int responseCode = Integer.valueOf(String.valueOf(result.get("code")));
                if (responseCode == 0) {
                    sendResult(GOOGLEPLAY_AUTOMATIC_ORDER, purchase.getSku());
                    Logger.e(TAG, "检验订单");
                }
            }
        });

    }

    /**
     * Exposed to the host as "consumeAsync". Each call consumes at most the first queued purchase,
     * so draining the queue takes one call per purchase.
     */
    @YFunction(name = "consumeAsync")
    public void consumeAsync() {
        IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                if (result.isFailure()) {
                    Logger.i("onConsumeFinished result isFailure" + purchase + "sku____" + purchase.getSku());
                } else {
                    Logger.i("onConsumeFinished" + purchase + "sku____" + purchase.getSku());
                    if (mMissPurchaseList.size() > 0) {
                        // Removes the head, which is the purchase this call submitted. On failure
                        // it stays queued for the next call.
                        mMissPurchaseList.remove(0);
                    }
                }
            }
        };
        if (mMissPurchaseList.size() > 0) {
            Purchase purchase = mMissPurchaseList.get(0);
            if (purchase != null) {
                try {
                    // If another helper operation is running, the exception is printed and the
                    // purchase stays at the head of the queue.
                    iabHelper.consumeAsync(purchase, consumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // A failed query returns before touching any list, so nothing is queued or reported.
            if (iabHelper == null || result.isFailure()) {
                ExecutorEvents.iabHelperException("query inventory was failed: " + result.getMessage());
                Logger.d("query inventory was failed: " + result.getMessage());
                return;
            } else {
                Logger.e("query inventory was successful" + ". and size is : " + inventory.getAllOwnedSkus().size());
                boolean hasSubSku = false;
                for (int i = 0; i < inventory.getAllOwnedSkus().size(); i++) {
                    Purchase purchase = inventory.getPurchase(inventory.getAllOwnedSkus().get(i));
                    if (purchase != null) {
                        // Any item type other than subscription is treated as consumable. It is
                        // queued and reported to the server, and on server success notifyPayResult
                        // consumes it.
                        if (!purchase.getItemType().equals(IabHelper.ITEM_TYPE_SUBS)) {
                            mMissPurchaseList.add(purchase);
                            notifyPayResult("", result, purchase, MAX_NOTIFY_COUNT);
                        } else {
                            hasSubSku = true;
                            mIabResultList.add(result);
                            mPurchaseList.add(purchase);
                            mSubSkuList.add(purchase.getSku());
                            sendResult(GOOGLEPLAY_OWNED_SUB_SKU, purchase.getSku());
                            checkSubOrder(result, purchase, MAX_NOTIFY_COUNT);
                        }
                    }
                }
                // Sent once, with a null message, only when the loop found no subscription among
                // the owned items.
                if (!hasSubSku) {
                    sendResult(GOOGLEPLAY_UNOWNED_SUB_SKU, null);
                }
            }
        }
    };


    @Override
    public void pay(final Map<String, String> orderInfo) {
        // Stored before the helper check, so the URL getters see this order's platform_notify_url
        // even if this pay fails early.
        this.orderInfo = orderInfo;
        ExecutorEvents.startCallPay();
        if (iabHelper == null) {
            sendResult(201, "iabHelper is null");
            return;
        }
        try {
            // Setup is started again on every pay, and all purchase decisions are made inside its
            // callback.
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (iabHelper == null)
                        return;
                    if (result.isFailure()) {
                        // Posted to the UI thread because a Toast must be shown there.
                        YmnSdk.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(
                                        getActivity(),
                                        "You must been logged to your Google account to make purchases.",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                        sendResult(201, result.getMessage());
                        ExecutorEvents.callPayFail(result);
                    } else {
                        // client_callback must be a JSON string with a "sku" field. For example,
                        // {"sku":"201"} takes the subscription path, and any other sku starts a
                        // one-time purchase flow.
                        String clientCallback = orderInfo.get("client_callback");
                        if (TextUtils.isEmpty(clientCallback)) {
                            sendResult(201, "支付失败数据非法（client callback is null）");
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(clientCallback);
                            String sku = jsonObject.optString(KEY_SKU);
                            jsonObject.optString(KEY_EXTRA);
                            if (sku.equals("201")) {
                                if (!iabHelper.subscriptionsSupported()) {
                                    sendResult(201, "Subscriptions not supported on your device yet. Sorry!");
                                    return;
                                }
                                // Matches only when a subscription with this same sku was found at
                                // startup. That purchase is then reported under this trade_code,
                                // and the entries at the same index are removed from all three
                                // lists to keep them aligned.
                                if (mSubSkuList.contains(sku)) {
                                    int index = mSubSkuList.indexOf(sku);
                                    if (mIabResultList.size() >= index && mPurchaseList.size() >= index) {
                                        notifyPayResult(orderInfo.get("trade_code"), mIabResultList.get(index), mPurchaseList.get(index), MAX_NOTIFY_COUNT);
                                        mSubSkuList.remove(index);
                                        mPurchaseList.remove(index);
                                        mIabResultList.remove(index);
                                    }else {
                                        Log.e(TAG, "逻辑出错");
                                    }
                                } else {
                                    // trade_code is passed as the flow's extra data. The outcome
                                    // arrives in purchaseFinishedListener once onActivityResult
                                    // forwards the result.
                                    iabHelper.launchSubscriptionPurchaseFlow(getActivity(), sku, RC_REQUEST, purchaseFinishedListener, orderInfo.get("trade_code"));
                                }
                            } else {
                                iabHelper.launchPurchaseFlow(getActivity(), sku, RC_REQUEST, purchaseFinishedListener, orderInfo.get("trade_code"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendResult(201, "支付数据非法（client callback not json）");
                        } catch (Exception ex) {
                            sendResult(201, ex.getMessage());
                        }

                    }
                }
            });
        } catch (Exception e) {
            // An exception thrown by startSetup itself is only printed, and the host receives no
            // result for this pay.
            e.printStackTrace();
        }

    }

    /**
     * A non-empty platform_notify_url in the current order wins. Otherwise, with a server host
     * "H", the result is "H/v1/notify/googleplayPayNotify".
     */
    public String getOrderNotifyUrl() {
        if (orderInfo != null) {
            String customUrl = orderInfo.get("platform_notify_url");
            if (!TextUtils.isEmpty(customUrl)) {
                return customUrl;
            }
        }
        return String.format("%s/v1/notify/googleplayPayNotify", getServerHost());
    }

    //守护订单API
    public String getQueryOrderNotifyUrl() {
        // The same override applies here, so a custom URL receives both payment notifications and
        // subscription queries.
        if (orderInfo != null) {
            String customUrl = orderInfo.get("platform_notify_url");
            if (!TextUtils.isEmpty(customUrl)) {
                return customUrl;
            }
        }

        return String.format("%s/v1/notify/googleplayPayNotify/queryOrder", getServerHost());
    }

    /**
     * Copies only the top-level keys; nested objects and arrays stay as JSON values. Returns null
     * when the string is not a JSON object.
     */
    public static Map<String, Object> getMap(String jsonString) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);

            Iterator<String> keyIter = jsonObject.keys();
            String key;
            Object value;
            Map<String, Object> valueMap = new HashMap<String, Object>();
            while (keyIter.hasNext()) {
                key = keyIter.next();
                value = jsonObject.get(key);
                valueMap.put(key, value);
            }
            return valueMap;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Retries by calling itself from the failure callback with a count one lower, so every attempt
     * reuses the same order, result and purchase.
     */
    private void notifyPayResult(final String order, final IabResult result, final Purchase info, final int maxNotifyCount) {
        String signature = info.getSignature();
        JSONObject jsonData;
        try {
            jsonData = new JSONObject(info.getOriginalJson());
        } catch (JSONException e) {
            e.printStackTrace();
            sendResult(201, "purchase json error");
            return;
        }
        NotifyPayResultAction.request(this, order, getOrderNotifyUrl(), jsonData, signature, new NetResultCallback() {
            @Override
            void onSuccess(JSONObject response) {
                // Result codes are sent on the UI thread because the network callback may run
                // elsewhere.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendResult(200, info.getSku());
                    }
                });
                // Consumption happens only after the server accepts the notification. If
                // notification fails, the item stays owned, so the next startup inventory query
                // reports it again.
                if (!info.getItemType().equals(IabHelper.ITEM_TYPE_SUBS)) {
                    consumeToGoogleNotifyPayed(iabHelper, getActivity(), info);
                }
                ExecutorEvents.notifyPayResultSuccess(result);
            }

            @Override
            void onFailure(final int code, final String msg) {
                // Each retry is sent at once, with no delay between attempts.
                if (maxNotifyCount > 0) {
                    notifyPayResult(order, result, info, maxNotifyCount - 1);
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendResult(201, String.format("notify pay result failure, %d | %s", code, msg));
                        }
                    });
                    ExecutorEvents.notifyPayResultFailure(result);
                }
            }
        });
    }

    /**
     * Static so it can be called with any helper and activity. The consume call is posted to the
     * activity's UI thread, and its outcome is only logged.
     */
    public static void consumeToGoogleNotifyPayed(final IabHelper iabHelper, Activity activity, final Purchase paramPurchase) {
        final IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                if (result.isFailure()) {
                    Logger.i("onConsumeFinished result isFailure");
                } else {
                    Logger.i("onConsumeFinished" + purchase);
                }
            }
        };
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    iabHelper.consumeAsync(paramPurchase, consumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            Logger.d("result is " + result.getMessage());

            // A null helper means onDestroy has run, so a late purchase callback is dropped
            // without any result.
            if (iabHelper == null) {
                Logger.e("iabHelper is null");
                return;
            }

            if (result.isFailure()) {
                // A cancel by the user is reported as 202. Every other failure is reported as 201.
                if(result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED){
                    sendResult(202, result.getMessage());

                }else{
                    sendResult(201, result.getMessage());

                }
                ExecutorEvents.callPayFail(result);
                return;
            } else {
                // A successful purchase is reported with an empty order string. The host gets 200
                // only after the server accepts it.
                notifyPayResult("", result, info, MAX_NOTIFY_COUNT);
            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("onActivityResult:" + requestCode + ", " + resultCode + ", " + data);
        if (iabHelper == null) {
            return;
        }
        // The helper claims results for its own purchase request (RC_REQUEST). Any other request
        // code falls through to the superclass.
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Logger.w("onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (iabHelper != null) {
            try {
                iabHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
            // Cleared after disposal so that every listener's null check makes late callbacks
            // return early.
            iabHelper = null;
        }
    }

    @YFunction(name = "sendEmail")
    public void sendEmail(String recipient, String subject, String body) {
        Logger.d("into function sendEmail");
        // ACTION_SENDTO with a mailto URI targets email apps. Its request code differs from
        // RC_REQUEST, so its result is passed on to the superclass in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + recipient));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        getActivity().startActivityForResult(intent, 998765);
    }
}
