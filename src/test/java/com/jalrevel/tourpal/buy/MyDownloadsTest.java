/*
 * Downloads Rome and opens it from My downloads. A long press then deletes it, and the test checks
 * that the offline map file goes with it.
 */
package com.jalrevel.tourpal.buy;

import android.graphics.Color;
import android.widget.TextView;

import com.jalrevel.tourpal.activity.CityScreenActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My downloads (MyDownloadsFragment): the list with its state, open, delete by long press. */
public class MyDownloadsTest extends OwnPhoneTest {

    @Test
    public void myDownloadsShowsTheDownloadOpensItAndDeletesItWithItsMapOnALongPress() {
        home();
        openCity("Rome");
        phone.tap("city_scr_download");
        see("Share");  // the offer to share the city, over My downloads
        phone.tap("dialog_share_button_cancel");
        see("My downloads");
        see("Downloaded");
        phone.row("downloaded_stuff_list", 0, false);
        assertTrue(phone.top() instanceof CityScreenActivity);
        see("Rome");
        phone.back();

        // The map must exist before the delete; otherwise the later check that it is gone would
        // prove nothing.
        assertTrue(stored("maps/1_tp").isFile());
        // Passing true makes this a long press, which asks for confirmation instead of opening the
        // city.
        phone.row("downloaded_stuff_list", 0, true);
        see("Delete Rome?");
        assertEquals("light on the dark dialog", Color.WHITE, ((TextView) phone.withText("Delete Rome?")).getCurrentTextColor());
        // button1 is the platform's id for a dialog's positive button, so this tap confirms the
        // delete.
        phone.tap("button1");
        see("You have not downloaded any city yet.");
        assertFalse("the city's offline map is deleted with it", stored("maps/1_tp").exists());
    }
}
