/*
 * Static helpers that report events and purchases to the Adjust SDK and gather device identifiers
 * into one JSON string. Each method catches any exception and logs it, so the trackers then do
 * nothing and the getters return an empty string. getAdjustRelativeInfo calls the three identifier
 * getters in turn. The two device lookups take their context from Cocos2dxApp.getContext(), so
 * they need that activity to exist.
 */
package com.drasania.adjust;

import android.provider.Settings;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.drasania.base.bean.Cocos2dxApp;

import org.json.JSONObject;

public class AdjustMain {

    private final static String TAG = AdjustMain.class.getSimpleName();

    /**
     * 跟踪事件
     *
     * @param eventCode
     * @param uid
     */
    public static void trackEventByCode(String eventCode, String uid) {
        try {

            Log.d(TAG, "adjust track event code = " + eventCode + ", uid = " + uid);

            // The event code is passed through unchanged, and uid is attached as a callback
            // parameter named "uid" so it goes out with the event.
            AdjustEvent event = new AdjustEvent(eventCode);
            event.addCallbackParameter("uid", uid);
            Adjust.trackEvent(event);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 跟踪购买交易
     *
     * @param eventCode 事件
     * @param price     购买价格
     * @param currency  货币
     * @param orderId   订单号
     * @param uid       UID
     */
    public static void trackPurchasedEvent(String eventCode, float price, String currency, String orderId, String uid) {
        try {
            Log.d(TAG, "adjust track purchase event code = " + eventCode
                    + ", price = " + price + ", currency = " + currency // USD EUR
                    + ", orderId = " + orderId + ", uid = " + uid);

            AdjustEvent event = new AdjustEvent(eventCode);
            // Revenue is the float price with the currency code as given, for example 4.99 with
            // "USD".
            event.setRevenue(price, currency);
            // The order id is set only when it is non-null and non-empty, so an empty string
            // leaves the event without one.
            if (orderId != null && !orderId.equals(""))
                event.setOrderId(orderId);
            event.addCallbackParameter("uid", uid);
            Adjust.trackEvent(event);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 获得Adjust的所有ID信息
     *
     * @return
     */
    public static String getAdjustRelativeInfo() {
        try {
            JSONObject j = new JSONObject();
            j.put("adjustId", getAdjustId());
            j.put("googleAdId", getGoogleAdvertisingID());
            j.put("androidId", getAndroidId());
            // The result has the keys adjustId, googleAdId and androidId. Each getter handles its
            // own errors, so a failed lookup gives an empty string, or no key at all when the
            // value is null, instead of an empty result.
            return j.toString();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return "";
        }

    }


    /**
     * 获得用户的 adid
     * @return
     */
    public static String getAdjustId() {
        try {
            String adjustId = Adjust.getAdid();
            Log.d(TAG, "adjust ad id = " + adjustId);
            return adjustId;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return "";
    }

    /**
     * 获得Android GAID
     *
     * @return
     */
    public static String getGoogleAdvertisingID() {
        try {
            // getAdvertisingIdInfo blocks and throws when called on the main thread. That
            // exception is logged here and turned into an empty string.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Cocos2dxApp.getContext());
            if(adInfo != null){
                Log.d(TAG, "adjust google advertising ID = " + adInfo.getId());
                return adInfo.getId();
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return "";
    }


    /**
     * 获得Android ID
     *
     * @return
     */
    public static String getAndroidId() {
        try {
            String androidId = Settings.System.getString(Cocos2dxApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.d(TAG, "adjust android id = " + androidId);
            return androidId;

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return "";
    }

}
