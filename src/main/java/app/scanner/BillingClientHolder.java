/*
 * Hands out a Google Play Billing client that has pending purchases enabled and reports purchase
 * updates to the caller's listener. getInstance returns the static client when one is set and
 * otherwise builds a new one from the given context.
 */
package app.scanner;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;

public class BillingClientHolder {
    // Never assigned, so every call builds a new client
    private static BillingClient instance = null;
    public static BillingClient getInstance(Context context,PurchasesUpdatedListener listener){
       return instance != null? instance : buildInstance(context,listener);
    }

    private static BillingClient buildInstance(Context context,PurchasesUpdatedListener listener){
        return BillingClient.newBuilder(context).enablePendingPurchases().setListener(listener).build();
    }
}
