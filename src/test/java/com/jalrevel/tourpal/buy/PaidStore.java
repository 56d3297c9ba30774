package com.jalrevel.tourpal.buy;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;
import com.jalrevel.tourpal.base.Constants;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * A store that takes the user's money, for tests only: it answers the app's billing binds in place
 * of the store stand-in, sells every SKU, and signs what it sells with a key pair made here, whose
 * public half the test gives the app as its store key. The test plays the store's buy screen:
 * {@link #pay} confirms the payment there. Call {@link #remove} when the test ends, so the app's
 * key is the placeholder again.
 */
public class PaidStore extends IInAppBillingService.Stub {

    private static final String STAND_IN_KEY = Constants.KEY;

    private final PrivateKey signingKey;
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private String skuOnSale;

    private PaidStore(PrivateKey signingKey) {
        this.signingKey = signingKey;
    }

    /** The store the app binds from now on; the app's store key verifies this store's signatures. */
    public static PaidStore install() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        return install(pair.getPrivate(), pair);
    }

    /** A store that signs with another key than the one the app gets: its sales don't verify. */
    public static PaidStore installForged() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return install(generator.generateKeyPair().getPrivate(), generator.generateKeyPair());
    }

    private static PaidStore install(PrivateKey signing, KeyPair appKey) {
        PaidStore store = new PaidStore(signing);
        Constants.KEY = Base64.encodeToString(appKey.getPublic().getEncoded(), Base64.NO_WRAP);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, InAppBillingService.class), store);
        return store;
    }

    public static void remove() {
        Constants.KEY = STAND_IN_KEY;
    }

    /** True while the store's buy screen waits for the user. */
    public synchronized boolean selling() {
        return skuOnSale != null;
    }

    public synchronized String skuOnSale() {
        return skuOnSale;
    }

    /** The user pays on the store's buy screen, which the billing screen started for its result. */
    public void pay(Activity billingScreen) throws JSONException, GeneralSecurityException {
        ShadowActivity.IntentSenderRequest request = shadowOf(billingScreen).getLastIntentSenderRequest();
        String data;
        String signature;
        synchronized (this) {
            String token = UUID.randomUUID().toString();
            data = new JSONObject().put("orderId", "GPA." + token).put("packageName", billingScreen.getPackageName())
                    .put("productId", skuOnSale).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0).put("purchaseToken", token).toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(signingKey);
            signer.update(data.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
            owned.put(token, new String[]{skuOnSale, data, signature});
            skuOnSale = null;
        }
        Intent result = new Intent();
        result.putExtra("RESPONSE_CODE", 0);
        result.putExtra("INAPP_PURCHASE_DATA", data);
        result.putExtra("INAPP_DATA_SIGNATURE", signature);
        shadowOf(billingScreen).callOnActivityResult(request.requestCode, Activity.RESULT_OK, result);
    }

    /** What the store holds as bought and not yet consumed. */
    public synchronized int owned() {
        return owned.size();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        skuOnSale = sku;
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] p : owned.values()) {
            skus.add(p[0]);
            data.add(p[1]);
            signatures.add(p[2]);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }
}
