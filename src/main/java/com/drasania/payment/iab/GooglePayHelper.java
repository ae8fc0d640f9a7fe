/*
 * Binds to the Play Store billing service, checks that it supports in-app items, then runs
 * inventory queries, item-detail lookups, consumes and purchases against it. Setup ends in
 * setupFinished on the main thread, which either keeps the bound service and marks the helper
 * ready or unbinds so setup can be tried again. Every other operation first claims the single slot
 * in startAsync. Queries, details and consumes then run as a Job on the worker and hand their
 * result to the main thread, while a purchase holds the slot until handleActivityResult gets the
 * purchase screen's answer. dispose makes later setups and operations throw and drops answers
 * still on their way.
 */
package com.drasania.payment.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.drasania.base.bean.Cocos2dxApp;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.json.JSONException;

/**
 * Talks to the Play Store's in-app billing service, version 3, for in-app items. Service calls run
 * on the app's background thread and answers come on the main thread. Only one operation
 * (query, details, purchase, consume) runs at a time: starting another, or any before setup, throws
 * IllegalStateException. Purchase data is accepted only when its signature verifies against the
 * public key given to the constructor.
 */
public class GooglePayHelper {

    /** The service's response codes used here; the helper's own errors are negative. */
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int BILLING_UNAVAILABLE = 3;
    /**
     * REMOTE_ERROR is given for a failed service call or any other unexpected exception in a job,
     * BAD_RESPONSE for a missing answer or list or unreadable json, VERIFICATION_FAILED for a
     * signature that does not check, and SEND_INTENT_FAILED for a purchase screen that could not
     * be opened.
     */
    static final int REMOTE_ERROR = -1;
    static final int BAD_RESPONSE = -2;
    static final int VERIFICATION_FAILED = -3;
    static final int SEND_INTENT_FAILED = -4;

    /**
     * Billing API version passed with every service call; setup asks whether this version supports
     * in-app items.
     */
    private static final int API = 3;
    private static final String INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(GooglePayResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(GooglePayResult result, Inventory inventory);
    }

    /** Purchases and item details answer through the same listener. */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(GooglePayResult result, Purchase purchase);
        void onIabDetailsFinished(GooglePayResult result, ArrayList<String> skuDetails);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, GooglePayResult result);
    }

    /**
     * Work for async, run on the worker with the service captured when the operation started; a
     * GooglePayException thrown here becomes the reported result, and async maps any other
     * exception.
     */
    private interface Job<T> {
        T run(IInAppBillingService service) throws Exception;
    }

    /**
     * Application context taken from the given one; it binds and unbinds the service and supplies
     * the package name for every call.
     */
    private final Context mContext;
    private final String mPublicKey;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    /**
     * The setup support check and every Job run on this handler.
     */
    private final Handler mWorker = Cocos2dxApp.getContext().getBackgroundHandler();
    private boolean mDebug;
    private String mTag = "GooglePayHelper";

    /**
     * volatile so callers on other threads see the latest value.
     */
    private volatile boolean mDisposed;
    private volatile boolean mSetupDone;
    /**
     * Non-null from a successful bind until unbind; startSetup refuses to run while it is set, so
     * setups never overlap.
     */
    private ServiceConnection mConnection;
    private volatile IInAppBillingService mService;
    /**
     * Name of the running operation, null when idle; only touched inside the synchronized
     * startAsync and endAsync.
     */
    private String mAsyncOp;
    /**
     * Request code and listener of the pending purchase; handleActivityResult matches the code and
     * treats a null listener as no purchase pending.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public GooglePayHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
        mPublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebug = enable;
        mTag = tag;
    }

    private void debug(String msg) {
        if (mDebug) {
            Log.d(mTag, msg);
        }
    }

    /**
     * Binds to the billing service and asks whether it sells in-app items. No service or none bound
     * answers 3 (billing unavailable). After a failure the helper can be set up again.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // After a failed setup, unbind has cleared mConnection, so a retry passes this check.
        if (mDisposed || mSetupDone || mConnection != null) {
            throw new IllegalStateException("Billing helper is disposed, set up or setting up.");
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Runs on the main thread each time the service binds, a reconnect included.
                final IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                if (mSetupDone || service == null) {
                    // A reconnect after setup only renews the service.
                    mService = service;
                    // A null service before setup ends the setup with 3, which also unbinds.
                    if (!mSetupDone) {
                        setupFinished(listener, null, BILLING_UNAVAILABLE);
                    }
                    return;
                }
                // The support check is a remote call, so it runs on the worker and only its code
                // goes back to the main thread, where setupFinished stores the service.
                mWorker.post(() -> {
                    int code;
                    try {
                        code = service.isBillingSupported(API, mContext.getPackageName(), INAPP);
                    } catch (RemoteException e) {
                        // Like any code but 0, this fails the setup.
                        code = REMOTE_ERROR;
                    }
                    final int c = code;
                    mMain.post(() -> setupFinished(listener, service, c));
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Later jobs get a null service until a reconnect renews it; mSetupDone stays
                // true.
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        debug("Starting billing setup.");
        // Binding is tried only when some service answers the intent; if none does, or bindService
        // returns false, setup fails with 3 on a later main-loop turn, so the listener is never
        // called from inside startSetup.
        if (!mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                && mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            mConnection = connection;
        } else {
            mMain.post(() -> setupFinished(listener, null, BILLING_UNAVAILABLE));
        }
    }

    private void setupFinished(OnIabSetupFinishedListener listener, IInAppBillingService service, int code) {
        // After dispose the outcome is dropped and the listener is not called.
        if (mDisposed) {
            return;
        }
        if (code == OK) {
            mService = service;
            mSetupDone = true;
        } else {
            // A failed setup releases the binding and clears mConnection, which lets startSetup
            // run again.
            unbind();
        }
        debug("Billing setup finished: " + code);
        listener.onIabSetupFinished(new GooglePayResult(code, code == OK ? "Setup done." : "Billing unavailable."));
    }

    private void unbind() {
        if (mConnection != null) {
            // unbindService throws IllegalArgumentException for a connection that is not bound; it
            // is only logged so the cleanup still finishes.
            try {
                mContext.unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                Log.w(mTag, e);
            }
            mConnection = null;
        }
    }

    public boolean isDisposed() {
        return mDisposed;
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    public void dispose() {
        debug("Disposing.");
        // Set first so that answers already posted to the main thread see it and are dropped.
        mDisposed = true;
        mSetupDone = false;
        unbind();
        mService = null;
        mPurchaseListener = null;
    }

    private synchronized void startAsync(String op) {
        // Synchronized with endAsync, so two operations on different threads cannot both claim the
        // slot.
        if (mDisposed || !mSetupDone) {
            throw new IllegalStateException("Billing helper is not set up, cannot " + op + ".");
        }
        if (mAsyncOp != null) {
            throw new IllegalStateException("Cannot " + op + " while " + mAsyncOp + " runs.");
        }
        // The slot stays claimed until endAsync; a purchase keeps it until handleActivityResult or
        // its immediate failure.
        mAsyncOp = op;
    }

    private synchronized void endAsync() {
        mAsyncOp = null;
    }

    /** Runs job on the worker, then answers on the main thread unless disposed meanwhile. */
    private <T> void async(final String op, final Job<T> job, final BiConsumer<GooglePayResult, T> answer) {
        // Throws before anything is posted, so a refused operation runs nothing and never answers.
        startAsync(op);
        // The service is read once here; the job uses this copy even if a reconnect or dispose
        // changes mService meanwhile.
        final IInAppBillingService service = mService;
        mWorker.post(() -> {
            T value = null;
            GooglePayResult result;
            try {
                value = job.run(service);
                result = new GooglePayResult(OK, op + " done.");
            } catch (GooglePayException e) {
                result = e.getResult();
            } catch (Exception e) {
                result = new GooglePayResult(e instanceof JSONException ? BAD_RESPONSE : REMOTE_ERROR, op + ": " + e);
            }
            // The slot is freed on the worker before the answer is posted, so the listener may
            // start the next operation from its callback.
            endAsync();
            debug(result.getMessage());
            // On failure value stays null, so the listener gets a null inventory, list or purchase
            // along with the failed result.
            final T v = value;
            final GooglePayResult r = result;
            mMain.post(() -> {
                // Checked when the answer runs, so a dispose between the job's end and this point
                // drops it.
                if (!mDisposed) {
                    answer.accept(r, v);
                }
            });
        });
    }

    /** The answer's response code, an Integer or a Long; a missing code means ok, no answer is bad. */
    private static int responseCode(Bundle b) {
        // A null bundle yields a non-number and so -2; a Long 7 becomes 7.
        Object o = b == null ? "" : b.get(RESPONSE_CODE);
        return o == null ? OK : o instanceof Number ? ((Number) o).intValue() : BAD_RESPONSE;
    }

    private static void check(Bundle b, String op) throws GooglePayException {
        // Any non-zero code, including -2 for a missing bundle, becomes a GooglePayException that
        // async reports as the result.
        int code = responseCode(b);
        if (code != OK) {
            throw new GooglePayException(code, op + " failed.");
        }
    }

    /**
     * A missing list fails the operation with -2 here rather than with a NullPointerException
     * later in the job.
     */
    private static <T> T need(T value, String what) throws GooglePayException {
        if (value == null) {
            throw new GooglePayException(BAD_RESPONSE, "No " + what + " in the answer.");
        }
        return value;
    }

    /** SHA1withRSA over the data, checked with the base64 X.509 public key. */
    private boolean verify(String data, String signature) {
        try {
            // The key is decoded and rebuilt on every check; a bad key or bad base64 lands in the
            // catch and counts as not verified.
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
            s.update(data.getBytes(StandardCharsets.UTF_8));
            if (s.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return true;
            }
        } catch (Exception e) {
            Log.e(mTag, "Signature check failed: " + e);
        }
        Log.w(mTag, "Purchase signature does not verify: " + data);
        return false;
    }

    /**
     * Reads every owned item; one whose signature does not verify is left out. Item details are
     * asked with getGoodIdsDetails, so querySkuDetails and moreSkus are not used here.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        async("query inventory", service -> {
            Inventory inventory = new Inventory();
            String token = null;
            do {
                // token is null for the first page; each answer may carry a continuation token for
                // the next page, and the loop ends at the first answer without one.
                Bundle b = service.getPurchases(API, mContext.getPackageName(), INAPP, token);
                check(b, "getPurchases");
                ArrayList<String> data = need(b.getStringArrayList("INAPP_PURCHASE_DATA_LIST"), "purchases");
                ArrayList<String> signatures = need(b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST"), "signatures");
                // Pairs data and signature by index and stops at the shorter list; three items
                // with one bad signature give an inventory of two.
                for (int i = 0; i < data.size() && i < signatures.size(); i++) {
                    if (verify(data.get(i), signatures.get(i))) {
                        // Purchase throws JSONException on unreadable json or a missing productId,
                        // which ends the whole query with -2.
                        inventory.addPurchase(new Purchase(INAPP, data.get(i), signatures.get(i)));
                    }
                }
                token = b.getString("INAPP_CONTINUATION_TOKEN");
            } while (token != null);
            return inventory;
        }, listener::onQueryInventoryFinished);
    }

    /** The service's json details of each sku it sells, asked 20 at a time. */
    public void getGoodIdsDetails(final List<String> skus, final OnIabPurchaseFinishedListener listener) {
        async("get details", service -> {
            ArrayList<String> details = new ArrayList<>();
            // Batches of 20: 45 skus ask for items 0-19, 20-39 and 40-44 in three calls; an empty
            // list makes no call and answers an empty list with ok.
            for (int i = 0; i < skus.size(); i += 20) {
                Bundle query = new Bundle();
                // The sublist is copied because the Bundle takes an ArrayList.
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus.subList(i, Math.min(i + 20, skus.size()))));
                Bundle b = service.getSkuDetails(API, mContext.getPackageName(), INAPP, query);
                check(b, "getSkuDetails");
                details.addAll(need(b.getStringArrayList("DETAILS_LIST"), "details"));
            }
            return details;
        }, listener::onIabDetailsFinished);
    }

    /**
     * The listener gets the purchase passed in even on failure, since the answer ignores the job's
     * value.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        async("consume", service -> {
            // consumePurchase answers a bare code, not a Bundle, so it is checked here instead of
            // with check.
            int code = service.consumePurchase(API, mContext.getPackageName(), purchase.getToken());
            if (code != OK) {
                throw new GooglePayException(code, "Consume of " + purchase.getSku() + " failed.");
            }
            return purchase;
        }, (result, p) -> listener.onConsumeFinished(purchase, result));
    }

    /**
     * Opens the purchase screen; its result comes to handleActivityResult. An item that cannot be
     * bought (7 when already owned) answers at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
        // Claims the slot on the caller's thread; the service call below also runs there, not on
        // the worker.
        startAsync("purchase");
        GooglePayResult result;
        try {
            // Any exception here other than RemoteException, whether from the call or from opening
            // the screen, is reported as -4.
            Bundle b = mService.getBuyIntent(API, mContext.getPackageName(), sku, INAPP, payload);
            int code = responseCode(b);
            if (code == OK) {
                PendingIntent intent = b.getParcelable("BUY_INTENT");
                // Stored before the screen opens so handleActivityResult can match the answer.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                debug("Purchase screen for " + sku);
                // The three zeros are the flags mask, flag values and extra flags; the empty
                // Intent adds no fill-in data.
                act.startIntentSenderForResult(intent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new GooglePayResult(code, "Cannot buy " + sku + ".");
        } catch (Exception e) {
            result = new GooglePayResult(e instanceof RemoteException ? REMOTE_ERROR : SEND_INTENT_FAILED, e.toString());
        }
        // On any early failure the pending state is cleared and the slot freed before the listener
        // is called synchronously, with no purchase.
        mPurchaseListener = null;
        endAsync();
        listener.onIabPurchaseFinished(result, null);
    }

    /** Takes the purchase screen's result; returns false for any other request. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // A different request code, or no purchase pending, leaves all state alone so the caller
        // can pass the result elsewhere.
        if (requestCode != mRequestCode || listener == null) {
            return false;
        }
        mPurchaseListener = null;
        // Freed before the listener runs so it can start another operation, such as a consume.
        endAsync();
        Bundle b = data == null ? null : data.getExtras();
        int code = responseCode(b);
        Purchase purchase = null;
        GooglePayResult result;
        if (resultCode != Activity.RESULT_OK) {
            // A non-ok result code counts as a cancel unless the answer names an error:
            // RESULT_CANCELED with code 7 reports 7, and with no code or no extras it reports 1.
            result = new GooglePayResult(code == OK || b == null ? USER_CANCELED : code, "Purchase canceled.");
        } else if (code != OK) {
            // RESULT_OK with no extras reaches here with -2.
            result = new GooglePayResult(code, "Purchase failed.");
        } else {
            String json = b.getString("INAPP_PURCHASE_DATA");
            String signature = b.getString("INAPP_DATA_SIGNATURE");
            // A missing data string or signature counts as a failed check, so the listener never
            // gets an unverified purchase.
            if (json == null || signature == null || !verify(json, signature)) {
                result = new GooglePayResult(VERIFICATION_FAILED, "Purchase not verified.");
            } else {
                try {
                    // Only a verified purchase is parsed; unreadable json or a missing productId
                    // reports -2 with a null purchase.
                    purchase = new Purchase(INAPP, json, signature);
                    result = new GooglePayResult(OK, "Purchase done.");
                } catch (JSONException e) {
                    result = new GooglePayResult(BAD_RESPONSE, e.toString());
                }
            }
        }
        debug(result.getMessage());
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }
}
