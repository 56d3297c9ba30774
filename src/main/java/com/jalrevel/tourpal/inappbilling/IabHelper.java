/*
 * Calls go in this order: startSetup, then launchPurchaseFlow with handleActivityResult,
 * queryInventoryAsync or consumeAsync once setup has reported success, and dispose at the end.
 * Setup sets setupDone only after isBillingSupported answers OK. Launching, querying and consuming
 * each check setupDone and service first, and report IABHELPER_NOT_SET_UP otherwise. A purchase in
 * progress is held as a pending request code and listener until handleActivityResult. Queries and
 * consumes run on their own threads and report through post, which drops the report once disposed
 * is set.
 */
package com.jalrevel.tourpal.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.jalrevel.tourpal.utils.SpecLogger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (store billing API version 3, one-time products) through the store's billing
 * service. The service is the one that answers the store's bind action, the Play store's when it
 * is there. Every purchase the store reports must carry a signature that verifies with the app's
 * public key; one that does not is not accepted.
 * Listeners are called on the main thread; nothing is reported after dispose.
 */
public class IabHelper {

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    /**
     * Negative codes are produced by this helper itself, so they never clash with the store's own
     * codes, which start at 0.
     */
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_NOT_SET_UP = -1006;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String STORE_PACKAGE = "com.android.vending";

    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    private SpecLogger logger = new SpecLogger(this.getClass().getSimpleName());

    /**
     * The application context is kept, so binding the service does not hold on to the activity
     * passed in.
     */
    private Context context;
    private String signatureBase64;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Null until the connection arrives, and again after the service disconnects or dispose runs.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    private boolean setupDone;
    private boolean disposed;

    /**
     * Request code and listener of the purchase flow in progress; a later launch replaces both.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * base64PublicKey: the app's public key from the store listing (X.509, base64).
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    /**
     * Binds the store's billing service and asks it whether one-time products can be bought.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent serviceIntent = new Intent(BIND_ACTION);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        ServiceInfo store = null;
        if (services != null) {
            for (ResolveInfo info : services) {
                // Takes the first service found, unless the store package offers one. With [other,
                // store] the store's service is used; with [store, other] it stays the store's;
                // with [a, b] it is a.
                if (store == null || STORE_PACKAGE.equals(info.serviceInfo.packageName)) {
                    store = info.serviceInfo;
                }
            }
        }
        if (store == null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        serviceIntent.setComponent(new ComponentName(store.packageName, store.name));

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // When dispose ran before the connection arrived, setup is never reported.
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    // This runs in the service connection callback on the main thread, so the
                    // setup listener is called there; the early failures above are reported
                    // directly on the thread that called startSetup.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response,
                                "Error checking for billing v3 support."));
                        return;
                    }
                } catch (Exception e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing: " + e));
                    return;
                }
                setupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logger.showLog("billing service disconnected");
                service = null;
            }
        };

        // When binding fails, the connection is cleared so that dispose does not try to unbind
        // something that was never bound.
        if (!context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            serviceConnection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Asks the store for the buy screen of sku and starts it; its result comes back through the
     * activity's onActivityResult, which must hand it to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) {
        if (!setupDone || service == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP,
                    "Billing is not set up, cannot buy " + sku), null);
            return;
        }
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku,
                    ITEM_TYPE_INAPP, "");
            // A missing bundle reads as a missing code, which getResponseCode counts as OK; only a
            // bundle that is present gets further than this.
            int response = getResponseCode(buyIntentBundle == null ? null : buyIntentBundle.get(RESPONSE_CODE));
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Both are stored before the buy screen starts, because its result can come back at
            // any time afterwards through handleActivityResult.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(),
                    0, 0, 0);
        } catch (Exception e) {
            // Clears the pending flow, so a late result for this request code returns false from
            // handleActivityResult.
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
                    "Failed to send the purchase intent: " + e), null);
        }
    }

    /**
     * Returns false when the result is not the purchase flow's. Otherwise the purchase listener
     * gets the outcome: success only for a purchase whose signature verifies with the app's key.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before reporting, so each flow is reported at most once and a second result with
        // the same code returns false.
        purchaseListener = null;

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result"), null);
            return true;
        }
        int response = getResponseCode(data.getExtras() == null ? null : data.getExtras().get(RESPONSE_CODE));

        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            Purchase purchase;
            try {
                purchase = new Purchase(purchaseData, signature);
            } catch (Exception e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "Failed to parse purchase data: " + e), null);
                return true;
            }
            // A purchase whose signature does not verify is still handed over, but with
            // IABHELPER_VERIFICATION_FAILED and not OK.
            if (!verifyPurchase(purchaseData, signature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                    "Unknown purchase response: " + resultCode), null);
        }
        return true;
    }

    /**
     * Reads the owned one-time products from the store on a background thread. Purchases whose
     * signature does not verify are left out and the result is then a failure.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(inventory);
                } catch (Exception e) {
                    // Exceptions from the store calls, such as remote failures, become
                    // IABHELPER_REMOTE_EXCEPTION; the listener then gets whatever the inventory
                    // had gathered up to that point.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
                }
                final IabResult finalResult = result;
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Consumes each purchase on a background thread; the listener gets one result per purchase.
     */
    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<IabResult> results = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    // Purchases are consumed one at a time, and results line up with purchases by
                    // index.
                    results.add(consume(purchase));
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeMultiFinished(purchases, results);
                    }
                });
            }
        }).start();
    }

    /**
     * Unbinds the billing service. Results of operations still running are dropped.
     */
    public void dispose() {
        disposed = true;
        setupDone = false;
        purchaseListener = null;
        // unbindService throws when the connection is no longer bound; that case is only logged.
        if (serviceConnection != null) {
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                logger.showLog("unbind: " + e);
            }
        }
        serviceConnection = null;
        service = null;
    }

    private IabResult queryPurchases(Inventory inventory) throws Exception {
        // The field is read once, so the whole paging loop keeps using the same binder even if
        // dispose or a disconnect clears the field meanwhile.
        IInAppBillingService billing = service;
        if (!setupDone || billing == null) {
            return new IabResult(IABHELPER_NOT_SET_UP, "Billing is not set up, cannot query inventory");
        }
        boolean verificationFailed = false;
        String continueToken = null;
        do {
            // The store returns owned items in pages. Each page's continuation token is passed to
            // the next call, and a null or empty token ends the loop.
            Bundle owned = billing.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(owned == null ? null : owned.get(RESPONSE_CODE));
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // An early return leaves the purchases of earlier pages in the inventory, which
                // the listener still receives along with this error.
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> purchaseDataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // Data and signatures are paired by index, so lists of different sizes cannot be
            // matched and the whole page is rejected.
            if (purchaseDataList == null || signatureList == null || purchaseDataList.size() != signatureList.size()) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() is incomplete.");
            }
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                if (verifyPurchase(purchaseData, signature)) {
                    inventory.addPurchase(new Purchase(purchaseData, signature));
                } else {
                    logger.showLog("purchase signature verification failed, item not added");
                    // Checking continues, so the other verified purchases are still added; the
                    // failure is reported only after all pages are read.
                    verificationFailed = true;
                }
            }
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));

        if (verificationFailed) {
            return new IabResult(IABHELPER_VERIFICATION_FAILED, "Error refreshing inventory (verifying purchases).");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    private IabResult consume(Purchase purchase) {
        IInAppBillingService billing = service;
        if (!setupDone || billing == null) {
            return new IabResult(IABHELPER_NOT_SET_UP, "Billing is not set up, cannot consume " + purchase.getSku());
        }
        String token = purchase.getToken();
        // Without a token there is nothing to send to the store, so consumePurchase is not called.
        if (TextUtils.isEmpty(token)) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Purchase of " + purchase.getSku() + " has no token");
        }
        try {
            int response = billing.consumePurchase(API_VERSION, context.getPackageName(), token);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
            }
            return new IabResult(response, "Error consuming sku " + purchase.getSku());
        } catch (Exception e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
        }
    }

    /**
     * True only when the signature (base64 SHA1withRSA) of signedData verifies with the app's
     * public key. Missing data, a key that is not a key, or any error gives false.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        if (TextUtils.isEmpty(signatureBase64) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded on every call. Bad base64 or a key that is not valid X.509 RSA
            // throws here and ends in the catch below, which returns false.
            byte[] keyBytes = Base64.decode(signatureBase64, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logger.showLog("signature verification failed: " + e);
            return false;
        }
    }

    /**
     * The store sends the code as an Integer or a Long; a missing code means OK.
     */
    private static int getResponseCode(Object code) {
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        if (code instanceof Integer) {
            return (Integer) code;
        }
        if (code instanceof Long) {
            // A Long is narrowed to int: 5L gives 5. Any other type counts as
            // BILLING_RESPONSE_RESULT_ERROR.
            return (int) ((Long) code).longValue();
        }
        return BILLING_RESPONSE_RESULT_ERROR;
    }

    private void post(final Runnable report) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // disposed is checked when the report runs on the main thread, not when it is
                // posted, so a dispose that comes after the background work finishes still drops
                // the report.
                if (!disposed) {
                    report.run();
                }
            }
        });
    }
}
