/*
 * Wraps the Google Play Billing client as a process-wide singleton for one-time in-app products.
 * It connects on demand, queries product details, launches the purchase flow, checks purchases
 * through submitOrder and consumes them. pay() stores the listener and SKU in fields, loads
 * details into the shared skuDetailsList cache and launches the flow. The outcome arrives later in
 * purchasesUpdatedListener, which sends each purchase to handlePurchase and reports to
 * payListener. Tokens whose consume failed are kept in LocalConfigManager's missed-order list, and
 * both handlePurchase and queryMissedOrders consume them again instead of submitting them again.
 * payListener and currentSku are single fields, so each pay() call replaces the flow being
 * tracked.
 */
package com.milefen.gaming.toolbox.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.events.PayEvents;
import com.milefen.gaming.service.LocalConfigManager;
import com.milefen.gaming.toolbox.CommonResponseDataProduct;
import com.milefen.gaming.toolbox.realname.verifyname.VerifyName;
import com.milefen.gaming.utils.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class GooglePayManager {

    static Logger logger = new Logger(GameSDK.LOG_TAG);
    /**
     * Built once in the constructor and used by every query, launch and consume.
     */
    private BillingClient billingClient;
    /**
     * Created on the first getInstance call, using GameSDK's main context.
     */
    private static GooglePayManager instance;
    /**
     * Merged across every successful loadProductList call. It is null until the first OK response.
     * pay() looks up SkuDetails here because launchBillingFlow needs the library object rather
     * than the converted product.
     */
    private List<SkuDetails> skuDetailsList;
    Context context;

    /**
     * Written only by the connection callbacks. ensureConnected checks the client's own connection
     * state, not this flag.
     */
    private boolean connected;

    private interface BillingConnectionCallback {
        void onConnected();

        void onDisconnected();
    }


    /**
     * Callers waiting for the connection being set up. Each is called once, then dropped, so a
     * later service disconnect reaches none of them.
     */
    private final List<BillingConnectionCallback> connectionCallbacks = new ArrayList<BillingConnectionCallback>();

    private List<BillingConnectionCallback> takeConnectionCallbacks() {
        List<BillingConnectionCallback> waiting = new ArrayList<BillingConnectionCallback>(connectionCallbacks);
        connectionCallbacks.clear();
        return waiting;
    }

    /**
     * When the client is already CONNECTED, onConnected runs at once on the caller's thread.
     * Otherwise the callback waits for setup to end, joining a connection that is still CONNECTING
     * or starting one: OK calls onConnected, while any other response code or a service disconnect
     * calls onDisconnected.
     */
    private void ensureConnected(final BillingConnectionCallback callback) {
        if (billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED) {
            connectionCallbacks.add(callback);
            if (billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING) {
                return;
            }
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    connected = false;
                    logger.infoLog("connection failed");
                    for (BillingConnectionCallback waiting : takeConnectionCallbacks()) {
                        waiting.onDisconnected();
                    }
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        connected = true;
                        logger.infoLog("connection success");
                        for (BillingConnectionCallback waiting : takeConnectionCallbacks()) {
                            waiting.onConnected();
                        }
                    } else {
                        connected = false;
                        logger.infoLog("connection failed： " + billingResult.getResponseCode() );
                        for (BillingConnectionCallback waiting : takeConnectionCallbacks()) {
                            waiting.onDisconnected();
                        }
                    }

                }
            });
        } else {
            callback.onConnected();
        }
    }

    /**
     * billingClient is always null in a new instance, so a client is always built. It uses the
     * main context rather than the parameter. purchasesUpdatedListener is set here because field
     * initializers run before the constructor body, even though that field is declared further
     * down.
     */
    public GooglePayManager(Context context) {
        this.context = context;
        if (billingClient == null) {
            this.billingClient = BillingClient.newBuilder(GameSDK.getMainContext())
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();

        }

    }

    public static GooglePayManager getInstance() {
        if (instance == null) {
            instance = new GooglePayManager(GameSDK.getMainContext());
        }
        return instance;
    }

    /**
     * PURCHASED purchases are either consumed again or submitted for checking. PENDING purchases
     * get no report. Any other state is reported to payListener as a failure.
     */
    public void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            logger.infoLog("已支付：" + purchase.getSkus());

            // A token already in the missed list was checked earlier, so it is only consumed
            // again. The listener gets a failure message carrying the state, not a success.
            if (LocalConfigManager.getInstance().getMissedOrderToken().contains(purchase.getPurchaseToken())) {
                //消耗失败过的订单，重新消耗
                if (payListener != null) {
                    payListener.onPayFailure("purchase state: " + purchase.getPurchaseState());

                }
                // Uses the first SKU, or "" when the purchase lists none.
                consumePurchase(purchase.getSkus().size() > 0 ? purchase.getSkus().get(0) : "", purchase.getPurchaseToken());
            } else {
                if (payListener != null) {
                    Map result = new HashMap();
                    // Takes the last SKU, while the other branches take the first. With a single
                    // SKU such as "gem_100", both give the same id.
                    String goodsId = purchase.getSkus().size() > 0 ? purchase.getSkus().get(purchase.getSkus().size() - 1) : "";
                    result.put("goodsId", goodsId);
                    result.put("orderId", purchase.getPurchaseToken());
                    result.put("item", goodsId);
                    // The JSON is built before submitting. For SKU "gem_100" it looks like
                    // {"goodsId":"gem_100","orderId":<token>,"item":"gem_100"}.
                    final String json = new Gson().toJson(result, Map.class);
                    // onPaySuccess fires only when onResult(true) arrives. onResult(false)
                    // produces no callback to payListener.
                    submitOrder(goodsId, purchase.getPurchaseToken(), new OrderCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                payListener.onPaySuccess(json);
                            }
                        }

                        @Override
                        public void onFailure(String errMsg) {
                            payListener.onPayFailure(errMsg);
                        }
                    });
                }
            }

        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            //pendding

        } else {
            // Reached for states other than PURCHASED and PENDING, such as UNSPECIFIED_STATE.
            if (payListener != null) {
                payListener.onPayFailure("purchase state: " + purchase.getPurchaseState());

            }

        }
    }

    public interface MissedOrderListener {
        void onMissOrder(String goodsId, String purchaseToken);

    }

    /**
     * Asks Play for owned in-app purchases. Tokens in the missed list are consumed again. The
     * others are submitted and reported through listener when the check succeeds. When the
     * connection fails, nothing is reported.
     */
    public void queryMissedOrders(final MissedOrderListener listener) {
        logger.infoLog("querymissorder");
        ensureConnected(new BillingConnectionCallback() {
            @Override
            public void onConnected() {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        logger.infoLog("querymissorder onQueryPurchasesResponse: " + list);
                        for (final Purchase purchase : list) {
                            if (LocalConfigManager.getInstance().getMissedOrderToken().contains(purchase.getPurchaseToken())) {
                                String goodsId = purchase.getSkus().size() > 0 ? purchase.getSkus().get(0) : "";
                                consumePurchase(goodsId, purchase.getPurchaseToken());
                            } else {
                                // Requires a non-null listener and at least one SKU. Pending
                                // purchases are skipped.
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && listener != null
                                        && purchase.getSkus().size() > 0) {
                                    final String goodsId = purchase.getSkus().get(0);
                                    submitOrder(goodsId, purchase.getPurchaseToken(), new OrderCallback() {
                                        @Override
                                        public void onResult(boolean success) {

                                            if (success) {
                                                listener.onMissOrder(purchase.getSkus().get(0), purchase.getPurchaseToken());
                                            }

                                        }

                                        // Failures are ignored. The purchase is not consumed here,
                                        // so a later query returns it again.
                                        @Override
                                        public void onFailure(String errMsg) {

                                        }
                                    });

                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onDisconnected() {

            }
        });

    }

    public interface PayListener {
        void onPaySuccess(String data);

        void onPayFailure(String errMsg);

    }

    public interface ProductListListener {
        void onGetproductList(List<CommonResponseDataProduct> productList);

    }

    /**
     * goodsId may hold several ids separated by commas. For example, "a,b" asks for ["a","b"]. Ids
     * are used exactly as written, so a space after a comma becomes part of the next id.
     */
    public void loadProductList(final String goodsId, final ProductListListener listener) {
        ensureConnected(new BillingConnectionCallback() {
            @Override
            public void onConnected() {
                List<String> skusList = new ArrayList<String>();
                if (goodsId.contains(",")) {
                    String[] goodIds = goodsId.split(",");
                    for (String goodId : goodIds) {
                        skusList.add(goodId);
                    }
                } else {
                    skusList.add(goodsId);
                }
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skusList).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, final List<SkuDetails> skuDetails) {

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            if (skuDetails != null) {
                                // The first OK response adopts the returned list itself. Later
                                // responses append only SKUs not already cached, compared by
                                // getSku. For example, a cache of [a] and a response of [a,b]
                                // become [a,b].
                                if (skuDetailsList == null) {
                                    skuDetailsList = skuDetails;
                                } else {
                                    for (SkuDetails skuDetail : skuDetails) {
                                        boolean contain = false;
                                        for (int i = 0; i < skuDetailsList.size(); i++) {
                                            SkuDetails beforeSku = skuDetailsList.get(i);
                                            if (beforeSku.getSku().equals(skuDetail.getSku())) {
                                                contain = true;
                                                break;
                                            }
                                        }
                                        if (!contain) {
                                            skuDetailsList.add(skuDetail);
                                        }

                                    }
                                }
                            }

                            logger.infoLog("get goods list：" + skuDetails);
                            // Success is delivered on the main looper. The failure paths below
                            // call the listener directly on the billing callback's thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    List<CommonResponseDataProduct> productList = new ArrayList<CommonResponseDataProduct>();
                                    for (SkuDetails skuDetail : skuDetails) {
                                        CommonResponseDataProduct product = new CommonResponseDataProduct();
                                        // productId is the position in this response: 0 for the
                                        // first detail, 1 for the second, and so on.
                                        product.setProductId(skuDetails.indexOf(skuDetail));
                                        product.setName(skuDetail.getTitle());
                                        product.setDetail(skuDetail.getDescription());

                                        // Splits the price on runs of characters other than digits
                                        // and dots, then parses the last piece. For example,
                                        // "$4.50" gives ["", "4.50"], then 450 minor units.
                                        // Decimal arithmetic keeps "19.99" at 1999, where a double
                                        // gave 1998; digits past the cents are cut off.
                                        Pattern pattern = Pattern.compile("[^0-9\\.]+");
                                        String[] tokens = pattern.split(skuDetail.getPrice());
                                        product.setCurrency(skuDetail.getPriceCurrencyCode());
                                        int amount = 0;
                                        if (tokens.length > 0) {

                                            // If the piece cannot be parsed, amount stays 0.
                                            try {
                                                amount = new BigDecimal(tokens[tokens.length - 1]).movePointRight(2).intValue();

                                            } catch (Exception e) {
                                                logger.errorLog("getamount", e);
                                                e.printStackTrace();
                                            }
                                        }
                                        product.setAmountDesc(skuDetail.getPrice());
                                        product.setAmount(amount);
                                        product.setItem(skuDetail.getSku());

                                        productList.add(product);
                                    }

                                    listener.onGetproductList(productList);
                                }
                            });

                        } else {

                            logger.infoLog("get goodslist failed");
                            // A non-OK response gives null, which pay() treats as "get goods
                            // detail failed".
                            listener.onGetproductList(null);
                        }
                    }
                });
            }

            @Override
            public void onDisconnected() {
                logger.infoLog("connection failed");
                listener.onGetproductList(null);
            }
        });


    }

    /**
     * OK with a list hands each purchase to handlePurchase. A user cancel reports "cancel pay".
     * ITEM_ALREADY_OWNED looks for an earlier purchase of currentSku. Any other code is reported
     * with its number.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {

                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                logger.infoLog("支付已取消");
                if (payListener != null) {
                    payListener.onPayFailure("cancel pay");
                }
            } else {
                logger.infoLog("billingResult.getResponseCode: " + billingResult.getResponseCode());
                // The owned purchase of currentSku has not been consumed. The first matching
                // purchase goes through handlePurchase, which either consumes it again or submits
                // it.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // item already own
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                            boolean orderNotify = false;
                            for (Purchase purchase : list) {
                                if (purchase.getSkus().contains(currentSku)) {
                                    handlePurchase(purchase);
                                    orderNotify = true;
                                    break;
                                }
                            }
                            if (!orderNotify) {
                                if (payListener != null) {
                                    // This billingResult is the query's own result, which hides
                                    // the outer one. The reported code is the query's response
                                    // code, not ITEM_ALREADY_OWNED.
                                    payListener.onPayFailure("errorCode:" + billingResult.getResponseCode());
                                }
                            }
                        }
                    });
                } else {
                    if (payListener != null) {
                        payListener.onPayFailure("errorCode:" + billingResult.getResponseCode());
                    }
                }
            }
        }
    };


    /**
     * Replaced by each pay() call. handlePurchase reads it for purchases from any source,
     * including ones from an earlier pay() call.
     */
    private PayListener payListener;
    /**
     * Read only by the ITEM_ALREADY_OWNED branch, to pick out which owned purchase to handle.
     */
    private String currentSku;

    /**
     * A response of OK from launchBillingFlow only means the flow opened. The purchase result
     * arrives later in purchasesUpdatedListener. The flow runs in the activity held by VerifyName.
     */
    public void pay(final String goodsId, PayListener listener) {
        payListener = listener;
        currentSku = goodsId;
        loadProductList(goodsId, new ProductListListener() {
            @Override
            public void onGetproductList(List<CommonResponseDataProduct> productList) {
                if (productList != null && productList.size() > 0) {
                    SkuDetails skuDetail = findSkuDetails(goodsId, skuDetailsList);
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetail)
                            .build();
                    // findSkuDetails returns null when no cached detail has exactly this id.
                    BillingResult billingResult = billingClient.launchBillingFlow(VerifyName.getInstance().getActivity(), billingFlowParams);
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        HashMap<String, Object> paylog = new HashMap();
                        paylog.put("goodsId", goodsId);
                        PayTools.getInstance(context).reportPayEvent(PayEvents.PayEventType.StartPay, paylog);
                        logger.infoLog("call launchBillingFlow: " + responseCode);
                    } else {
                        logger.infoLog("pay failure: " + responseCode);
                        if (listener != null) {
                            listener.onPayFailure("errorCode: " + responseCode);
                        }
                    }
                } else {
                    logger.infoLog("支付失败");
                    if (listener != null) {
                        listener.onPayFailure("get goods detail failed");
                    }
                }
            }
        });


    }

    /**
     * Linear search by exact SKU match. Returns null when there is no match.
     */
    private SkuDetails findSkuDetails(String goodsId, List<SkuDetails> skuDetailsList) {
        for (int i = 0; i < skuDetailsList.size(); i++) {
            SkuDetails skuDetails = skuDetailsList.get(i);
            if (skuDetails.getSku().equals(goodsId)) {
                return skuDetails;
            }
        }
        return null;
    }

    /**
     * On OK, the token leaves the missed list and a CompletePay event is reported with the price
     * reloaded for goodsId. On any other result, the token is added to the missed list, so that
     * handlePurchase or queryMissedOrders consume it again later.
     */
    public void consumePurchase(final String goodsId, final String purchaseToken) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String consumedToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LocalConfigManager.getInstance().removeMissedOrderToken(consumedToken);
                    logger.infoLog("onConsumeResponse success");
                    loadProductList(goodsId, new ProductListListener() {
                        @Override
                        public void onGetproductList(List<CommonResponseDataProduct> list) {
                            Map result = new HashMap();
                            logger.infoLog("get list success");
                            // amount and currency come from the first product returned. They are
                            // left out when the reload gives null or an empty list. orderId is the
                            // token the consume callback returns.
                            if (list != null && list.size() > 0) {
                                CommonResponseDataProduct product = list.get(0);
                                result.put("amount", product.getAmount());
                                result.put("currency", product.getCurrency());
                            }
                            result.put("orderId", consumedToken);
                            result.put("goodsId", goodsId);
                            PayTools.getInstance(context).reportPayEvent(PayEvents.PayEventType.CompletePay,result);
                        }
                    });
                } else {
                    LocalConfigManager.getInstance().updateMissedOrderToken(consumedToken);
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    public static interface OrderCallback {
        void onResult(boolean success);

        void onFailure(String errMsg);
    }

    /**
     * The OrderRequestTask acts as the ProductListListener, so it starts only after
     * loadProductList answers for item. It receives this manager, the purchase token, the endpoint
     * and the caller's callback.
     */
    public void submitOrder(String item, String purchaseToken, OrderCallback callback) {
        loadProductList(item, new OrderRequestTask(this, purchaseToken, "https://r.sdk.payments.example/iap/google", callback));
    }

}
