/*
 * Bridges a Google in-app billing helper to Lua script callbacks. It owns one GooglePayHelper,
 * drives its asynchronous setup, inventory query, purchase, sku-details and consume requests, and
 * turns each result into a JSON string or a "fail"/"success" word sent through GooglePayInterface.
 * Shared boolean flags gate the entry points: most requests are dropped while one of their kind is
 * running. One retry counter is reset to 4 when a setup or query starts and is spent by their
 * listeners. queryIventory, purchase, getPaymentDetail and consume do nothing until initialize has
 * run and the setup callback has reported success. destroyRunnable clears the flags and releases
 * the helper, either at once or after delayDispose.
 */
package com.drasania.payment.iab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.drasania.base.bean.Cocos2dxApp;
import com.drasania.base.bean.IBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayBean implements IBean {

    /**
     * Request code given to launchPurchaseFlow; onActivityResult hands every request code to the
     * helper and lets it do the matching.
     */
    private static final int REQUEST_CODE = 485451345;

    /**
     * Log tag, also used as the helper's debug-logging tag when the helper is built in onCreate.
     */
    private static final String SIG = "GooglePayBean";

    private GooglePayHelper googlePayHelper;
    private boolean isDebug;
    private String base64EncodePublicKey;

    /**
     * True once setup has finished for good, either by success or by running out of retries;
     * isSetuping blocks a second setup while one is running.
     */
    private boolean isInitialized = false;
    private boolean isSetuping = false;

    /**
     * Records whether that final setup succeeded; together with isInitialized it gates the query,
     * purchase, details and consume requests.
     */
    private boolean isSupport = false;
    private boolean isQueryingIventory = false;

    /**
     * Last inventory from a successful query, later kept current by purchase and consume results;
     * while it is null, checkPurchase sends nothing and consume reports success.
     */
    private Inventory inventory;
    /**
     * Ids from the latest query or details request; the query listener reuses this list for
     * retries and for picking purchases.
     */
    private List<String> goodsList = null;
    private boolean isPurchasing = false;

    /**
     * Retries shared by setup and inventory query. Starting from 4, setup is tried up to five
     * times: failures 1 to 4 lower it to 3, 2, 1, 0 and restart, and failure 5 gives up.
     */
    private int retry = 4;

    /**
     * Id of the purchase in flight, kept so an already-owned failure can look the purchase up in
     * the cached inventory.
     */
    private String purchasingGoodsId = null;

    /**
     * Clears every state flag and disposes the helper, but keeps inventory and goodsList; it also
     * cancels any pending delayed run of itself, so a direct call overrides an earlier
     * delayDispose.
     */
    private Runnable destroyRunnable = new Runnable() {
        public void run() {
            isInitialized = false;
            isQueryingIventory = false;
            isPurchasing = false;
            isSetuping = false;
            isSupport = false;
            if(null != googlePayHelper){
                googlePayHelper.dispose();
            }
            googlePayHelper = null;
            Cocos2dxApp.getContext().getMainHandler().removeCallbacks(destroyRunnable);
        }
    };

    /**
     * A failed setup restarts with this same listener while retries remain; only the final outcome
     * sets isInitialized and reports true or false to Lua.
     */
    private GooglePayHelper.OnIabSetupFinishedListener iabSetupFinishedListener = new GooglePayHelper.OnIabSetupFinishedListener() {
        public void onIabSetupFinished(GooglePayResult result) {
            if (!result.isSuccess()) {
                if(retry > 0){
                    retry --;
                    try {
                        googlePayHelper.startSetup(iabSetupFinishedListener);
                    }catch (Exception e){
                        Log.e(SIG, e.getMessage());
                        e.printStackTrace();
                    }

                }else{
                    isInitialized = true;
                    isSetuping = false;
                    isSupport = false;
                    GooglePayInterface.callLuaSetupCallback(false);
                }
            } else {
                isInitialized = true;
                isSetuping = false;
                isSupport = true;
                GooglePayInterface.callLuaSetupCallback(true);
            }
        }
    };

    /**
     * Results that arrive after teardown has cleared the helper are ignored. A failure queries the
     * same goodsList again while retries remain; otherwise it clears the busy flag and reports
     * "fail".
     */
    private GooglePayHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new GooglePayHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(GooglePayResult result, Inventory inventory) {
            if(null == googlePayHelper){
                return;
            }
            if (result.isFailure()) {
                if(retry > 0){
                    try {
                        googlePayHelper.queryInventoryAsync(true, goodsList, queryInventoryFinishedListener);
                        retry --;
                    }catch (Exception e){
                        Log.e(SIG, e.getMessage());
                        e.printStackTrace();
                    }
                }else{
                    isQueryingIventory = false;
                    GooglePayInterface.callLuaQueryIventoryCallback("fail");
                }
                Log.d(SIG, "result.isFailure()"
                        + result.getMessage());
            } else {
                // On success the inventory is stored, and every requested id that has a purchase
                // is sent to Lua as a separate delivery callback before the query callback runs.
                isQueryingIventory = false;
                GooglePayBean.this.inventory = inventory;
                JSONArray jsonArray = new JSONArray();
                if(null != goodsList){
                    Purchase purchase;
                    JSONObject item;

                    for(String goodId: goodsList){
                        purchase = inventory.getPurchase(goodId);
                        if(null != purchase){
                            item = new JSONObject();
                            try {
                                item.put("purchaseTime", purchase.getPurchaseTime());
                                item.put("developerPayload", purchase.getDeveloperPayload());
                                item.put("itemType", purchase.getItemType());
                                item.put("orderId", purchase.getOrderId());
                                item.put("originalJson", purchase.getOriginalJson());
                                item.put("packageName", purchase.getPackageName());
                                item.put("signature", purchase.getSignature());
                                item.put("sku", purchase.getSku());
                                item.put("token", purchase.getToken());
                                item.put("purchaseState", purchase.getPurchaseState());
                            } catch (JSONException e) {
                                // The exception is only logged, and the partly filled object is
                                // still delivered.
                                Log.e(SIG, e.getMessage(), e);
                            }
                            GooglePayInterface.callLuaDeliverCallback(item.toString());
                        }

                    }
                }
                GooglePayInterface.callLuaQueryIventoryCallback(jsonArray.toString());
            }
        }
    };

    /**
     * Handles both purchase-flow results and sku-details results, because getPaymentDetail passes
     * this listener too.
     */
    private GooglePayHelper.OnIabPurchaseFinishedListener iabPurchaseFinishedListener = new GooglePayHelper.OnIabPurchaseFinishedListener() {

        public void onIabPurchaseFinished(GooglePayResult result, Purchase purchase) {
            // Cleared before anything else, so a new purchase can start even if the helper was
            // disposed in the meantime.
            isPurchasing = false;

            Log.d(SIG, "iab finished");
            if (null == googlePayHelper) {
                return;
            }

            // Adds the new purchase to the cached inventory so checkPurchase and consume can find
            // it without a new query; an existing entry for the same sku is left as it is.
            if (inventory != null && purchase != null && !inventory.hasPurchase(purchase.getSku())) {
                inventory.addPurchase(purchase);
            }

            if(result.isFailure())
            {
                Log.d(SIG, result.mMessage);
                // 7: item already owned
                if(result.mResponse == 7){
                    // When both the id and the inventory are present, the cached purchase for the
                    // requested id replaces the argument, and the id is cleared.
                    if(null != purchasingGoodsId && null != inventory){
                        purchase = inventory.getPurchase(purchasingGoodsId);
                        purchasingGoodsId = null;
                    }

                    if(null != purchase){
                        JSONObject item = new JSONObject();
                        try {
                            item.put("purchaseTime", purchase.getPurchaseTime());
                            item.put("developerPayload", purchase.getDeveloperPayload());
                            item.put("itemType", purchase.getItemType());
                            item.put("orderId", purchase.getOrderId());
                            item.put("originalJson", purchase.getOriginalJson());
                            item.put("packageName", purchase.getPackageName());
                            item.put("signature", purchase.getSignature());
                            item.put("sku", purchase.getSku());
                            item.put("token", purchase.getToken());
                            item.put("purchaseState", purchase.getPurchaseState());
                        } catch (JSONException e) {
                            Log.e(SIG, e.getMessage(), e);
                        }
                        GooglePayInterface.callLuaPurchaseCallback(item.toString());
                    }
                }
                // The failure branch always ends with "fail", so when a purchase is recovered Lua
                // first gets its JSON and then "fail".
                GooglePayInterface.callLuaPurchaseCallback("fail");
            }else{
                // On success the purchase is serialized with the same ten fields used for delivery
                // and checkPurchase.
                JSONObject item = new JSONObject();
                try {
                    item.put("purchaseTime", purchase.getPurchaseTime());
                    item.put("developerPayload", purchase.getDeveloperPayload());
                    item.put("itemType", purchase.getItemType());
                    item.put("orderId", purchase.getOrderId());
                    item.put("originalJson", purchase.getOriginalJson());
                    item.put("packageName", purchase.getPackageName());
                    item.put("signature", purchase.getSignature());
                    item.put("sku", purchase.getSku());
                    item.put("token", purchase.getToken());
                    item.put("purchaseState", purchase.getPurchaseState());
                } catch (JSONException e) {
                    Log.e(SIG, e.getMessage(), e);
                }
                GooglePayInterface.callLuaPurchaseCallback(item.toString());
            }

        }

        // Each details entry is parsed as JSON and reduced to productId, price and
        // price_currency_code. An entry that is not valid JSON or lacks a field is skipped, so two
        // entries with one missing price give a one-element array.
        @Override
        public void onIabDetailsFinished(GooglePayResult result, ArrayList<String> skuDetails) {

            Log.d(SIG, "onIabDetailsFinished finished");
            if (null == googlePayHelper) {
                return;
            }

            if(result.isFailure())
            {
                Log.d(SIG, result.mMessage);
                GooglePayInterface.callLuaDetailsCallback("fail");
            }else{
                JSONArray jsonArray = new JSONArray();
                JSONObject item;

                if(null != skuDetails){
                    for(String details: skuDetails){
                        try {
                            JSONObject detailsJson = new JSONObject(details);
                            item = new JSONObject();
                            try {
                                item.put("productId", detailsJson.getString("productId"));
                                item.put("price", detailsJson.getString("price"));
                                item.put("price_currency_code", detailsJson.getString("price_currency_code"));

                                jsonArray.put(item);
                            } catch (JSONException e) {
                                Log.e(SIG, e.getMessage(), e);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                GooglePayInterface.callLuaDetailsCallback(jsonArray.toString());
            }
        }
    };

    /**
     * On success the sku is dropped from the cached inventory and "success" is reported; a failed
     * consume produces no callback.
     */
    private GooglePayHelper.OnConsumeFinishedListener consumeFinishedListener = new GooglePayHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, GooglePayResult result) {
            if (null == googlePayHelper) {
                return;
            }

            if (result.isSuccess()) {
                inventory.erasePurchase(purchase.getSku());
                GooglePayInterface.callLuaConsumeCallback("success");
            }
        }
    };

    /**
     * Stores only the key and the debug flag; the helper itself is built in onCreate or
     * initialize.
     */
    public GooglePayBean(String base64EncodePublicKey, boolean isDebug){
        this.base64EncodePublicKey = base64EncodePublicKey;
        this.isDebug = isDebug;
    }

    /**
     * Posts destroyRunnable on the main handler after the delay, so 30 seconds becomes 30000 ms;
     * initialize cancels it, which keeps the helper alive if billing is initialized again within
     * that time.
     */
    public void delayDispose(int second){
        Cocos2dxApp.getContext().getMainHandler().postDelayed(destroyRunnable, second * 1000);
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {

    }

    /**
     * Builds a fresh helper bound to this activity. Any older helper is torn down first, which
     * also resets the flags so the next initialize runs setup again.
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if(null != googlePayHelper){
            destroyRunnable.run();
        }
        googlePayHelper = new GooglePayHelper(activity, base64EncodePublicKey);
        googlePayHelper.enableDebugLogging(isDebug, SIG);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    /**
     * Tears down at once, whether or not a delayed teardown is pending.
     */
    @Override
    public void onDestroy(Activity activity) {
        destroyRunnable.run();
    }

    /**
     * Passes results to the helper so it can finish the purchase flow; results are dropped once
     * the helper is gone.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (null != googlePayHelper) {
            googlePayHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean isInitialized(){
        return isInitialized;
    }

    public boolean isSupport(){
        return isSupport;
    }

    /**
     * Cancels any pending delayed teardown first. If the helper is already set up, it replies at
     * once with the cached support flag. If setup has not finished, it starts setup unless setup
     * is already running. With no helper, it creates one and starts setup. Exceptions from
     * startSetup reach the caller.
     */
    public void initialize() throws Exception {

        Cocos2dxApp.getContext().getMainHandler().removeCallbacks(destroyRunnable);

        if (null != googlePayHelper) {
            if(!isInitialized) {
                if(!isSetuping) {

                    isSetuping = true;
                    retry = 4;
                    googlePayHelper.startSetup(iabSetupFinishedListener);
                }
            }else{
                GooglePayInterface.callLuaSetupCallback(isSupport);
            }

        }else{
            // Resets the flags, then builds the helper from the application context instead of an
            // activity.
            destroyRunnable.run();

            googlePayHelper = new GooglePayHelper(Cocos2dxApp.getContext(), base64EncodePublicKey);
            googlePayHelper.enableDebugLogging(isDebug, "GooglePlayPlugin");

            isSetuping = true;
            retry = 4;
            googlePayHelper.startSetup(iabSetupFinishedListener);
        }
    }

    /**
     * Ignored unless setup succeeded and no query is running. The retry budget is reset to 4 for
     * this query, and goodsList becomes a fixed-size list view of the caller's array.
     */
    public void queryIventory(String[] goodsIds){
        if(null != googlePayHelper && isInitialized && isSupport) {
            if(!isQueryingIventory){
                isQueryingIventory = true;
                retry = 4;
                goodsList = Arrays.asList(goodsIds);

                googlePayHelper.queryInventoryAsync(true, goodsList, queryInventoryFinishedListener);
            }
        }
    }

    /**
     * Answers only from the cached inventory, with no billing call. An owned id is sent through
     * the purchase callback; otherwise nothing is sent.
     */
    public void checkPurchase(String goodsId){
        if(null != inventory && inventory.hasPurchase(goodsId)){
            Purchase purchase = inventory.getPurchase(goodsId);
            JSONObject item = new JSONObject();
            try {
                item.put("purchaseTime", purchase.getPurchaseTime());
                item.put("developerPayload", purchase.getDeveloperPayload());
                item.put("itemType", purchase.getItemType());
                item.put("orderId", purchase.getOrderId());
                item.put("originalJson", purchase.getOriginalJson());
                item.put("packageName", purchase.getPackageName());
                item.put("signature", purchase.getSignature());
                item.put("sku", purchase.getSku());
                item.put("token", purchase.getToken());
                item.put("purchaseState", purchase.getPurchaseState());
            } catch (JSONException e) {
                Log.e(SIG, e.getMessage(), e);
            }
            GooglePayInterface.callLuaPurchaseCallback(item.toString());
        }
    }

    /**
     * Starts a purchase unless one is already running. uid, paymentId, sku and channel are
     * form-encoded as the developer payload, for example uid=7&paymentId=p1&sku=gem&channel=gp.
     */
    public void purchase(String accessToken, String paymentId, String purchasingGoodsId, String uid, String channel){
        if(null != googlePayHelper && isInitialized && isSupport) {
            if(!isPurchasing){
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("uid", uid));
                params.add(new BasicNameValuePair("paymentId", paymentId));
                params.add(new BasicNameValuePair("sku", purchasingGoodsId));
                params.add(new BasicNameValuePair("channel", channel));
                try {
                    isPurchasing = true;
                    this.purchasingGoodsId = purchasingGoodsId;
                    googlePayHelper.launchPurchaseFlow(Cocos2dxApp.getContext(), purchasingGoodsId , REQUEST_CODE,
                            iabPurchaseFinishedListener, URLEncodedUtils.format(params, "UTF-8"));
                }catch (Exception e){
                    isPurchasing = false;
                    Log.d(SIG, e.getMessage());
                    this.purchasingGoodsId = null;
                    GooglePayInterface.callLuaPurchaseCallback("fail");
                }
            }
        }
    }

    /**
     * Has no busy guard and replaces goodsList, so a details request made during an inventory
     * query changes the list that the query's retries use.
     */
    public void getPaymentDetail(String[] goodsIds){
        if(null != googlePayHelper && isInitialized && isSupport){
            goodsList = Arrays.asList(goodsIds);

            googlePayHelper.getGoodIdsDetails(goodsList, iabPurchaseFinishedListener);
        }
    }

    /**
     * An id that is not in the cached inventory, or any id before a query has succeeded, is
     * reported as "success" at once.
     */
    public void consume(final String goodsId){
        if(null != googlePayHelper && isInitialized && isSupport) {
            if(null != inventory && inventory.hasPurchase(goodsId)){
                Purchase purchase = inventory.getPurchase(goodsId);
                if(null != purchase){
                    try {
                        googlePayHelper.consumeAsync(purchase, consumeFinishedListener);
                    }catch ( IllegalStateException e){
                        if(!googlePayHelper.isDisposed() && googlePayHelper.isSetupDone()){
                            Cocos2dxApp.getContext().getBackgroundHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    consume(goodsId);
                                }
                            }, 64);
                        }
                    }
                }else{
                    // The inventory reports the id as owned but returns no purchase, so the
                    // consume is reported as failed.
                    GooglePayInterface.callLuaConsumeCallback("fail");
                }

            }else{
                GooglePayInterface.callLuaConsumeCallback("success");
            }
        }
    }
}
