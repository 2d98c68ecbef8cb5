/*
 * Runs the in-app billing flow that subclasses reuse. onCreate marks the result as cancelled and
 * starts asynchronous setup of the billing helper. A purchase requested before setup succeeds is
 * parked in pendingSku, then launched once setup reports success, followed by an inventory query.
 * That query collects pack SKUs from PackManager and writes ownership and prices back into it.
 * Purchase results come through onActivityResult into the helper and then onIabPurchaseFinished,
 * which marks the matching pack purchased and sends analytics events; the helper is disposed in
 * onDestroy.
 */
package com.galvovel.izurvive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.billing.IabHelper;
import com.galvovel.izurvive.billing.IabResult;
import com.galvovel.izurvive.billing.Inventory;
import com.galvovel.izurvive.billing.Purchase;
import com.galvovel.izurvive.billing.SkuDetails;
import com.galvovel.izurvive.data.PackManager;
import com.galvovel.izurvive.model.SkinPack;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * In order for the purchase flow to continue, {@link #onActivityResult(int, int, android.content.Intent)}
 * should not be overridden in the subclasses.
 */
public abstract class PurchaseActivity extends AppCompatActivity
        implements IabHelper.OnIabPurchaseFinishedListener,
        IabHelper.OnIabSetupFinishedListener {
    /**
     * Created in onCreate and set to null by disposeHelper, so every billing call assumes the
     * activity is between those two points.
     */
    private IabHelper helper;
    /**
     * Holds only one SKU: a second purchase request before setup finishes overwrites the first.
     */
    private String pendingSku;
    /**
     * Gates both launchPurchase and queryInventory; stays false after a failed setup, so later
     * purchases are only parked.
     */
    private boolean setupFinished = false;
    private PackManager packManager = App.getPackManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers see a cancelled result unless something later sets another one before the
        // activity finishes.
        setResult(RESULT_CANCELED);
        helper = new IabHelper(this, App.billingKey);
        helper.enableDebugLogging(true);
        // Completion is reported asynchronously to onIabSetupFinished, because this activity is
        // the setup listener.
        helper.startSetup(this);
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        if (result.isSuccess()) {
            Timber.d("In-app Billing setup finished with result %s", result);
            setupFinished = true;
            runPendingActions();
        } else {
            Timber.w("In-app Billing setup failed with result %s", result);
            setupFinished = false;
            onSetupFailed();
        }
    }

    private void onSetupFailed() {
    }

    /**
     * The parked purchase is launched before the inventory query, and pendingSku is cleared even
     * if the launch threw and was only logged.
     */
    private void runPendingActions() {
        if (pendingSku != null) {
            launchPurchase(pendingSku);
            pendingSku = null;
        }
        queryInventory();
    }

    public void launchPurchase(String sku) {
        Timber.d("Purchase sku %s", sku);
        if (setupFinished) {
            Timber.d("In-app Billing setup finished - proceed with purchase");
            try {
                // If another asynchronous billing operation is running, the exception is only
                // logged, and the purchase is dropped rather than parked again.
                helper.launchPurchaseFlow(this, sku, 200, this);
            } catch (IabHelper.IabAsyncInProgressException e) {
                Timber.d(e, "Launching purchase flow failed.");
            }
        } else {
            Timber.d("In-app Billing setup not finished - wait with purchase");
            pendingSku = sku;
        }
    }

    /**
     * Does nothing before setup finishes; unlike a purchase, the query is not parked, though
     * runPendingActions issues one after setup.
     */
    public void queryInventory() {
        Timber.d("Query inventory");
        if (setupFinished) {
            Timber.d("In-app Billing setup finished - proceed with query");
            List<String> skuList = new ArrayList<>();
            for (SkinPack pack : packManager.getPacks()) {
                // Packs without a SKU are left out of the query.
                if (pack.getSkuId() != null) {
                    skuList.add(pack.getSkuId());
                }
            }

            try {
                helper.queryInventoryAsync(true, skuList, null, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        // On failure, the ownership flags and prices stored earlier are kept as
                        // they are.
                        if (result.isFailure()) {
                            return;
                        }
                        for (SkinPack pack : packManager.getPacks()) {
                            Purchase purchase = inv.getPurchase(pack.getSkuId());
                            // Ownership is overwritten for every pack, so a pack that had been
                            // marked owned is reset to false when the inventory has no purchase
                            // for its SKU.
                            packManager.setPackPurchased(pack, (purchase != null));
                            SkuDetails skuDetails = inv.getSkuDetails(pack.getSkuId());
                            // A price is stored under the pack id only when the inventory returned
                            // details for that SKU.
                            if (skuDetails != null)
                                packManager.putSetting(pack.getId(), skuDetails.getPrice());
                        }
                    }
                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                Timber.d(e, "Query inventory failed.");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.d("Handle activity-result");
        // Passes the result to the helper, which in turn reports purchases to
        // onIabPurchaseFinished.
        helper.handleActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        Timber.d("Purchase finished with result %s", result);
        // Response 7 is kept out of the failure analytics and gets the toast branch whether or not
        // it counts as a failure; every other failure is tracked; success handles the purchase.
        if (result.isFailure() && result.getResponse() != 7) {
            trackPurchaseFailure(result);
        } else if (result.getResponse() == 7) {
            //Item already purchased
            Timber.e("Already purchased");
            Toast.makeText(this, getString(R.string.message_billing_purchase_already_done_not_cached), Toast.LENGTH_LONG).show();
        } else {
            if (info != null) {
                for (SkinPack pack : packManager.getPacks()) {
                    // Matches by the purchased SKU and stops at the first pack with that SKU; a
                    // pack with a null SKU never matches.
                    if (info.getSku().equals(pack.getSkuId())) {
                        packManager.setPackPurchased(pack, true);
                        trackPurchaseSuccess(pack);
                        break;
                    }
                }
            } else {
                Timber.w("Purchase info is null");
            }
        }
    }

    private void trackPurchaseSuccess(SkinPack pack) {
        Timber.d("Purchase finished with success %s", pack.getSkuId());
        // Success events use category Shop with the pack id as label; failures use the same
        // category with the result message as label.
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Shop")
                .setAction("IAP purchased")
                .setLabel(pack.getId())
                .build());
    }

    private void trackPurchaseFailure(IabResult result) {
        Timber.e("Purchase finished with failure");
        App.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Shop")
                .setAction("IAP Error")
                .setLabel(result.getMessage())
                .build());
    }

    @Override
    protected void onDestroy() {
        // Disposal can throw IllegalArgumentException, which is only logged, so super.onDestroy
        // still runs.
        try {
            disposeHelper();
        } catch (IllegalArgumentException e) {
            Timber.v(e, "Billing not registered");
        }
        super.onDestroy();
    }

    private void disposeHelper() {
        if (helper != null) {
            helper.dispose();
            // Cleared so that a second dispose attempt is skipped.
            helper = null;
        }
    }

}
