package com.jalrevel.tourpal.city;

import android.text.Layout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.jalrevel.tourpal.AppTest;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.fragments.BaseMapFragment;
import com.jalrevel.tourpal.activity.TourScreenActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)   // text measured as drawn, so that a name wraps
public class TourScreenTest extends AppTest {

    /** Home → Rome → Ancient Rome Walk: its info, guide, feedback and audio guides; the map on the tour's line. */
    @Test
    public void tourScreenShowsInfoGuideFeedbackAudioAndTheTourOnTheMap() {
        home();
        phone.tap("imgCity");
        phone.answerPermissions(true);
        see("Ancient Rome Walk");
        phone.row("recycler", 0, false);
        see("4 stops, 3.2 km");
        assertTrue(phone.top() instanceof TourScreenActivity);
        see("From the Colosseum through the Forum");
        see("Wear comfortable shoes");

        phone.tapText("Guide");
        see("Anna Rossi");
        phone.tapText("Feedback");
        see("Great stories at every stop.");
        phone.tapText("Audio guides");
        see("Trevi Fountain");

        // the camera is on the tour: between the line's first and last points
        BaseMapFragment map = (BaseMapFragment) ((TourScreenActivity) phone.top()).getSupportFragmentManager()
                .findFragmentById(R.id.tour_scr_map_container);
        LatLng target = map.getGoogleMap().getCameraPosition().target;
        System.out.println(target);
        assertTrue(String.valueOf(target), target.latitude > 41.890 && target.latitude < 41.901
                && target.longitude > 12.476 && target.longitude < 12.493);

        // a longer name shows whole, on the lines it needs
        phone.back();
        phone.row("recycler", 1, false);
        see("4 stops, 4.5 km");
        TextView name = (TextView) phone.need("tour_scr_tour_name");
        Layout lines = name.getLayout();
        int last = lines.getLineCount() - 1;
        assertTrue(name.getText() + ": " + lines.getLineCount() + " lines in " + name.getHeight() + " px",
                lines.getEllipsisCount(last) == 0 && lines.getLineBottom(last) <= name.getHeight());
    }
}
