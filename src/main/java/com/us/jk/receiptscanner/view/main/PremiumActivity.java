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
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.i_2;
import com.android.billingclient.api.j_2;
import com.us.jk.receiptscanner.R;
import com.us.jk.receiptscanner.application.App;

import app.scanner.BillingClientHolder;

import base.BaseActivity;

import java.util.Arrays;
import java.util.List;

public class PremiumActivity extends BaseActivity implements h_2 {
    @BindView(R.id.btClose)
    ImageView btClose;
    @BindView(R.id.btUpgrade)
    TextView btUpgrade;

    private a_2 billingClient;
    private g_2 purchaseListener;

    @OnClick(R.id.btClose)
    public void onClickBack() {
        finish();
    }

    @OnClick(R.id.btUpgrade)
    public void onClickUpgrade() {
        if (billingClient.b()) {
            i_2 params =
                    i_2.c()
                            .b(Arrays.asList("receipt_premium_iap"))
                            .c("inapp")
                            .a();
            billingClient.f(
                    params,
                    new j_2() {
                        @Override
                        public void a(e_2 querySkuBillingResult, List<SkuDetails> skuDetailsList) {
                            if (querySkuBillingResult.a() == 0) {
                                d_2 flowParams = d_2.b()
                                        .b(skuDetailsList.get(0))
                                        .a();
                                int responseCode = billingClient.c(PremiumActivity.this, flowParams).a();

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
                            } else if (querySkuBillingResult.a() == 7) {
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

        setupViews();
        setupBillingClient();
    }

    private void setupViews() {
    }

    private void setupBillingClient() {
        purchaseListener = new g_2() {
            @Override
            public void a(e_2 billingResult, String s) {
                billingResult.a();
            }
        };

        billingClient = BillingClientHolder.getInstance(this, this);
        billingClient.g(
                new c_2() {
                    @Override
                    public void a(e_2 billingResult) {
                        if (billingResult.a() == 0) {
                            List<Purchase> purchases = billingClient.e("inapp").a();
                            acknowledgePurchases(purchases);
                        } else {
                            int err = billingResult.a();
                        }
                    }

                    @Override
                    public void b() {

                    }
                });

    }


    private void acknowledgePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            for (int i = 0; i < purchase.d().size(); i++) {
                if (purchase.d().get(i).equalsIgnoreCase("receipt_premium_iap")) {
                    f_2 acknowledgePurchaseParams =
                            f_2.b()
                                    .b(purchase.b())
                                    .a();

                    billingClient.a(acknowledgePurchaseParams, purchaseListener);
                }

            }
        }
    }

    private void grantPremiumAndOpenMain() {
        App.getInstance().setPremium(true);

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void f(e_2 billingResult, List<Purchase> purchases) {
        if (billingResult.a() == 0 && purchases != null) {
            grantPremiumAndOpenMain();
        } else if (billingResult.a() == 7) {
            // Item already owned
            btUpgrade.setEnabled(false);
            btUpgrade.setClickable(false);
            btUpgrade.setAlpha(0.5f);
        } else {
            int err = billingResult.a();
        }
    }
}
