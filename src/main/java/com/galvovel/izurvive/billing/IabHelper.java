/*
 * Wraps the store's billing service behind callbacks. startSetup binds the service and reports
 * whether in-app billing is supported; launchPurchaseFlow and queryInventoryAsync then use the
 * bound service. One flag covers both asynchronous operations, so a second one started before the
 * first ends throws IabAsyncInProgressException. The purchase flow clears the flag in
 * handleActivityResult or on an early failure, and the inventory query clears it on the main
 * thread after its background work. A purchase reaches a listener or the inventory only after its
 * signature verifies, and dispose unbinds and drops the service and any pending purchase listener.
 */
package com.galvovel.izurvive.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Talks to the store's in-app billing service (version 3): binds it, queries products and purchases,
 * and runs a purchase through the service's buy intent and the activity result. A purchase counts
 * only when its signature verifies against the app's public key.
 */
public class IabHelper {
    /**
     * 0 and 3 are the billing service's own response codes, and 3 is also reported here when
     * binding fails. The negative codes are produced by this class for its own failures, outside
     * the service's range.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * The application context, so the helper does not hold on to an activity, and the binding is
     * not tied to one screen.
     */
    private final Context context;
    private final String signatureBase64;
    private boolean debugLog;
    /**
     * Read and written only inside the synchronized flag methods. asyncOperation names the running
     * operation for the exception message and is empty when nothing runs.
     */
    private boolean asyncInProgress;
    private String asyncOperation = "";
    /**
     * Null until onServiceConnected, and null again after disconnection or dispose. Purchase and
     * inventory calls need it, so they belong after setup has reported success.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * requestCode and purchaseListener remember the pending purchase, so handleActivityResult can
     * tell its result apart from other activity results.
     */
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * The listener hears either from onServiceConnected with the isBillingSupported answer, or at
     * once when bindService returns false.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // API version 3 for in-app items. A null interface from the binder counts as
                    // billing unavailable (3) without making a remote call.
                    response = service == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                            : service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Only response 0 gets the success message; 3, a remote failure (-1001) and any
                // other service code are all reported as unavailable.
                listener.onIabSetupFinished(new IabResult(response,
                        response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing is not available."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Calls made after this and before a reconnect find no service.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // An explicit package is required because newer Android versions reject binding with an
        // implicit service intent.
        intent.setPackage("com.android.vending");
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            // Nothing was bound, so clearing the connection makes dispose skip unbindService.
            serviceConnection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        // Throws before any service call if another purchase or inventory query is still running.
        // From here on, each reported failure clears the flag, and a started buy screen leaves it
        // set for handleActivityResult.
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored only once the buy intent is in hand, so a start that fails leaves no listener
            // for handleActivityResult to match.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            // The buy screen returns through the activity's onActivityResult with this request
            // code, and the activity has to pass that result to handleActivityResult. The three
            // zeros are the fill-in flag mask, the flag values and the extra flags.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
        }
    }

    /**
     * Returns false for a result that is not the purchase's; otherwise the purchase listener hears of
     * it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code, or one that arrives with no purchase pending, is
        // left to the caller. Example: with 10001 pending, a result for code 2 returns false and
        // keeps the listener.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the callback, along with the flag on the next line, so the listener can
        // start a new purchase or query from inside its callback and a repeated result is ignored.
        purchaseListener = null;
        flagEndAsync();
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result."), null);
            return true;
        }
        // A missing response code counts as 0, so a RESULT_OK intent without one goes on to
        // signature checking.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        // Three outcomes. An OK result with an OK code and a verified signature yields a Purchase.
        // An OK result with another code passes that code on. Any other result code, such as a
        // cancelled screen, is reported as -1005.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            try {
                // A null data or signature fails verification, so a response missing either extra
                // is reported as -1003, not as a parse error.
                if (!verifyPurchase(purchaseData, signature)) {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
                    return true;
                }
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                        new Purchase(ITEM_TYPE_INAPP, purchaseData));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        }
        return true;
    }

    /**
     * Purchases are queried every time, and product details only when querySkuDetails is set and
     * moreItemSkus is not empty. The blocking service calls run on a new thread, and the listener
     * is called on the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("queryInventory");
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as success and is replaced by the first IabException; the inventory keeps
                // whatever was added before that failure.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                final Inventory inventory = new Inventory();
                try {
                    queryPurchases(inventory);
                    if (querySkuDetails) {
                        querySkuDetails(inventory, moreItemSkus);
                    }
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult finalResult = result;
                // Posting to the main looper delivers the listener on the UI thread. The flag
                // clears only then, so a second query started before delivery still throws.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    public void dispose() {
        // Unbinds only when setup's bind request went through; the fields are cleared either way,
        // so later calls find no service.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }

    private void queryPurchases(Inventory inventory) throws IabException {
        try {
            // The null continuation token asks for the first page of owned items.
            Bundle items = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = items.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> data = items.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = items.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // A missing data list leaves the inventory empty. Purchase i is paired with signature
            // i, and a purchase that fails verification is skipped without failing the query.
            for (int i = 0; data != null && i < data.size(); i++) {
                if (verifyPurchase(data.get(i), signatures.get(i))) {
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i)));
                } else if (debugLog) {
                    Timber.w("Purchase signature verification failed, purchase not added.");
                }
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
    }

    private void querySkuDetails(Inventory inventory, List<String> skus) throws IabException {
        // With no product ids, no request is made and no details are added.
        if (skus == null || skus.isEmpty()) {
            return;
        }
        Bundle query = new Bundle();
        // The service takes an ArrayList under ITEM_ID_LIST, so the caller's list is copied into
        // one.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        try {
            Bundle details = service.getSkuDetails(3, context.getPackageName(), ITEM_TYPE_INAPP, query);
            int response = details.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying prices of items).");
            }
            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                inventory.addSkuDetails(new SkuDetails(json));
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying prices.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while querying prices.", e);
        }
    }

    /**
     * True only when the signature over the purchase data verifies against the app's public key.
     */
    boolean verifyPurchase(String purchaseData, String signature) {
        // A missing public key rejects every purchase, so a helper built with a null key adds
        // none.
        if (purchaseData == null || signature == null || signatureBase64 == null) {
            return false;
        }
        try {
            // The key is the base64 form of an X.509 encoded RSA public key, and it is parsed
            // again on each check.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the JSON string the service returned,
            // so the data has to be checked before it is re-encoded in any way.
            verifier.update(purchaseData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Both flag methods share the instance monitor, so this check-and-set cannot interleave with
     * another start or an end.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    private synchronized void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }
}
