// Stand-in for the anjlab Android In-App Billing library (no billing service is reachable here):
// com.anjlab.android.iab.v3.PurchaseData, the fields of a purchase the app reads.
package com.anjlab.android.iab.v3;

import java.util.Date;

/**
 * The public class has more fields, such as productId and purchaseToken.
 */
public class PurchaseData {
    public String orderId;
    public Date purchaseTime;
}
