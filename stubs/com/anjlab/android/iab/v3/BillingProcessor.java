// Stand-in for the anjlab Android In-App Billing library (no billing service is reachable here):
// com.anjlab.android.iab.v3.BillingProcessor. It answers unpaid: initialize() reports onBillingInitialized, and a
// subscription attempt ends in onBillingError (both posted to the main looper after the call returns).
// Only a test's own call makes it answer paid: completePurchaseForTest(productId).
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingProcessor {
    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    /** Processors that were initialized and not yet released; completePurchaseForTest reaches their handlers. */
    private static final List<BillingProcessor> LIVE = new CopyOnWriteArrayList<>();

    private final IBillingHandler handler;
    private volatile boolean released;

    /**
     * licenseKey and merchantId are ignored; the public class uses the license key to verify
     * purchase signatures.
     */
    public BillingProcessor(Context context, String licenseKey, String merchantId, IBillingHandler handler) {
        this.handler = handler;
    }

    public void initialize() {
        LIVE.add(this);
        post(new Runnable() {
            @Override
            public void run() {
                if (!released && handler != null) {
                    handler.onBillingInitialized();
                }
            }
        });
    }

    /** The stand-in store is there to ask; it answers unpaid. */
    public static boolean isIabServiceAvailable(Context context) {
        // Fixed true; the public method checks whether the device's billing service can be bound.
        return true;
    }

    public boolean isSubscriptionUpdateSupported() {
        return true;
    }

    public boolean subscribe(Activity activity, final String productId) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!released && handler != null) {
                    // The app reads the error, not the code.
                    handler.onBillingError(0, new IllegalStateException(
                            "No billing service is reachable here; " + productId + " was not bought"));
                }
            }
        });
        return false;
    }

    public void release() {
        released = true;
        LIVE.remove(this);
    }

    /**
     * Test hook: completes a purchase of productId as the store would, calling onProductPurchased on the handler of
     * every initialized, unreleased processor (on the calling thread) with a PurchaseInfo whose purchaseData has an
     * orderId ("GPA.TEST-...") and purchaseTime (now), and whose signature is "test-signature".
     * Returns how many handlers were called.
     */
    public static int completePurchaseForTest(String productId) {
        int called = 0;
        for (BillingProcessor processor : LIVE) {
            if (processor.released || processor.handler == null) {
                continue;
            }
            JSONObject json = new JSONObject();
            try {
                json.put("orderId", "GPA.TEST-" + UUID.randomUUID());
                json.put("purchaseTime", System.currentTimeMillis());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            processor.handler.onProductPurchased(productId, new PurchaseInfo(json.toString(), "test-signature"));
            called++;
        }
        return called;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
