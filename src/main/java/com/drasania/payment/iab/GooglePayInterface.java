package com.drasania.payment.iab;

import android.util.Log;

import com.drasania.base.bean.Cocos2dxApp;

import java.util.function.IntSupplier;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Static bridge between Lua and GooglePayBean. Entry points take Lua's strings and numbers (a list
 * of ids as one comma-separated string) and run on the main thread 48 ms later. Results go to the
 * Lua function that the matching setter stored, on the GL thread.
 */
public class GooglePayInterface {

    public static String SIG = "GooglePayInterface";

    private interface BeanCall {
        void run(GooglePayBean bean) throws Exception;
    }

    /**
     * Lua function handles, -1 when none is set. A handle is released only when its setter
     * replaces it; each is read when the call reaches the GL thread.
     */
    protected static int setupCallback = -1;
    protected static int queryIventoryCallback = -1;
    protected static int deliverCallback = -1;
    protected static int purchaseCallback = -1;
    protected static int detailsCallback = -1;
    protected static int consumeCallback = -1;

    private static int replace(int old, int callback) {
        if (old != -1) {
            Log.d(SIG, "Release lua function " + old);
            Cocos2dxLuaJavaBridge.releaseLuaFunction(old);
        }
        return callback;
    }

    public static void setSetupCallback(int callback) {
        setupCallback = replace(setupCallback, callback);
    }

    public static void setQueryIventoryCallback(int callback) {
        queryIventoryCallback = replace(queryIventoryCallback, callback);
    }

    /** Gets each owned item that a query finds, one json object per call. */
    public static void setDeliverCallback(int callback) {
        deliverCallback = replace(deliverCallback, callback);
    }

    public static void setPurchaseCallback(int callback) {
        purchaseCallback = replace(purchaseCallback, callback);
    }

    public static void setDetailsCallback(int callback) {
        detailsCallback = replace(detailsCallback, callback);
    }

    public static void setConsumeCallback(int callback) {
        consumeCallback = replace(consumeCallback, callback);
    }

    private static void callLua(final String name, final IntSupplier handle, final String value) {
        Cocos2dxApp.getContext().runOnGLThread(() -> {
            // The handle is read when the call reaches the GL thread, so a setter that runs after
            // the post decides where the result goes. With -1 the result is only logged.
            int h = handle.getAsInt();
            Log.d(SIG, "Call lua function " + name + " " + h + ",result=" + value);
            if (h != -1) {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(h, value);
            }
        });
    }

    static void callLuaSetupCallback(boolean supported) {
        callLua("setupCallback", () -> setupCallback, String.valueOf(supported));
    }

    static void callLuaQueryIventoryCallback(String result) {
        callLua("queryIventoryCallback", () -> queryIventoryCallback, result);
    }

    static void callLuaDeliverCallback(String result) {
        callLua("deliverCallback", () -> deliverCallback, result);
    }

    static void callLuaPurchaseCallback(String result) {
        callLua("purchaseCallback", () -> purchaseCallback, result);
    }

    static void callLuaDetailsCallback(String result) {
        callLua("detailsCallback", () -> detailsCallback, result);
    }

    static void callLuaConsumeCallback(String result) {
        callLua("consumeCallback", () -> consumeCallback, result);
    }

    /** Runs the call on the main thread if the bean exists; its errors are logged. */
    private static void post(final BeanCall call) {
        // Every call waits 48 ms on the main handler; calls posted in turn run in that order.
        Cocos2dxApp.getContext().getMainHandler().postDelayed(() -> {
            GooglePayBean bean = Cocos2dxApp.getContext().getGooglePayBean();
            // Before init has made the bean, the call is dropped without a word to Lua.
            if (bean != null) {
                try {
                    call.run(bean);
                } catch (Exception e) {
                    // Errors thrown by the bean are logged only; Lua gets no callback for them.
                    Log.e(SIG, "Billing call failed: " + e, e);
                }
            }
        }, 48L);
    }

    private static String[] ids(String commaSeparatedIds) {
        // " a , b ,c" gives a, b and c; "a," gives just a. An empty string gives one empty id.
        return commaSeparatedIds.trim().split("\\s*,\\s*");
    }

    /**
     * Makes the bean with the public key on the first call, then sets it up; the setup callback
     * gets "true" or "false". Later calls reuse the bean, which repeats its result.
     */
    public static void init(final String pubKey) {
        // Both posts use the same delay on the main handler, so the bean is made before initialize
        // runs.
        Cocos2dxApp.getContext().getMainHandler().postDelayed(() -> {
            if (Cocos2dxApp.getContext().getGooglePayBean() == null) {
                Cocos2dxApp.getContext().initIabBean(pubKey);
            }
        }, 48L);
        post(GooglePayBean::initialize);
    }

    public static void queryIventory(final String goodsIds) {
        post(bean -> bean.queryIventory(ids(goodsIds)));
    }

    public static void purchase(final String accessToken, final String paymentId, final String goodsId, final String uid, final String channel) {
        post(bean -> bean.purchase(accessToken, paymentId, goodsId, uid, channel));
    }

    public static void checkPurchase(final String goodsId) {
        post(bean -> bean.checkPurchase(goodsId));
    }

    public static void getPaymentDetail(final String goodsIds) {
        post(bean -> bean.getPaymentDetail(ids(goodsIds)));
    }

    public static void consume(final String goodsId) {
        post(bean -> bean.consume(goodsId));
    }

    public static void delayDispose(final int seconds) {
        post(bean -> bean.delayDispose(seconds));
    }
}
