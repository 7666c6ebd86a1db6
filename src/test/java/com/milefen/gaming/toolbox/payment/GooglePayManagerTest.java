package com.milefen.gaming.toolbox.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.PlayTestPurchases;
import com.google.gson.Gson;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.service.LocalConfigManager;
import com.milefen.gaming.stubs.PaymentServerStub;
import com.milefen.gaming.toolbox.CommonResponseDataProduct;
import com.milefen.gaming.utils.HttpUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GooglePayManagerTest {

    /**
     * Started once and shared by every test in the class; awaitEvent tells its events apart by key
     * and by an order value.
     */
    private static PaymentServerStub server;

    private GooglePayManager manager;
    /**
     * JUnit makes a new instance for each test, so these lists start empty in each one.
     */
    private final List<String> successes = new ArrayList<String>();
    private final List<String> failures = new ArrayList<String>();
    private final GooglePayManager.PayListener payListener = new GooglePayManager.PayListener() {
        @Override
        public void onPaySuccess(String data) {
            successes.add(data);
        }

        @Override
        public void onPayFailure(String errMsg) {
            failures.add(errMsg);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = PaymentServerStub.start(0);
        System.setProperty(HttpUtils.SERVER_PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(HttpUtils.SERVER_PROPERTY);
        server.stop();
    }

    @Before
    public void startSdk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameSDK.init(activity, "app-key-1", "google", false);
        // Clears owned purchases, so none carries over from an earlier test.
        PlayTestPurchases.clear();
        manager = GooglePayManager.getInstance();
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 seconds.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Idles the main looper first so posted callbacks run, then checks the condition; the 20
        // ms sleeps give the request threads time to finish.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private static Map<String, Object> awaitEvent(final String key, final String orderKey, final String orderValue) throws Exception {
        // A one-slot array, because the lambda cannot assign a local; if several events match, the
        // last one scanned wins.
        final Map[] found = new Map[1];
        await(() -> {
            for (Map<String, Object> event : server.events()) {
                Map data = (Map) event.get("data");
                // Events are JSON maps with key and data fields; data[orderKey] must equal
                // orderValue, for example goodsId gem_100.
                if (key.equals(event.get("key")) && orderValue.equals(data.get(orderKey))) {
                    found[0] = data;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void productListKeepsKnownIdsInOrderWithPricesInMinorUnits() throws Exception {
        final List<List<CommonResponseDataProduct>> answers = new ArrayList<List<CommonResponseDataProduct>>();
        manager.loadProductList("gem_500,unknown,vip_month", new GooglePayManager.ProductListListener() {
            @Override
            public void onGetproductList(List<CommonResponseDataProduct> productList) {
                answers.add(productList);
            }
        });
        await(() -> !answers.isEmpty());

        List<CommonResponseDataProduct> products = answers.get(0);
        // unknown is dropped, and the two known ids keep the order they were asked in, numbered 0
        // and 1.
        assertEquals(2, products.size());
        assertEquals(0, products.get(0).getProductId());
        assertEquals("gem_500", products.get(0).getItem());
        assertEquals("$4.50", products.get(0).getAmountDesc());
        // $4.50 becomes 450 minor units; the EUR product gives 1999.
        assertEquals(450, products.get(0).getAmount());
        assertEquals("USD", products.get(0).getCurrency());
        assertEquals(1, products.get(1).getProductId());
        assertEquals("vip_month", products.get(1).getItem());
        assertEquals(1999, products.get(1).getAmount());
        assertEquals("EUR", products.get(1).getCurrency());
    }

    @Test
    public void unpaidFlowReportsStartPayAndCancel() throws Exception {
        manager.pay("gem_100", payListener);
        await(() -> !failures.isEmpty());

        assertEquals("cancel pay", failures.get(0));
        assertTrue(successes.isEmpty());
        awaitEvent("StartPay", "goodsId", "gem_100");
    }

    @Test
    public void ownedPaidPurchaseIsCreditedOnlyOnce() throws Exception {
        PlayTestPurchases.addPaid("gem_500", "token-paid");
        manager.pay("gem_500", payListener);
        await(() -> !successes.isEmpty());

        // The success data is JSON whose orderId is the purchase token.
        Map result = new Gson().fromJson(successes.get(0), Map.class);
        assertEquals("gem_500", result.get("goodsId"));
        assertEquals("token-paid", result.get("orderId"));
        assertEquals("gem_500", result.get("item"));

        // Still owned, so a second pay checks the same token again: the server refuses it.
        manager.pay("gem_500", payListener);
        // No callback is expected, so there is nothing to await. The test idles for a fixed 1.5
        // seconds, then checks that neither a second success nor a failure arrived.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, successes.size());
        assertTrue(failures.isEmpty());
    }

    @Test
    public void consumeClearsMissedTokenAndReportsCompletePayElseKeepsIt() throws Exception {
        PlayTestPurchases.addPaid("gem_500", "token-consumed");
        LocalConfigManager.getInstance().updateMissedOrderToken("token-consumed");

        manager.consumePurchase("gem_500", "token-consumed");
        // Checked straight after the call, so the removal must happen before consumePurchase
        // returns.
        assertFalse(LocalConfigManager.getInstance().getMissedOrderToken().contains("token-consumed"));
        Map data = awaitEvent("CompletePay", "orderId", "token-consumed");
        // The amount comes back as the Double 450.0, like any number parsed from JSON.
        assertEquals(450.0, data.get("amount"));
        assertEquals("USD", data.get("currency"));
        assertEquals("gem_500", data.get("goodsId"));

        manager.consumePurchase("gem_100", "token-not-owned");
        // A token that was never in the set is added when its consume fails.
        assertTrue(LocalConfigManager.getInstance().getMissedOrderToken().contains("token-not-owned"));
    }

    @Test
    public void missedOrdersConsumeMissedTokensAndSubmitNewOnes() throws Exception {
        PlayTestPurchases.addPaid("gem_100", "token-missed");
        LocalConfigManager.getInstance().updateMissedOrderToken("token-missed");
        PlayTestPurchases.addPaid("vip_month", "token-new");
        final List<String> missed = new ArrayList<String>();

        manager.queryMissedOrders(new GooglePayManager.MissedOrderListener() {
            @Override
            public void onMissOrder(String goodsId, String purchaseToken) {
                missed.add(goodsId + " " + purchaseToken);
            }
        });
        await(() -> !missed.isEmpty());

        // Only the owned purchase not yet in the missed set reaches the listener; token-missed is
        // consumed instead and reported as CompletePay.
        assertEquals("[vip_month token-new]", missed.toString());
        assertFalse(LocalConfigManager.getInstance().getMissedOrderToken().contains("token-missed"));
        awaitEvent("CompletePay", "orderId", "token-missed");
    }
}
