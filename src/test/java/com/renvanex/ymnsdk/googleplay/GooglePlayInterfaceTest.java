/*
 * Tests the store-purchase plug-in against a local game server. It covers items and subscriptions
 * owned at start, paid, unpaid and malformed orders, retries while the server is down, and the
 * mail function. Each test sets what IabHelper owns or pays before the app starts or the order is
 * placed. It then waits for result codes and reads the notices the server accepted.
 */
package com.renvanex.ymnsdk.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.google.billing.util.IabHelper;
import com.renvanex.platform.ScriptHost;
import com.renvanex.platform.jssupport.PlatformSdkExecutor;

import gameserver.GameServer;

import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GooglePlayInterfaceTest extends ScriptHost {
    private GameServer server;

    /** The game server stand-in, on the port of the settings' serverHost. */
    @Before
    public void startServer() throws Exception {
        Properties settings = new Properties();
        settings.load(RuntimeEnvironment.getApplication().getAssets().open("ymnsdk.properties"));
        server = new GameServer(Uri.parse(settings.getProperty("serverHost")).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void pay(String sku, String tradeCode) {
        // The client callback is itself JSON text, so it is quoted inside the order. pay("gem",
        // "T1") sends client_callback holding the text {"sku":"gem"} and trade_code T1.
        PlatformSdkExecutor.pay("{\"client_callback\":" + JSONObject.quote("{\"sku\":\"" + sku + "\"}")
                + ",\"trade_code\":\"" + tradeCode + "\"}");
    }

    /** The purchase data of the server's i-th accepted notice, with the notice's order id and path. */
    private JSONObject purchase(int i) throws Exception {
        // Each accepted entry is the request path, a space, then the body, so splitting at the
        // first space keeps a body that contains spaces whole.
        String[] pathAndBody = server.accepted.get(i).split(" ", 2);
        JSONObject notice = new JSONObject(pathAndBody[1]);
        return notice.getJSONObject("purchase_data").put("order_id", notice.getString("order_id"))
                .put("path", pathAndBody[0]).put("signature", notice.getString("signature"));
    }

    private void awaitCode(int code) throws InterruptedException {
        await("result " + code, () -> codes().contains(code));
    }

    @Test
    public void ownedSubscriptionIsCheckedWithTheServerAtStart() throws Exception {
        IabHelper.own(IabHelper.ITEM_TYPE_SUBS, "201", "T0");
        startListening();
        awaitCode(30017);
        assertEquals(List.of(205, 30016, 30017), codes());
        // The check goes to the query path and carries the trade code the subscription was bought
        // with as its payload.
        assertEquals(GameServer.QUERY_ORDER, purchase(0).getString("path"));
        assertEquals("T0", purchase(0).getString("developerPayload"));
    }

    @Test
    public void ownedItemIsSentToTheServerThenConsumed() throws Exception {
        IabHelper.own(IabHelper.ITEM_TYPE_INAPP, "gem", null);
        startListening();
        // Waits until the item is no longer owned, then checks the codes and that the notice used
        // the pay path.
        await("the item consumed", () -> !IabHelper.owns("gem"));
        assertEquals(List.of(205, 30018, 200), codes());
        assertEquals(GameServer.PAY_NOTIFY, purchase(0).getString("path"));
    }

    @Test
    public void ownedItemStaysQueuedWhileTheServerIsDownUntilConsumeAsync() throws Exception {
        server.stop();
        IabHelper.own(IabHelper.ITEM_TYPE_INAPP, "gem", null);
        startListening();
        awaitCode(201);
        // With the server down, the failed notice leaves the item owned; only the script's
        // consumeAsync call removes it.
        assertTrue(IabHelper.owns("gem"));
        call("consumeAsync");
        assertFalse(IabHelper.owns("gem"));
    }

    @Test
    public void unpaidPurchaseIsCancelled() {
        startListening();
        pay("gem", "T1");
        assertEquals(List.of(205, 30018, 202), codes());
        // An unpaid purchase sends nothing to the server.
        assertTrue(server.accepted.isEmpty());
    }

    @Test
    public void paidPurchaseIsSentToTheServerThenConsumed() throws Exception {
        startListening();
        IabHelper.payNextPurchase();
        pay("gem", "T2");
        awaitCode(200);
        await("the item consumed", () -> !IabHelper.owns("gem"));
        assertEquals("T2", purchase(0).getString("developerPayload"));
        // The notice carries the order's trade code as the payload, along with the purchase
        // signature.
        assertTrue(purchase(0).getString("signature").startsWith("signature-"));
        assertEquals(List.of(205, 30018, 200), codes());
    }

    @Test
    public void paidPurchaseIsTriedFourTimesWhileTheServerIsDown() throws Exception {
        server.stop();
        startListening();
        IabHelper.payNextPurchase();
        pay("gem", "T3");
        awaitCode(201);
        // Each notify attempt logs one line under the plug-in's tag, so four lines mean four
        // attempts, and the item stays owned.
        assertEquals(4, messages("googleplay").size());
        assertTrue(IabHelper.owns("gem"));
    }

    @Test
    public void ordersWithoutAJsonClientCallbackFail() {
        startListening();
        PlatformSdkExecutor.pay("{\"trade_code\":\"T4\"}");
        PlatformSdkExecutor.pay("{\"client_callback\":\"gem\",\"trade_code\":\"T4\"}");
        List<String> got = script();
        // Indexes 0 and 1 hold the startup results. A missing client callback and one that is not
        // JSON each fail with 201.
        assertEquals(List.of("window.onSdk(201,\"支付失败数据非法（client callback is null）\")",
                "window.onSdk(201,\"支付数据非法（client callback not json）\")"), got.subList(2, 4));
    }

    @Test
    public void ownedSubscriptionIsSentUnderTheNewTradeCodeOnce() throws Exception {
        IabHelper.own(IabHelper.ITEM_TYPE_SUBS, "201", "T0");
        startListening();
        awaitCode(30017);
        pay("201", "T5");
        awaitCode(200);
        // The owned subscription is sent again under the new trade code T5 and keeps its original
        // payload T0.
        assertEquals("T5", purchase(1).getString("order_id"));
        assertEquals("T0", purchase(1).getString("developerPayload"));

        IabHelper.payNextPurchase();
        pay("201", "T6");
        await("a second 200", () -> Collections.frequency(codes(), 200) == 2);
        // A freshly paid subscription is sent with an empty order id and the new trade code as its
        // payload, and it is not consumed.
        assertEquals("", purchase(2).getString("order_id"));
        assertEquals("T6", purchase(2).getString("developerPayload"));
        assertTrue(IabHelper.owns("201"));
    }

    @Test
    public void sendEmailOpensAMailto() {
        startListening();
        call("sendEmail", "help@game.test", "Bug", "it broke");
        // The mail intent is started for a result, so it is read from the started-for-result
        // queue.
        Intent mail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@game.test", mail.getDataString());
        assertEquals("it broke", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
