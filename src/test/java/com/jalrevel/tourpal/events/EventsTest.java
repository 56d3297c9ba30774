package com.jalrevel.tourpal.events;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalrevel.tourpal.AppTest;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.activity.AreaEventActivity;
import com.jalrevel.tourpal.activity.TicketActivity;
import com.jalrevel.tourpal.activity.TicketEventActivity;
import com.jalrevel.tourpal.activity.WebViewActivity;
import com.jalrevel.tourpal.managers.db.TicketMasterDbManager;
import com.jalrevel.tourpal.models.EventData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 29-32: a city's events (the Ticketmaster tickets and the OMG one events by date, category
 * and keyword), an event's details, the saved events of My area, and translating an event.
 * The stand-in server's events are in June and July 2030; Rome is city 1.
 */
public class EventsTest extends AppTest {

    @Test
    public void cityEventsShowTicketsThenEventsByDateCategoryAndKeyword() {
        openEvents("Rome");
        // the Tickets tab: Ticketmaster International for Italy, every Rome event from the first
        see("Roma Opera Company");
        assertShown("Opera under the Stars", "AS Roma vs Lazio", "Street Food Festival");

        showEventsTab();
        see("Terme di Caracalla");
        assertShown("Opera under the Stars", "AS Roma vs Lazio", "Street Food Festival");

        phone.tap("btnDatePick");
        phone.pickDate(2030, 6, 15);
        gone("Opera under the Stars");
        assertShown("15/6/2030", "AS Roma vs Lazio", "Street Food Festival");

        search("derby");
        gone("Street Food Festival");
        assertShown("AS Roma vs Lazio");

        search("");
        chooseCategories(5); // Food
        gone("AS Roma vs Lazio");
        assertShown("Street Food Festival");
    }

    @Test
    public void usTicketsSavedFromTheirCardFilteredByCategoryAndASearchWithoutTickets() {
        openEvents("New York");
        // Ticketmaster Discovery for the United States; the categories: No category, Arts &
        // Theatre, Sports, Music, Family
        see("Broadway Musical Night");
        assertShown("Yankees vs Red Sox", "Jazz at Blue Note", "Family Day at the Museum");
        // a card's own event is saved, with another card open above it
        phone.tapText("Broadway Musical Night");
        phone.tapText("Yankees vs Red Sox");
        phone.tapNear("Rivalry game", "btnAddEvent");
        assertEquals("[ev9]", savedEvents("3").toString());
        // closed and opened again, the card still shows its event as saved
        phone.tapText("Yankees vs Red Sox");
        phone.tapText("Yankees vs Red Sox");
        assertShown("Remove from my events");

        phone.row("spinTicketsCat", 2, false);
        gone("Broadway Musical Night");
        assertShown("Sports", "Yankees vs Red Sox");
        assertFalse(phone.texts().contains("Jazz at Blue Note"));
        phone.row("spinTicketsCat", 0, false);
        see("Broadway Musical Night");
        assertShown("Yankees vs Red Sox", "Jazz at Blue Note", "Family Day at the Museum");

        // no tickets for the keyword: the screen turns to the Events tab
        search("opera");
        phone.frame();
        see("Categories");
        assertShown("See event");
        assertFalse(phone.texts().contains("Get tickets"));

        search("opera");
        see("No events found");
    }

    @Test
    public void eventDetailsSaveAndRemoveTheEventOpenTheTicketPageAndTheMap() {
        openEvents("Rome");
        showEventsTab();
        phone.tapText("AS Roma vs Lazio");
        phone.tapText("Opera under the Stars");
        // a short description opens nothing more; a long one ends in "See More"
        phone.tapNear("The city derby", "txtEventDescription");
        assertTrue(phone.top() instanceof TicketActivity);
        phone.tapNear("Puccini classics", "txtEventDescription");
        assertTrue(phone.top() instanceof TicketEventActivity);
        assertShown("Opera under the Stars", "12-Jun-2030 21:00", "Viale delle Terme di Caracalla 52",
                "Doors open an hour before the curtain.");

        phone.tap("btnAddEvent");
        assertShown("Remove from my events");
        assertEquals("[ev1]", savedEvents("1").toString());
        phone.tap("btnAddEvent");
        assertShown("Add to my events");
        assertEquals("[]", savedEvents("1").toString());

        phone.tap("fab");
        assertTrue(phone.top() instanceof WebViewActivity);
        assertEquals("http://tickets.example/event/ev1",
                shadowOf((WebView) phone.view("web_view")).getLastLoadedUrl());
        phone.back();

        phone.tap("btnShowOnMap");
        assertTrue(phone.top() instanceof TicketEventActivity);
        assertTrue(phone.view("map").isShown());
        assertFalse(phone.texts().contains("Viale delle Terme di Caracalla 52"));
    }

    @Test
    public void savedEventsShowOnMyAreaAndAllOfACityOnItsOwnScreen() {
        saveRomeEvents();

        phone.tapText("My area");
        phone.frame();
        see("Rome");
        assertShown("Opera under the Stars", "AS Roma vs Lazio");
        assertTrue(rowIsWhole("Opera under the Stars"));
        phone.tapNear("Opera under the Stars", "txtSeeAll");
        assertTrue(phone.top() instanceof AreaEventActivity);
        assertShown("Rome", "Opera under the Stars", "AS Roma vs Lazio", "Street Food Festival");

        phone.tapText("Street Food Festival");
        assertEquals("http://tickets.example/event/ev3",
                shadowOf((WebView) phone.view("web_view")).getLastLoadedUrl());
        phone.back();
        phone.tap("btnMoreEvents");
        assertTrue(phone.top() instanceof TicketActivity);
        see("Rome Events");
        see("Roma Opera Company");

        // offline, where the page is taller than its parts, the card shows whole under the downloads
        phone.network(false);
        phone.back();
        phone.back();
        see("Go online");
        see("Opera under the Stars");
        assertTrue(cardIsWhole("Opera under the Stars"));
    }

    @Test
    public void aSavedEventLongPressedAwayLeavesTheDatabaseAndTheCard() {
        saveRomeEvents();
        phone.tapText("My area");
        phone.frame();
        see("AS Roma vs Lazio");

        phone.longTap("txtEventTwo");
        phone.tap("button2"); // cancel keeps it
        assertEquals("[ev1, ev2, ev3]", savedEvents("1").toString());
        phone.longTap("txtEventTwo");
        phone.tap("button1");
        see("Street Food Festival");
        assertFalse(phone.texts().contains("AS Roma vs Lazio"));
        assertEquals("[ev1, ev3]", savedEvents("1").toString());
        // two events are left: the card offers no "see all"
        assertFalse(row("Street Food Festival").findViewById(R.id.txtSeeAll).isShown());
    }

    /** A city whose last saved event is deleted gives its card to the next city, shown with both its events. */
    @Test
    public void theNextCityShowsBothItsEventsWhenACityLosesItsLast() {
        openEvents("New York");
        phone.tapText("Yankees vs Red Sox");
        phone.tapNear("Rivalry game", "btnAddEvent");
        phone.back();
        phone.back();
        phone.type("ab_search_view", "Rome");
        phone.tap("imgCity");
        see("Events");
        for (int i = 0; i < 40 && !(phone.top() instanceof TicketActivity); i++) phone.tapText("Events");
        showEventsTab();
        phone.tapText("Opera under the Stars");
        phone.tapText("AS Roma vs Lazio");
        phone.tapNear("Puccini classics", "btnAddEvent");
        phone.tapNear("The city derby", "btnAddEvent");
        phone.back();
        phone.back();
        phone.tapText("My area");
        phone.frame();
        see("Yankees vs Red Sox");
        phone.longTap("txtEventOne");
        phone.tap("button1");
        see("Opera under the Stars");
        assertShown("AS Roma vs Lazio");
    }

    @Test
    public void translateAnEventThenBackToTheOriginal() {
        openEvents("Tel Aviv");
        showEventsTab();
        see("Jazz by the Sea");

        phone.tapNear("Jazz by the Sea", "txtTranslate");
        see("show jazz live on beach with band local.");
        assertShown("Original");
        phone.tapNear("Jazz by the Sea", "txtTranslate");
        see("מופע ג'אז חי על החוף עם להקה מקומית.");
        assertFalse(phone.texts().contains("show jazz live on beach with band local."));
    }

    @Test
    public void theChosenTranslationLanguageIsTheOneTranslatedInto() {
        openEvents("Tel Aviv");
        showEventsTab();
        // English into the app's English changes nothing
        phone.tapNear("Maccabi Tel Aviv Basketball", "txtTranslate");
        see("Home game at the Menora Arena.");

        phone.tap("imgOverflow");
        phone.popupItem("Change translation language");
        phone.row("select_dialog_listview", 1, false); // Hebrew
        phone.tapNear("Maccabi Tel Aviv Basketball", "txtTranslate"); // original
        phone.tapNear("Maccabi Tel Aviv Basketball", "txtTranslate");
        see("[he] בית משחק בה Menora ארנה.");
    }

    /** Two events translated one right after the other both show their translation. */
    @Test
    public void twoEventsTranslatedInQuickSuccessionBothShowTheirTranslation() {
        openEvents("Tel Aviv");
        showEventsTab();
        see("Night Market in Jaffa");
        row("Jazz by the Sea").findViewById(R.id.txtTranslate).performClick();
        row("Night Market in Jaffa").findViewById(R.id.txtTranslate).performClick();
        see("show jazz live on beach with band local.");
        gone("שוק לילה עם אוכל רחוב, מוזיקה ואמנות.");
    }

    /** A translated event keeps its Original label when its card scrolls away and back; the others keep Translate. */
    @Test
    public void theTranslateLabelStaysWithItsEventWhenCardsScroll() {
        openEvents("Tel Aviv");
        showEventsTab();
        see("Beach Yoga Morning");
        for (String event : new String[]{"Beach Yoga Morning", "Maccabi Tel Aviv Basketball", "Night Market in Jaffa"}) {
            phone.tapText(event);
        }
        phone.tapNear("Jazz by the Sea", "txtTranslate");
        see("show jazz live on beach with band local.");
        // cards scrolled away give their views to others, as in a longer list
        RecyclerView list = (RecyclerView) row("Jazz by the Sea").getParent();
        list.setItemViewCacheSize(0);
        list.scrollToPosition(7);
        see("Beach Yoga Morning");
        assertFalse(phone.screen(), phone.texts().contains("Jazz by the Sea"));
        assertFalse(phone.screen(), phone.texts().contains("Original"));
        list.scrollToPosition(0);
        see("Jazz by the Sea");
        assertEquals("Original", ((TextView) row("Jazz by the Sea").findViewById(R.id.txtTranslate)).getText().toString());
    }

    // ---- the ways there

    /** From the first start to the city's events screen (city screen, menu Events): its Tickets tab. */
    private void openEvents(String city) {
        home();
        phone.type("ab_search_view", city);
        phone.tap("imgCity");
        phone.answerPermissions(true);
        see("Events");
        // the events are looked up around the city's first POI, known once its map has them
        for (int i = 0; i < 40 && !(phone.top() instanceof TicketActivity); i++) {
            phone.tapText("Events");
        }
        see(city + " Events");
    }

    private void showEventsTab() {
        phone.tapText("Events");
        phone.frame();
        see("Categories");
    }

    /** Saves the three Rome events from the Events tab, then returns to home. */
    private void saveRomeEvents() {
        openEvents("Rome");
        showEventsTab();
        phone.tapText("Opera under the Stars");
        phone.tapText("AS Roma vs Lazio");
        phone.tapNear("Puccini classics", "btnAddEvent");
        phone.tapNear("The city derby", "btnAddEvent");
        phone.tapText("Opera under the Stars");
        phone.tapText("AS Roma vs Lazio");
        phone.tapText("Street Food Festival");
        phone.tapNear("Pasta, pizza", "btnAddEvent");
        assertEquals("[ev1, ev2, ev3]", savedEvents("1").toString());
        phone.back();
        phone.back();
        see("My area");
    }

    private void search(String keyword) {
        if (!(phone.view("action_search") instanceof SearchView)) phone.tap("action_search");
        phone.type("action_search", keyword);
    }

    /** Leaves only the given category (index in the list) checked. */
    private void chooseCategories(int only) {
        phone.tap("btnCategories");
        for (int i = 0; i < 8; i++) {
            if (i != only) phone.row("select_dialog_listview", i, false);
        }
        phone.tap("button1");
    }

    private List<String> savedEvents(String cityId) {
        List<String> ids = new ArrayList<>();
        for (EventData data : TicketMasterDbManager.getInstance().getEventsData(cityId)) ids.add(data.getEventId());
        Collections.sort(ids);
        return ids;
    }

    private void assertShown(String... texts) {
        String screen = phone.texts();
        for (String text : texts) {
            assertTrue("\"" + text + "\" not on the screen:\n" + phone.screen(), screen.contains(text));
        }
    }

    /** The saved-events card that shows the event lies whole on the screen. */
    private boolean cardIsWhole(String event) {
        Rect shown = new Rect();
        View card = row(event);
        return card.getGlobalVisibleRect(shown) && shown.height() == card.getHeight();
    }

    private void gone(String text) {
        if (!phone.until(() -> !phone.texts().contains(text), 30000)) {
            throw new AssertionError("\"" + text + "\" still on the screen:\n" + phone.screen());
        }
    }
}
