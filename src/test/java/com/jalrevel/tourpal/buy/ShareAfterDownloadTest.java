package com.jalrevel.tourpal.buy;

import android.os.Bundle;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.jalrevel.tourpal.activity.NavigationActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 28: after a download (result 19312) home shows My downloads and offers to share the city on Facebook. */
public class ShareAfterDownloadTest extends OwnPhoneTest {

    @Test
    public void aDownloadLeadsToMyDownloadsAndTheShareOfferOpensFacebooksShareDialogForTheCity() {
        home();
        openCity("Tel Aviv");
        phone.tap("city_scr_download");
        see("Share");
        assertEquals("City", ((TextView) phone.view("dialog_share_what")).getText().toString());
        phone.tap("dialog_share_button_ok");

        assertTrue(phone.top() instanceof FacebookActivity);
        Bundle share = phone.top().getIntent().getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals("I just got these amazing tours in Tel Aviv, check it out", share.getString("quote"));
        phone.back();
        assertTrue(phone.until(() -> phone.top() instanceof NavigationActivity, 5000));
        see("My downloads");
        see("Tel Aviv");
    }
}
