/*
 * Sells one in-app product, "receipt_premium_iap", through the Play Billing library. onCreate
 * binds the views, then gets a client from BillingClientHolder with this activity as the purchase
 * listener, and starts a connection. Once connected, the activity queries owned in-app purchases
 * and sends a consume request for each one that matches the product. Tapping upgrade queries the
 * product details and launches the purchase flow, and the outcome arrives later in
 * onPurchasesUpdated. A success there sets the premium flag in App and restarts MainActivity in a
 * new task, while response code 7 dims the upgrade button.
 */
package com.us.jk.receiptscanner.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.us.jk.receiptscanner.R;
import com.us.jk.receiptscanner.application.App;

import app.scanner.BillingClientHolder;

import base.BaseActivity;

import java.util.Arrays;
import java.util.List;

public class PremiumActivity extends BaseActivity implements PurchasesUpdatedListener {
    @BindView(R.id.btClose)
    ImageView btClose;
    @BindView(R.id.btUpgrade)
    TextView btUpgrade;

    /**
     * Assigned in setupBillingClient during onCreate; onClickUpgrade and the async callbacks all
     * read it.
     */
    private BillingClient billingClient;
    /**
     * Receives the result of each consume request sent by acknowledgePurchases; its body only
     * reads the response code.
     */
    private ConsumeResponseListener purchaseListener;

    @OnClick(R.id.btClose)
    public void onClickBack() {
        finish();
    }

    @OnClick(R.id.btUpgrade)
    public void onClickUpgrade() {
        // If the connection has not finished or has been lost, the tap does nothing, and nothing
        // is retried.
        if (billingClient.isReady()) {
            // The request names a single product id of type "inapp", so the response describes at
            // most that one product.
            SkuDetailsParams params =
                    SkuDetailsParams.newBuilder()
                            .setSkusList(Arrays.asList("receipt_premium_iap"))
                            .setType("inapp")
                            .build();
            billingClient.querySkuDetailsAsync(
                    params,
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult querySkuBillingResult, List<SkuDetails> skuDetailsList) {
                            // Code 0 is the library's OK. The flow is then built from the first
                            // entry of the returned list, which is expected to be the requested
                            // product.
                            if (querySkuBillingResult.getResponseCode() == 0) {
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetailsList.get(0))
                                        .build();
                                // launchBillingFlow returns at once with a code for starting the
                                // flow; the purchase itself is reported later to
                                // onPurchasesUpdated. Codes not listed below, 0 included, show no
                                // message.
                                int responseCode = billingClient.launchBillingFlow(PremiumActivity.this, flowParams).getResponseCode();

                                // Billing response codes the purchase flow can fail with
                                switch (responseCode) {
                                    case -3:
                                        showMessage("SERVICE_TIMEOUT");
                                        break;
                                    case -2:
                                        showMessage("FEATURE_NOT_SUPPORTED");
                                        break;
                                    case -1:
                                        showMessage("SERVICE_DISCONNECTED");
                                        break;
                                    case 7:
                                        showMessage("ITEM_ALREADY_OWNED");
                                        break;
                                    case 3:
                                        showMessage("BILLING_UNAVAILABLE");
                                        break;
                                    case 4:
                                        showMessage("ITEM_UNAVAILABLE");
                                        break;
                                    case 5:
                                        showMessage("DEVELOPER_ERROR");
                                        break;
                                }
                            } else if (querySkuBillingResult.getResponseCode() == 7) {
                                // Item already owned
                                btUpgrade.setEnabled(false);
                                btUpgrade.setClickable(false);
                                btUpgrade.setAlpha(0.5f);
                            }

                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        ButterKnife.bind(this);

        // setupViews is empty. Binding comes before the billing setup so that btUpgrade exists by
        // the time any billing callback touches it.
        setupViews();
        setupBillingClient();
    }

    private void setupViews() {
    }

    private void setupBillingClient() {
        purchaseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                billingResult.getResponseCode();
            }
        };

        // Passes this activity both as the context and as the PurchasesUpdatedListener that
        // receives purchase results.
        billingClient = BillingClientHolder.getInstance(this, this);
        // The connection is asynchronous; onBillingSetupFinished runs later, and only then does
        // the purchase query take place.
        billingClient.startConnection(
                new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == 0) {
                            // Runs only when setup returned code 0, and hands every owned in-app
                            // purchase to acknowledgePurchases.
                            List<Purchase> purchases = billingClient.queryPurchases("inapp").getPurchasesList();
                            acknowledgePurchases(purchases);
                        } else {
                            int err = billingResult.getResponseCode();
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {

                    }
                });

    }


    /**
     * Each product id of each purchase is compared without regard to case. A match sends a consume
     * request with that purchase's token, whose result goes to purchaseListener. An empty list
     * sends nothing.
     */
    private void acknowledgePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            for (int i = 0; i < purchase.getSkus().size(); i++) {
                if (purchase.getSkus().get(i).equalsIgnoreCase("receipt_premium_iap")) {
                    ConsumeParams acknowledgePurchaseParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                    billingClient.consumeAsync(acknowledgePurchaseParams, purchaseListener);
                }

            }
        }
    }

    /**
     * Sets the premium flag before starting MainActivity, so the new main screen reads the updated
     * state.
     */
    private void grantPremiumAndOpenMain() {
        App.getInstance().setPremium(true);

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK removes the current task, this screen and any earlier
        // MainActivity included, so Back cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Success needs both code 0 and a non-null list. The list contents are not checked, so any
        // reported purchase grants premium.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            grantPremiumAndOpenMain();
        } else if (billingResult.getResponseCode() == 7) {
            // Item already owned
            btUpgrade.setEnabled(false);
            btUpgrade.setClickable(false);
            btUpgrade.setAlpha(0.5f);
        } else {
            // Any other code, a cancelled purchase included, is read but leads to no message and
            // no change on screen.
            int err = billingResult.getResponseCode();
        }
    }
}
