/*
 * Saves Ancient Rome Walk as a favourite from its tour screen. The test then finds it in the
 * drawer's favourites list and opens it back on the tour screen.
 */
package com.jalrevel.tourpal.buy;

import com.jalrevel.tourpal.activity.TourScreenActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** Favourites (MyFavoritesFragment): a tour saved on its screen is listed and opens from there. */
public class FavoritesTest extends OwnPhoneTest {

    @Test
    public void aTourSavedAsFavouriteIsListedAndOpens() {
        home();
        phone.tap("txtTourName");
        phone.answerPermissions(true);
        see("Ancient Rome Walk");
        phone.tap("tour_scr_favorite");
        phone.back();

        phone.tap("ab_button_menu");
        phone.tap("nav_button_my_favorites");
        see("Favorite tours");
        see("Ancient Rome Walk");
        // Row index 1 is the one that holds the saved tour here.
        phone.row("favorites_list", 1, false);
        assertTrue(phone.top() instanceof TourScreenActivity);
        see("Ancient Rome Walk");
    }
}
