// Stand-in for the anjlab Android In-App Billing library (no billing service is reachable here):
// com.anjlab.android.iab.v3.PurchaseInfo, a purchase as the store reports it: the JSON response, its signature, and
// the purchase data read from the JSON (orderId, purchaseTime in epoch milliseconds).
package com.anjlab.android.iab.v3;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class PurchaseInfo {
    public final String responseData;
    public final String signature;
    public final PurchaseData purchaseData;

    public PurchaseInfo(String responseData, String signature) {
        this.responseData = responseData;
        this.signature = signature;
        this.purchaseData = parse(responseData);
    }

    private static PurchaseData parse(String responseData) {
        try {
            JSONObject json = new JSONObject(responseData);
            PurchaseData data = new PurchaseData();
            data.orderId = json.optString("orderId");
            long purchaseTime = json.optLong("purchaseTime", 0);
            data.purchaseTime = purchaseTime != 0 ? new Date(purchaseTime) : null;
            return data;
        } catch (JSONException e) {
            return null;
        }
    }
}
