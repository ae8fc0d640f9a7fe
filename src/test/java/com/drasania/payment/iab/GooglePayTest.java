/*
 * Tests the Lua-facing GooglePayInterface statics end to end. Each test registers one callback
 * handle per result kind, launches the app and binds a StandInStore as the billing service.
 * Results are read from Cocos2dxLuaJavaBridge.CALLS, filtered by handle. A purchase takes two
 * steps: purchase() opens the store's screen, and screenResult() feeds that screen's result back
 * through onActivityResult. Splitting it this way lets a test act while the screen is still open.
 */
package com.drasania.payment.iab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;

import com.android.vending.billing.StandInStore;
import com.drasania.TestApp;
import com.drasania.base.bean.Cocos2dxApp;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Billing as Lua drives it, against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {

    /**
     * Distinct handles, so calls(handle) can tell apart what each callback received.
     */
    private static final int SETUP = 1, QUERY = 2, DELIVER = 3, PURCHASE = 4, DETAILS = 5, CONSUME = 6;
    private static final ComponentName SERVICE = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");

    /**
     * The store always signs with keys; a test that passes otherKeys to init makes the app check
     * signatures against the wrong public key.
     */
    private static KeyPair keys;
    private static KeyPair otherKeys;

    private Cocos2dxApp app;
    private StandInStore store;

    @BeforeClass
    public static void makeKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        otherKeys = generator.generateKeyPair();
    }

    @Before
    public void setUp() {
        GooglePayInterface.setSetupCallback(SETUP);
        GooglePayInterface.setQueryIventoryCallback(QUERY);
        GooglePayInterface.setDeliverCallback(DELIVER);
        GooglePayInterface.setPurchaseCallback(PURCHASE);
        GooglePayInterface.setDetailsCallback(DETAILS);
        GooglePayInterface.setConsumeCallback(CONSUME);
        // CALLS is static and outlives a test, so it is emptied before each launch.
        Cocos2dxLuaJavaBridge.CALLS.clear();
        app = TestApp.launch();
        // Only item_a and item_b are sold; getBuyIntent answers 4 for any other sku.
        store = new StandInStore(app, keys).sell("item_a", "$0.99", "USD").sell("item_b", "$4.99", "USD");
    }

    /**
     * Lets the package manager resolve the billing service for its BIND action; on its own it maps
     * no binder to the service.
     */
    private void declareService() {
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(SERVICE);
        shadowOf(app.getPackageManager()).addIntentFilterForService(SERVICE, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
    }

    private void init(KeyPair appKeys) {
        declareService();
        // Binding SERVICE now hands back store as the service's binder.
        shadowOf(app.getApplication()).setComponentNameAndServiceForBindService(SERVICE, store);
        initOnly(appKeys);
    }

    private void initOnly(KeyPair appKeys) {
        // The public key goes in as standard Base64 of its X.509 encoding.
        GooglePayInterface.init(Base64.getEncoder().encodeToString(appKeys.getPublic().getEncoded()));
        TestApp.settle(app);
    }

    /**
     * Values sent to Lua on one handle, in call order.
     */
    private List<String> calls(int handle) {
        List<String> values = new ArrayList<>();
        for (Cocos2dxLuaJavaBridge.Call call : Cocos2dxLuaJavaBridge.CALLS) {
            if (call.handle == handle) {
                values.add(call.value);
            }
        }
        return values;
    }

    private void purchase(String sku) {
        GooglePayInterface.purchase("access", "pay1", sku, "u1", "google");
        TestApp.settle(app);
    }

    private void screenResult(int resultCode) {
        // The request code is taken from the last IntentSender the app started, which is the
        // purchase screen's pending intent, so the result matches that request.
        int requestCode = shadowOf(app).getLastIntentSenderRequest().requestCode;
        // Only RESULT_OK completes the purchase in the store; any other code returns null data,
        // and nothing becomes owned.
        app.onActivityResult(requestCode, resultCode, resultCode == Activity.RESULT_OK ? store.completePurchase() : null);
        TestApp.settle(app);
    }

    private void buy(String sku) {
        purchase(sku);
        screenResult(Activity.RESULT_OK);
    }

    private void query() {
        GooglePayInterface.queryIventory("item_a,item_b");
        TestApp.settle(app);
    }

    @Test
    public void initReportsSetupAgainAfterDelayedDispose() {
        init(keys);
        assertEquals(Arrays.asList("true"), calls(SETUP));

        // After a dispose with zero delay, a query reports nothing to Lua until init runs again
        // and setup reports true a second time.
        GooglePayInterface.delayDispose(0);
        TestApp.settle(app);
        query();
        assertEquals(Collections.emptyList(), calls(QUERY));
        initOnly(keys);
        assertEquals(Arrays.asList("true", "true"), calls(SETUP));
    }

    @Test
    public void setupFailsAfterRetriesWithoutService() {
        // With no service declared, setup reports false.
        initOnly(keys);
        assertEquals(Arrays.asList("false"), calls(SETUP));

        // Declared but binding nothing: each of the five tries binds and lets go.
        app = TestApp.launch();
        declareService();
        initOnly(keys);
        assertEquals(Arrays.asList("false", "false"), calls(SETUP));
        assertEquals(5, shadowOf(app.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void getPaymentDetailListsPrices() {
        init(keys);
        // The space after the comma does not stop item_b from being found.
        GooglePayInterface.getPaymentDetail("item_a, item_b");
        TestApp.settle(app);
        // The store's details also carry type, but the JSON sent to Lua keeps only productId,
        // price and price_currency_code.
        assertEquals(Arrays.asList("[{\"productId\":\"item_a\",\"price\":\"$0.99\",\"price_currency_code\":\"USD\"},"
                + "{\"productId\":\"item_b\",\"price\":\"$4.99\",\"price_currency_code\":\"USD\"}]"), calls(DETAILS));
    }

    @Test
    public void purchaseGivesPurchase() throws Exception {
        init(keys);
        buy("item_a");
        List<String> result = calls(PURCHASE);
        assertEquals(1, result.size());
        JSONObject purchase = new JSONObject(result.get(0));
        assertEquals("item_a", purchase.getString("sku"));
        // The payload is built from the purchase arguments uid, paymentId, sku and channel; the
        // first argument, access, does not appear in it.
        assertEquals("uid=u1&paymentId=pay1&sku=item_a&channel=google", purchase.getString("developerPayload"));
    }

    @Test
    public void ownedItemIsDeliveredAndNotBoughtAgain() throws Exception {
        init(keys);
        buy("item_a");
        String bought = calls(PURCHASE).get(0);
        Cocos2dxLuaJavaBridge.CALLS.clear();

        query();
        // An owned item is left out of the query result and is delivered on DELIVER instead, with
        // the same purchase data.
        assertEquals(Arrays.asList("[]"), calls(QUERY));
        assertEquals(1, calls(DELIVER).size());
        assertEquals(new JSONObject(bought).getString("originalJson"), new JSONObject(calls(DELIVER).get(0)).getString("originalJson"));

        GooglePayInterface.checkPurchase("item_a");
        purchase("item_a");
        // Between them, checkPurchase and the repeated purchase send the owned purchase twice and
        // then fail; for the repeat, the store's getBuyIntent answers 7 (owned).
        assertEquals(Arrays.asList(calls(DELIVER).get(0), calls(DELIVER).get(0), "fail"), calls(PURCHASE));
    }

    @Test
    public void consumeGivesSuccess() {
        init(keys);
        buy("item_a");
        query();
        GooglePayInterface.consume("item_a");
        TestApp.settle(app);
        assertEquals(Arrays.asList("success"), calls(CONSUME));

        // The consume removed item_a from the store's owned purchases, so a new query has nothing
        // to deliver.
        Cocos2dxLuaJavaBridge.CALLS.clear();
        query();
        assertEquals(Collections.emptyList(), calls(DELIVER));
    }

    @Test
    public void consumeWaitsWhileThePurchaseScreenIsOpen() {
        init(keys);
        buy("item_a");
        query();
        purchase("item_b");
        GooglePayInterface.consume("item_a");
        TestApp.settle(app);
        // With item_b's purchase screen open, the consume is held back and nothing reaches CONSUME
        // until that screen's result arrives.
        assertEquals(Collections.emptyList(), calls(CONSUME));

        screenResult(Activity.RESULT_OK);
        assertEquals(Arrays.asList("success"), calls(CONSUME));
    }

    @Test
    public void cancelledOrUnverifiedPurchaseFails() {
        init(otherKeys);
        purchase("item_a");
        // A cancelled screen returns null data, which gives fail.
        screenResult(Activity.RESULT_CANCELED);
        assertEquals(Arrays.asList("fail"), calls(PURCHASE));

        // The store signs with keys, the app checks with otherKeys.
        buy("item_a");
        assertEquals(Arrays.asList("fail", "fail"), calls(PURCHASE));
        query();
        // The store does own item_a now, but its signature fails the check, so it is neither
        // listed nor delivered.
        assertEquals(Arrays.asList("[]"), calls(QUERY));
        assertEquals(Collections.emptyList(), calls(DELIVER));
    }
}
