/*
 * After a download, the share offer names a city. Accepting it runs the share dialog, whose logged
 * request must carry the city's quote. The app then lands on My downloads showing Tel Aviv.
 */
package com.jalrevel.tourpal.buy;

import android.net.Uri;
import android.widget.TextView;

import com.jalrevel.tourpal.activity.NavigationActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** After a download (result 19312) home shows My downloads and offers to share the city on Facebook. */
public class ShareAfterDownloadTest extends OwnPhoneTest {

    @Test
    public void aDownloadLeadsToMyDownloadsAndTheShareOfferOpensFacebooksShareDialogForTheCity() {
        home();
        openCity("Tel Aviv");
        phone.tap("city_scr_download");
        see("Share");
        assertEquals("City", ((TextView) phone.view("dialog_share_what")).getText().toString());
        // The log is drained just before OK, so the log read afterwards holds only the lines from
        // the share.
        phone.drainLog();
        phone.tap("dialog_share_button_ok");

        // Facebook's share dialog posts the city's quote
        assertTrue(phone.until(() -> phone.top() instanceof NavigationActivity, 5000));
        List<String> log = phone.drainLog();
        assertTrue(log.toString(), log.contains("FacebookActivity returned -1"));
        // The quote appears URL-encoded in the logged request, so the expected text is passed
        // through Uri.encode before matching.
        assertTrue(log.toString(), log.toString().contains(
                "quote=" + Uri.encode("I just got these amazing tours in Tel Aviv, check it out")));
        see("My downloads");
        see("Tel Aviv");
    }
}
