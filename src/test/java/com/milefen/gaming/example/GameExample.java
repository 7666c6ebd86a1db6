package com.milefen.gaming.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.service.LocalConfigManager;
import com.milefen.gaming.stubs.PaymentServerStub;
import com.milefen.gaming.toolbox.CommonResponseDataProduct;
import com.milefen.gaming.toolbox.ReportPayload;
import com.milefen.gaming.toolbox.payment.GooglePayManager;
import com.milefen.gaming.utils.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * Plays a game's part with the SDK under Robolectric, against the payment server stand-in:
 * mvn -B test -Dtest=GameExample. It prints what the game gets and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void playAsAGame() throws Exception {
        PaymentServerStub server = PaymentServerStub.start(0);
        System.setProperty(HttpUtils.SERVER_PROPERTY, server.baseUrl());
        System.out.println("payment server stand-in: " + server.baseUrl());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Must come before the SDK calls below, which read the context and app key it stores.
        GameSDK.init(activity, "example-app-key", "google", true);

        ReportPayload payload = new ReportPayload(activity);
        payload.setKey("level_up");
        payload.sign();
        System.out.println("signed report body: "
                + new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(payload));

        GooglePayManager payManager = GooglePayManager.getInstance();
        // The ids go as one comma-separated string; as GooglePayManagerTest shows, ids the store
        // does not know are left out of the answer.
        payManager.loadProductList("gem_100,gem_500", new GooglePayManager.ProductListListener() {
            @Override
            public void onGetproductList(List<CommonResponseDataProduct> productList) {
                for (CommonResponseDataProduct product : productList) {
                    System.out.println("product " + product.getProductId() + ": " + product.getItem() + " "
                            + product.getName() + ", " + product.getAmountDesc() + " = " + product.getAmount()
                            + " " + product.getCurrency());
                }
            }
        });
        runMainLooper();

        // No paid purchase was added through PlayTestPurchases, so, as in GooglePayManagerTest,
        // this flow should end in onPayFailure.
        payManager.pay("gem_500", new GooglePayManager.PayListener() {
            @Override
            public void onPaySuccess(String data) {
                System.out.println("pay success: " + data);
            }

            @Override
            public void onPayFailure(String errMsg) {
                System.out.println("pay failure: " + errMsg);
            }
        });
        runMainLooper();

        payManager.queryMissedOrders(new GooglePayManager.MissedOrderListener() {
            @Override
            public void onMissOrder(String goodsId, String purchaseToken) {
                System.out.println("missed order: " + goodsId + " " + purchaseToken);
            }
        });
        runMainLooper();
        System.out.println("missed orders queried");

        // The token is not owned, so the consume fails and, as GooglePayManagerTest checks, the
        // token joins the missed set printed next.
        payManager.consumePurchase("gem_100", "unknown-token");
        runMainLooper();
        System.out.println("missed order tokens: " + LocalConfigManager.getInstance().getMissedOrderToken());

        for (Map<String, Object> event : server.events()) {
            System.out.println("server recorded event: " + event);
        }
        server.stop();
    }

    /**
     * Lets posted callbacks and background requests finish, as a game's main loop would.
     */
    private static void runMainLooper() throws InterruptedException {
        // Takes about one second at least: 50 rounds of idling, each followed by a 20 ms sleep.
        // Unlike GooglePayManagerTest's await, there is no condition to stop early.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
