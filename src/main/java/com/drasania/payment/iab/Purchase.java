/*
 * Parses a purchase's json once, in the constructor, into final fields and keeps the raw json and
 * signature beside them, so an instance never changes after construction.
 */
package com.drasania.payment.iab;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase, read from the purchase data json that the service signed, with that signature. */
public class Purchase {
    private final String mItemType;
    private final String mOriginalJson;
    private final String mSignature;
    private final String mOrderId;
    private final String mPackageName;
    private final String mSku;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private final String mDeveloperPayload;
    private final String mToken;

    public Purchase(String itemType, String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        mItemType = itemType;
        mOriginalJson = json;
        mSignature = signature;
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        // productId is the only key that must be present: getString throws JSONException without
        // it, while the opt reads fall back to an empty string or zero.
        mSku = o.getString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        // The token comes from purchaseToken, else from token, else is empty; json holding only
        // token "t1" gives "t1".
        mToken = o.optString("purchaseToken", o.optString("token"));
    }

    public String getItemType() { return mItemType; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }
    public String getOrderId() { return mOrderId; }
    public String getPackageName() { return mPackageName; }
    public String getSku() { return mSku; }
    public long getPurchaseTime() { return mPurchaseTime; }
    public int getPurchaseState() { return mPurchaseState; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getToken() { return mToken; }
}
