package com.jalrevel.tourpal.photos;

import android.view.View;
import android.widget.AdapterView;

import com.facebook.AccessToken;
import com.jalrevel.tourpal.activity.MapActivity;
import com.jalrevel.tourpal.activity.PhotoActivity;
import com.jalrevel.tourpal.activity.PhotoGalleryActivity;
import com.jalrevel.tourpal.managers.db.PhotoDbManager;
import com.jalrevel.tourpal.models.Photos;
import com.jalrevel.tourpal.standin.StandInServer;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The albums (one per city with photos), and a city's photos as a grid, a list, a slide
 * show, a pager and on a map, and shared to Facebook.
 */
public class AlbumsTest extends PhotosAppTest {

    @Test
    public void aCityAlbumShowsItsPhotosAsGridListSlideShowPagerAndMap() {
        savePhotos(2, "Forum");
        see("Rome");
        phone.row("recycler", 0, false);
        assertTrue(phone.top() instanceof PhotoGalleryActivity);
        phone.until(() -> rows("gridView") == 2, 5000);
        assertEquals(2, rows("gridView"));

        phone.tap("action_list");
        see("Forum");
        assertEquals(2, rows("listGal"));

        phone.tap("action_carousel");
        see("Forum");
        phone.tap("action_table");
        phone.until(() -> rows("gridView") == 2, 5000);
        phone.tap("imgGallery");
        see("Edit photo");
        phone.back();

        phone.tap("action_share");
        phone.tap("dialog_share_button_ok");
        assertTrue(phone.drainLog().contains("toast: Login to Facebook first"));

        // the map: the last photo's marker in the middle; dragged away it keeps its new place
        phone.tap("action_map");
        assertTrue(phone.top() instanceof MapActivity);
        View map = phone.need("map");
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f - 10;
        Photos last = PhotoDbManager.getInstance().getPhotosByCityId("1").get(1);
        phone.longDrag("map", x, y, x + 200, y);
        String moved = PhotoDbManager.getInstance().getPhotosById(last.getPhotoId()).getCoords();
        assertNotEquals(last.getCoords(), moved);

        phone.tapAt("map", x, y);
        assertTrue(phone.top() instanceof PhotoActivity);
        see(last.getTitle());
    }

    /** Share album, signed in to Facebook (the drawer's Log in): the city's photos go to its album there. */
    @Test
    public void shareAlbumUploadsTheCitysPhotosToItsFacebookAlbum() {
        savePhotos(2, "Forum");
        phone.tap("nav_button_fb_loginout");
        assertTrue(phone.until(() -> AccessToken.getCurrentAccessToken() != null, 10000));
        phone.row("recycler", 0, false);
        phone.tap("action_share");
        phone.tap("dialog_share_button_ok");
        assertTrue(phone.until(() -> facebookPhotos("Tourpal - Rome") == 2, 15000));
    }

    /** A share that Facebook refuses, as it no longer takes the user's sign-in, ends quietly. */
    @Test
    public void anAlbumShareThatFacebookRefusesEndsQuietly() throws IOException {
        savePhotos(1, "Forum");
        phone.tap("nav_button_fb_loginout");
        assertTrue(phone.until(() -> AccessToken.getCurrentAccessToken() != null, 10000));
        StandInServer.reset();
        phone.row("recycler", 0, false);
        phone.tap("action_share");
        phone.tap("dialog_share_button_ok");
        phone.settle(2000);
        assertTrue(phone.top() instanceof PhotoGalleryActivity);
    }

    @Test
    public void withNoPhotosTheAlbumsSayThereAreNone() {
        home();
        phone.tap("ab_button_menu");
        phone.tap("nav_button_my_albums");
        see("You don't have any albums yet.");
    }

    private int rows(String id) {
        AdapterView<?> list = (AdapterView<?>) phone.view(id);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }
}
