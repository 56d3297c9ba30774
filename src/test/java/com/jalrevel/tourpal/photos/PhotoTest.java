/*
 * Follows one stored photo from its city album through the photo screen. It retitles and describes
 * the photo, shows it on the map, shares it to the city's Facebook album and deletes it. After
 * each step it checks both the screen and the photo database. With two photos saved, the deletion
 * must leave exactly one in the album and in the database.
 */
package com.jalrevel.tourpal.photos;

import android.widget.AdapterView;

import com.jalrevel.tourpal.activity.PhotoActivity;
import com.jalrevel.tourpal.managers.db.PhotoDbManager;
import com.jalrevel.tourpal.models.Photos;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * One stored photo, opened from its album: viewed, retitled, shown on the map, shared to
 * the city's album on Facebook (the user signs in first) and deleted from the album.
 */
public class PhotoTest extends PhotosAppTest {

    @Test
    public void aStoredPhotoIsRetitledShownOnTheMapSharedAndDeletedFromItsAlbum() {
        // Two shots give the album a second photo, so it is not empty once one is deleted.
        savePhotos(2, "Forum");
        phone.row("recycler", 0, false);
        // The grid fills asynchronously, so the test waits for a thumbnail before tapping it.
        phone.until(() -> phone.view("imgGallery") != null, 5000);
        phone.tap("imgGallery");
        phone.tap("btnEdit");
        assertTrue(phone.top() instanceof PhotoActivity);
        see("Forum");

        phone.tap("imgEdit");
        phone.type("edtTitle", "Roman Forum");
        phone.type("edtDesc", "At noon");
        phone.tap("imgSave");
        assertTrue(phone.drainLog().contains("toast: Updated successfully"));
        // The photo is found by its new title, which proves the edit reached the database, and its
        // id is kept for the final check.
        Photos photo = stored("Roman Forum");
        assertEquals("At noon", photo.getDescr());

        phone.tap("imgPos");
        assertNotNull(phone.view("map"));
        phone.tap("imgBack");
        see("Roman Forum");

        phone.tap("imgShare");
        phone.tap("dialog_share_button_ok");
        // The upload finishes in the background, so the test polls up to ten seconds for the photo
        // to appear in the city's album.
        assertTrue(phone.until(() -> facebookPhotos("Tourpal - Rome") > 0, 10000));
        phone.tap("btnOk");

        phone.tap("imgControl");
        assertTrue(phone.drainLog().contains("toast: Photo deleted"));
        // Two backs return from the photo screen to the album grid.
        phone.back();
        phone.back();
        phone.until(() -> rows() == 1, 5000);
        assertEquals(1, rows());
        assertEquals(1, PhotoDbManager.getInstance().getPhotosByCityId("1").size());
        assertNull(PhotoDbManager.getInstance().getPhotosById(photo.getPhotoId()));
    }

    /**
     * Scans city 1's photos for an exact title and fails the test if none matches.
     */
    private Photos stored(String title) {
        List<Photos> photos = PhotoDbManager.getInstance().getPhotosByCityId("1");
        for (Photos p : photos) if (title.equals(p.getTitle())) return p;
        throw new AssertionError("no photo titled " + title);
    }

    /**
     * Returns -1 while the grid or its adapter is absent, so the wait keeps polling instead of
     * failing.
     */
    private int rows() {
        AdapterView<?> grid = (AdapterView<?>) phone.view("gridView");
        return grid == null || grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
    }
}
