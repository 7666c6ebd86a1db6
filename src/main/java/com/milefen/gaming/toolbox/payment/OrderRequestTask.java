/*
 * Runs once the product list for a purchase's item arrives. It builds a signed report body from
 * the first product and the purchase token, POSTs it on a new thread and reads the code from the
 * answer. An empty list, the server's answer, and any error in the request or in reading the
 * answer all reach the OrderCallback through deliver.
 */
package com.milefen.gaming.toolbox.payment;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.toolbox.CommonResponseDataProduct;
import com.milefen.gaming.toolbox.ReportPayload;
import com.milefen.gaming.utils.HttpUtils;
import com.milefen.gaming.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks one purchase with the SDK's payment server once the product list for its item has
 * loaded. An answer with code 0 is a credited order; callbacks run on the main looper.
 */
public class OrderRequestTask implements GooglePayManager.ProductListListener {

    private static final Logger logger = new Logger(GameSDK.LOG_TAG);

    private final GooglePayManager manager;
    private final String purchaseToken;
    private final String url;
    private final GooglePayManager.OrderCallback callback;

    public OrderRequestTask(GooglePayManager manager, String purchaseToken, String url,
                            GooglePayManager.OrderCallback callback) {
        this.manager = manager;
        this.purchaseToken = purchaseToken;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void onGetproductList(List<CommonResponseDataProduct> productList) {
        // A null or empty list fails at once and sends nothing to the server.
        if (productList == null || productList.isEmpty()) {
            deliver(false, "get goods detail failed");
            return;
        }
        // Only the first product is used; any later entries are ignored.
        CommonResponseDataProduct product = productList.get(0);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("item", product.getItem());
        data.put("amount", product.getAmount());
        data.put("currency", product.getCurrency());
        data.put("purchaseToken", purchaseToken);
        ReportPayload payload = new ReportPayload(manager.context);
        payload.setData(data);
        payload.sign();
        // Only the @Expose fields of ReportPayload are written, and the JSON is built here, before
        // the thread starts.
        final String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(payload);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String answer = HttpUtils.postJson(url, json);
                    // The answer must be a JSON object with a numeric code. {"code":0} succeeds,
                    // {"code":3} gives onResult(false), and a missing code or a non-JSON body
                    // throws into the catch below.
                    int code = JsonParser.parseString(answer).getAsJsonObject().get("code").getAsInt();
                    deliver(code == 0, null);
                } catch (Exception e) {
                    logger.errorLog("order request failed", e);
                    // String.valueOf turns a null message into the text null, so deliver still
                    // takes the failure branch.
                    deliver(false, String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * With a message, reports a failure; else the server's verdict.
     */
    private void deliver(final boolean success, final String errMsg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (errMsg != null) {
                    callback.onFailure(errMsg);
                } else {
                    callback.onResult(success);
                }
            }
        });
    }
}
