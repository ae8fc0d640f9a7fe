/*
 * Each test launches the app anew, clears the events in Adjust.TRACKED and the stored adjust and
 * advertising ids, then calls AdjustMain on the GL thread and drains the app's loopers. Only then
 * does it check the single tracked event or the json that getAdjustRelativeInfo returns.
 */
package com.drasania.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.provider.Settings;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.drasania.TestApp;
import com.drasania.base.bean.Cocos2dxApp;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AdjustMain as Lua calls it, on the GL thread. */
@RunWith(RobolectricTestRunner.class)
public class AdjustMainTest {

    private Cocos2dxApp app;

    @Before
    public void setUp() {
        app = TestApp.launch();
        // These are static, so they are reset to keep one test's events and ids out of the next.
        Adjust.TRACKED.clear();
        Adjust.setAdid(null);
        AdvertisingIdClient.setAdvertisingId(null);
    }

    /**
     * Posts the call to the GL thread and settles, so it has run before the result is read; a call
     * that throws is rethrown as AssertionError, and a call that never ran leaves null.
     */
    private String fromLua(java.util.concurrent.Callable<String> call) {
        AtomicReference<String> out = new AtomicReference<>();
        app.runOnGLThread(() -> {
            try {
                out.set(call.call());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        TestApp.settle(app);
        return out.get();
    }

    /**
     * Fails unless exactly one event was tracked, then returns it.
     */
    private static AdjustEvent onlyTracked() {
        assertEquals(1, Adjust.TRACKED.size());
        return Adjust.TRACKED.get(0);
    }

    @Test
    public void trackEventByCodeTracksEventWithUid() {
        fromLua(() -> { AdjustMain.trackEventByCode("k2x9q1", "10086"); return null; });

        AdjustEvent event = onlyTracked();
        assertEquals("k2x9q1", event.getEventToken());
        assertEquals(Collections.singletonMap("uid", "10086"), event.getCallbackParameters());
    }

    @Test
    public void trackPurchasedEventTracksRevenueOrderAndUid() {
        fromLua(() -> { AdjustMain.trackPurchasedEvent("p7w3e5", 4.99f, "EUR", "GPA.3391-22", "2048"); return null; });

        AdjustEvent event = onlyTracked();
        assertEquals("p7w3e5", event.getEventToken());
        assertEquals(4.99f, event.getRevenue(), 0);
        assertEquals("EUR", event.getCurrency());
        assertEquals("GPA.3391-22", event.getOrderId());
        assertEquals(Collections.singletonMap("uid", "2048"), event.getCallbackParameters());
    }

    @Test
    public void trackPurchasedEventLeavesEmptyOrderIdOut() {
        fromLua(() -> { AdjustMain.trackPurchasedEvent("p7w3e5", 0.99f, "USD", "", "2048"); return null; });

        // An empty order id is not set on the event, so its order id stays null.
        assertNull(onlyTracked().getOrderId());
    }

    @Test
    public void relativeInfoHoldsAdjustIdAdIdAndAndroidId() throws Exception {
        Adjust.setAdid("5f1e0c7ad2b94e6b");
        AdvertisingIdClient.setAdvertisingId("38400000-8cf0-11bd-b23e-10b96e40000d");
        // AdjustMain reads ANDROID_ID through Settings.System, which Android hands on to
        // Settings.Secure; Robolectric keeps System apart, so the id goes where it reads.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

        // The info comes back as a json string that must parse and hold all three keys.
        JSONObject info = new JSONObject(fromLua(AdjustMain::getAdjustRelativeInfo));
        assertEquals("5f1e0c7ad2b94e6b", info.getString("adjustId"));
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", info.getString("googleAdId"));
        assertEquals("9774d56d682e549c", info.getString("androidId"));
    }

    @Test
    public void relativeInfoWithoutAdIdServiceHasEmptyAdId() throws Exception {
        // With no advertising id set, googleAdId is present but empty rather than missing, since
        // getString would throw on a missing key.
        JSONObject info = new JSONObject(fromLua(AdjustMain::getAdjustRelativeInfo));

        assertEquals("", info.getString("googleAdId"));
    }
}
