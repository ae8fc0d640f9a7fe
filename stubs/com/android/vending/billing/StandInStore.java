/*
 * Stand-in for the Play Store behind the in-app billing service: a plain store for tests. It sells
 * the products it is given (sku, price, currency), keeps what is owned and signs purchase data
 * (SHA1withRSA) with the key pair it is given. Nothing is bought until the test completes the
 * purchase screen with completePurchase().
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInStore extends IInAppBillingService.Stub {

    private final Context context;
    private final KeyPair keys;
    private final Map<String, String[]> products = new LinkedHashMap<>();
    /** Purchase data json by sku. */
    private final Map<String, String> owned = new LinkedHashMap<>();
    private String[] pending;
    private int orders;

    public StandInStore(Context context, KeyPair keys) {
        this.context = context;
        this.keys = keys;
    }

    public synchronized StandInStore sell(String sku, String price, String currency) {
        products.put(sku, new String[] {price, currency});
        return this;
    }

    private static Bundle answer(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // "subs" gives 3 here, though the Play Store supports subscriptions.
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                String[] p = products.get(sku);
                if (p != null) {
                    // Only four fields; Play Store details also carry title, description and
                    // price_amount_micros.
                    details.add(new JSONObject().put("productId", sku).put("type", type)
                            .put("price", p[0]).put("price_currency_code", p[1]).toString());
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle b = answer(0);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    /** 4 for an unknown sku, 7 when owned, else the purchase screen's pending intent. */
    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!products.containsKey(sku)) {
            return answer(4);
        }
        if (owned.containsKey(sku)) {
            return answer(7);
        }
        pending = new String[] {packageName, sku, developerPayload};
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        Bundle b = answer(0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    /** The buyer pays on the open purchase screen: the item is owned, and the screen's result. */
    public synchronized Intent completePurchase() {
        try {
            orders++;
            String json = new JSONObject().put("orderId", "GPA.0000-" + orders).put("packageName", pending[0])
                    .put("productId", pending[1]).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0).put("developerPayload", pending[2])
                    .put("purchaseToken", "token-" + orders).toString();
            owned.put(pending[1], json);
            pending = null;
            return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
                    .putExtra("INAPP_DATA_SIGNATURE", sign(json));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String sign(String json) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(keys.getPrivate());
            s.update(json.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Ignores type and continuationToken, never pages and omits INAPP_PURCHASE_ITEM_LIST,
        // which the Play Store sends.
        ArrayList<String> data = new ArrayList<>(owned.values());
        ArrayList<String> signatures = new ArrayList<>();
        for (String json : data) {
            signatures.add(sign(json));
        }
        Bundle b = answer(0);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    /** 0 when the token's item was owned (it no longer is), else 8 (not owned). */
    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.values().removeIf(json -> json.contains("\"purchaseToken\":\"" + purchaseToken + "\"")) ? 0 : 8;
    }
}
