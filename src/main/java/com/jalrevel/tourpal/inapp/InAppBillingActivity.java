/*
 * Activity that runs one in-app purchase, or one inventory check, and reports the outcome through
 * its result code before finishing. onCreate reads the intent extras, and a zero amount returns a
 * paid result at once without billing. Otherwise init picks the SKU and builds IabHelper, and
 * getContent starts setup, which then either launches the purchase flow or goes straight to the
 * inventory query. Owned purchases pass through the inventory query and consumeAsync. Only when
 * every consume succeeds does onPurchaseSuccess set the type's result code, send analytics events
 * and set the upgrade state; failures call finish without setting a result.
 */
package com.jalrevel.tourpal.inapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.apsalar.sdk.Apsalar;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.base.BilliingHelper;
import com.jalrevel.tourpal.base.Constants;
import com.jalrevel.tourpal.inappbilling.IabHelper;
import com.jalrevel.tourpal.inappbilling.IabResult;
import com.jalrevel.tourpal.inappbilling.Inventory;
import com.jalrevel.tourpal.inappbilling.Purchase;
import com.jalrevel.tourpal.utils.AdUtils;
import com.jalrevel.tourpal.utils.SpecLogger;
import com.jalrevel.tourpal.utils.StringUtils;

import io.branch.referral.Branch;

import java.util.List;

public class InAppBillingActivity extends Activity {

	/**
	 * Request code given to launchPurchaseFlow and returned through onActivityResult to mHelper.
	 */
	public static final int REQUEST_PURCHASE_ITEM = 123;

	/**
	 * When true, no purchase is launched and the owned items are consumed directly.
	 */
	public static final String EXTRA_CHECK_INVENTORY = "checkInventory";

	/*
	 * Pass the following data
	 * 
	 * Price, to pay
	 * 
	 * 
	 */
	public static final String EXTRA_AMOUNT_TO_PAY = "xtra_price";
	public static final String EXTRA_TYPE = "xtra_type";

	public static final String TYPE_CITY = "CITY";
	public static final String TYPE_TOUR = "TOUR";
	public static final String TYPE_UPGRADE = "UPGRADE";

    /**
     * onCreate and onPurchaseSuccess pass the same numbers as literals to setResult.
     */
    public static final int RESULT_USER_PAID_CITY = 112;
    public static final int RESULT_USER_PAID_TOUR = 110;
	public static final int RESULT_USER_PAID_UPGRADE = 113;

	private boolean isInventoryCheck;

	private String amountToPay;
	private String type;

	private static final String TAG = "jalrevel.inappbilling";

	public static final SpecLogger logger = new SpecLogger(InAppBillingActivity.class.getSimpleName());

	/**
	 * While false, a failed purchase ends through onPurchaseFail and the analytics price string is
	 * "3.99".
	 */
	private boolean debug = false;

	private String itemSku;
	IabHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.isInventoryCheck = this.getIntent().getBooleanExtra(
				EXTRA_CHECK_INVENTORY, false);

		if (!isInventoryCheck) {
			this.type = this.getIntent().getStringExtra(EXTRA_TYPE);
			this.amountToPay = this.getIntent().getStringExtra(
					EXTRA_AMOUNT_TO_PAY);


			// An amount such as "0" parses to 0, giving result 112 for CITY and 110 for every
			// other type, including UPGRADE.
			if ( StringUtils.stringToFloat(amountToPay) == 0) {
				if ( type.equals("CITY") )
					setResult(112);
				else
					setResult(110);
				finish();
				return;
			}
		}

		// init must run first, because getContent uses the mHelper that init creates.
		init();
		getContent();
	}

	public void init() {
		if (!isInventoryCheck)
			itemSku = BilliingHelper.getSKU(amountToPay);
		mHelper = new IabHelper(InAppBillingActivity.this, Constants.KEY);
	}

	public void getContent() {
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d(TAG, "In-app Billing setup failed: " + result);
				} else {
					Log.d(TAG, "In-app Billing is set up OK");
					// An inventory check skips the purchase flow and goes straight to the
					// inventory query.
					if (isInventoryCheck)
						consumeItem(null);
					else
						startHelper();
				}
			}
		});
	}

	private void startHelper() {
		mHelper.launchPurchaseFlow((Activity) InAppBillingActivity.this,
				itemSku, REQUEST_PURCHASE_ITEM, mPurchaseFinishedListener);
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			logger.showLog("Purchase finished");
			if (result.isFailure()) {
				// oh noes
				logger.showLog("failure");
				if (!debug)
					onPurchaseFail(result);
				else
					onPurchaseSuccess(null, null);

				return;
			} else {
				// An already-owned item is not bought again; it goes through the inventory and
				// consume path instead.
				if (result.isSuccess()
						&& result.getMessage().contains("ALREADY_OWNED")) {
					logger.showLog("already owned");
					consumeItem(null);
				} else if (purchase.getSku().equals(itemSku)) {
					logger.showLog("consumeitem");
					consumeItem(purchase);
				}
			}
		}

		public void onIabDebugPurchaseFinished() {
			onPurchaseSuccess(null, null);
		};
	};

	public void consumeItem(Purchase purchase) {

		Log.d(TAG, "Checking inventory");

		// This call is asynchronous; mReceivedInventoryListener continues the flow.
		mHelper.queryInventoryAsync(mReceivedInventoryListener);

	}

	IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			logger.showLog("Inventory finished query");
			if (result.isFailure()) {
				// onFailed with error
				logger.showLog("Inventory finished query with failure");
				onPurchaseFail(result);
			} else {
				if (inventory != null) {
					// Owning nothing counts as a failure, for example an inventory check with no
					// purchases.
					if (inventory.getAllOwnedSkus().isEmpty()) {
						onPurchaseFail(result);
						return;
					}
					logger.showLog("Inventory finished query with failure");
					// Consumes every owned purchase, not only itemSku.
					mHelper.consumeAsync(inventory.getAllPurchases(),
							mConsumeMultiFinishedListener);
				}
			}
		}
	};

	IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases,
				List<IabResult> results) {
			logger.showLog("Consume finished");
			// A single failed consume fails the whole run, even if the others succeeded.
			for (IabResult iabResult : results) {
				if (!iabResult.isSuccess()) {
					logger.showLog("Consume finished FAIL");
					onPurchaseFail(iabResult);
					return;
				}
			}
			logger.showLog("Consume finished SUCCESS");
			onPurchaseSuccess(null, null);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// IabHelper handles the purchase request code and calls mPurchaseFinishedListener; other
		// results go to the superclass.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) 
			super.onActivityResult(requestCode, resultCode, data);
	}


	private void onPurchaseSuccess(Purchase order, IabResult result) {
        // Each purchase type picks its result code; UPGRADE or any other type falls to 113.
        switch (type) {
            case "CITY":
                Apsalar.event("City purchased for "+amountToPay+" amount");
                Branch.getInstance().userCompletedAction("City purchased for "+amountToPay+" amount");
                setResult(112);
                break;
            case "TOUR":
                Apsalar.event("Tour purchased for "+amountToPay+" amount");
                Branch.getInstance().userCompletedAction("Tour purchased for "+amountToPay+" amount");
                setResult(110);
                break;
			default:
				setResult(113);
				break;
        }

		// Records a revenue event with a fixed USD currency, quantity 1 and a price string chosen
		// by debug.
		Apsalar.event("__iap__", "ps", getString(R.string.APSALAR_API_KEY),
				"pk", itemSku, "pn", "upgrade", "pc", "upgrade", "pcc", "USD",
				"pq", 1, "pp", debug ? "0.001" : "3.99", "r", debug ? "0.001" : "3.99");
		AdUtils.getInstance().setUpgradeState(true);
		finish();
	}

	private void onPurchaseFail(IabResult result) {

		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Disposing releases the billing service binding; setting the field to null keeps later
		// callbacks from reusing a disposed helper.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}
}
