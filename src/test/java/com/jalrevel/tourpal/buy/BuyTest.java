/*
 * Drives purchases through the UI. A paid city goes through a PaidStore that signs the sale, and a
 * free tour skips the store. When the store takes no payment, or its signature fails, nothing is
 * bought. Each test then reads the server's restore list for the phone's own device id and checks
 * the files in the app's storage. A purchase therefore counts only once the server records it and
 * its audio is on disk.
 */
package com.jalrevel.tourpal.buy;

import com.jalrevel.tourpal.activity.NavigationActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Buy a city or tour (BaseActivity.inAppPurchase → InAppBillingActivity → IabHelper). */
public class BuyTest extends OwnPhoneTest {

    @Test
    public void aCityPaidAtTheStoreIsRecordedAtTheServerDownloadedAndStaysBought() throws Exception {
        PaidStore store = PaidStore.install();
        home();
        openCity("Rome");
        see("Buy 4.99");
        phone.tap("city_scr_buy");
        // PaidStore.getBuyIntent sets the SKU on sale. pay needs that SKU and the billing screen's
        // pending intent request, so the test must wait for selling to turn true before paying.
        assertTrue(phone.until(store::selling, 10000));
        assertEquals("tourpal_price_4_99", store.skuOnSale());
        store.pay(phone.top());
        assertTrue(phone.until(() -> phone.top() instanceof NavigationActivity, 10000));
        // Zero owned means the app called consumePurchase with the sale's token. Otherwise
        // consumePurchase would leave the entry in the map.
        assertEquals("the app consumed what it bought", 0, store.owned());

        // The report reaches the server asynchronously, so this only polls for a non-empty list.
        // The contents are read after that.
        assertTrue("the purchase is reported", phone.until(() -> Server.bought(app().imei()).length() > 0, 10000));
        JSONArray bought = Server.bought(app().imei());
        assertEquals(1, bought.length());
        assertEquals("Rome", bought.getJSONObject(0).getString("name"));
        assertTrue(bought.getJSONObject(0).getBoolean("isPurchased"));

        myDownloads();
        see("Downloaded");
        assertTrue(stored("audio/1_1001").isFile());

        // The process and the launcher both restart with storage kept, so the bought state must
        // come back from what the app stored. The Buy button must then be absent.
        app().restartProcess();
        phone.restart();
        see("Rome");
        openCity("Rome");
        assertFalse(phone.texts().contains("Buy 4.99"));
    }

    @Test
    public void aFreeTourIsTakenWithoutTheStoreAndRecordedAtTheServer() throws Exception {
        home();
        phone.tap("txtTourName");
        phone.answerPermissions(true);
        see("Ancient Rome Walk");
        phone.tap("tour_scr_buy");
        assertTrue(phone.until(() -> phone.top() instanceof NavigationActivity, 10000));

        assertTrue("the purchase is reported", phone.until(() -> Server.bought(app().imei()).length() > 0, 10000));
        JSONObject rome = Server.bought(app().imei()).getJSONObject(0);
        assertFalse(rome.getBoolean("isPurchased"));
        assertEquals(1, rome.getJSONArray("tours").length());
        assertEquals("101", rome.getJSONArray("tours").getJSONObject(0).getString("id"));

        myDownloads();
        see("Downloaded");
        assertTrue(stored("audio/1_1001").isFile());
        assertFalse("no audio of the tours not bought", stored("audio/1_1005").exists());
    }

    @Test
    public void aPurchaseEndsUnpaidWhenTheStoreTakesNoPaymentOrItsSaleDoesNotVerify() throws Exception {
        home();
        openCity("Rome");
        phone.tap("city_scr_buy");
        // No PaidStore is installed yet, so the first tap reaches a store that takes no payment.
        // The app must return to navigation with nothing bought.
        assertTrue(phone.until(() -> phone.top() instanceof NavigationActivity, 10000));

        // installForged signs with one key pair's private key but gives the app another pair's
        // public key. The signature check on the returned purchase data therefore fails.
        PaidStore forged = PaidStore.installForged();
        phone.tap("imgCity");
        see("Buy 4.99");
        phone.tap("city_scr_buy");
        assertTrue(phone.until(forged::selling, 10000));
        forged.pay(phone.top());
        assertTrue(phone.until(() -> phone.top() instanceof NavigationActivity, 10000));

        myDownloads();
        see("You have not downloaded any city yet.");
        // Neither attempt may reach the server, so the list for this phone's fresh device id stays
        // empty.
        assertEquals("no purchase is reported", 0, Server.bought(app().imei()).length());
    }
}
