package com.jalrevel.tourpal.host;

import com.jalrevel.tourpal.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * The README's start command: starts the local stand-in server and the app's launcher activity
 * under Robolectric, prints the screen, saves a PNG, then takes commands from standard input.
 * Not a test: it only does the phone's part.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    private static final String HELP = "commands: tap ID | text TEXT | long ID | type ID TEXT | enter ID | row ID N | longrow ID N | allow | deny"
            + " | back | wait MS | screen | png [FILE] | restart | quit | tapat ID X Y | drag ID X1 Y1 X2 Y2 | longdrag ID X1 Y1 X2 Y2"
            + " | scroll ID N | date Y M D | popup TITLE | locate LAT LNG | network on|off | call NUMBER | pick FILE | answer CODE | away";

    public static void main(String[] args) throws Exception {
        // the app reads the setting when it starts, so the server runs before the app does
        if (System.getProperty("tourpal.server") == null) {
            System.setProperty("tourpal.server", StandInServer.start(0));
        }
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        // the store's billing stand-in is a service of the app: bind it for real
        System.setProperty("robolectric.bindRealServices", "true");
        Result result = new JUnitCore().run(Start.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        System.out.println("stand-in server: " + System.getProperty("tourpal.server"));
        Phone phone = new Phone();
        // the phone's media player: every guide (the stand-in's sounds are short) plays as a
        // three-minute piece, so that a 30 s demo can be told from a whole guide
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(180000, 0));
        phone.launch();
        File shots = new File(System.getProperty("start.out", "target/screenshots"));
        show(phone, new File(shots, "start.png"));
        System.out.println(HELP);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        int shot = 0;
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 3);
            String[] n = line.trim().split("\\s+");
            if (w[0].isEmpty()) continue;
            try {
                switch (w[0]) {
                    case "tap": phone.tap(w[1]); break;
                    case "long": phone.longTap(w[1]); break;
                    case "text": phone.tapText(line.trim().substring(5)); break;
                    case "type": phone.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "enter": phone.enter(w[1]); break;
                    case "row": phone.row(w[1], Integer.parseInt(w[2]), false); break;
                    case "longrow": phone.row(w[1], Integer.parseInt(w[2]), true); break;
                    case "allow": phone.answerPermissions(true); break;
                    case "deny": phone.answerPermissions(false); break;
                    case "back": phone.back(); break;
                    case "wait": phone.settle(Long.parseLong(w[1])); break;
                    case "restart": phone.restart(); break;
                    case "tapat": {
                        float[] p = onView(phone, n[1], n[2], n[3]);
                        phone.tapAt(n[1], p[0], p[1]);
                        break;
                    }
                    case "drag": case "longdrag": {
                        float[] p = onView(phone, n[1], n[2], n[3], n[4], n[5]);
                        if (w[0].equals("drag")) phone.drag(n[1], p[0], p[1], p[2], p[3]);
                        else phone.longDrag(n[1], p[0], p[1], p[2], p[3]);
                        break;
                    }
                    case "scroll": phone.scroll(n[1], Integer.parseInt(n[2])); break;
                    case "date": phone.pickDate(Integer.parseInt(n[1]), Integer.parseInt(n[2]), Integer.parseInt(n[3])); break;
                    case "popup": phone.popupItem(line.trim().substring(6)); break;
                    case "locate": phone.locate(Double.parseDouble(n[1]), Double.parseDouble(n[2])); break;
                    case "network": phone.network(n[1].equals("on")); break;
                    case "call": phone.incomingCall(n[1]); break;
                    case "pick": phone.pick(new File(line.trim().substring(5))); break;
                    case "answer": phone.answerOutside(Integer.parseInt(n[1]), null); break;
                    case "away": phone.leaveAndReturn(); break;
                    case "screen": break;
                    case "png":
                        System.out.println("saved " + phone.png(w.length > 1 ? new File(w[1]) : new File(shots, "shot" + (++shot) + ".png")));
                        continue;
                    case "quit": return;
                    default: System.out.println(HELP); continue;
                }
            } catch (RuntimeException e) {
                Throwable root = e;
                while (root.getCause() != null) root = root.getCause();
                System.out.println("! " + e + (root != e ? "\n! caused by " + root : ""));
                if (Boolean.getBoolean("start.trace")) e.printStackTrace(System.out);
            }
            if (phone.top() == null) {
                System.out.println("the app has closed");
                return;
            }
            show(phone, null);
        }
    }

    /** The points X Y ... of the screenshot, as points of the view with the id (from its top left corner). */
    private static float[] onView(Phone phone, String id, String... xy) {
        int[] at = new int[2];
        phone.need(id).getLocationInWindow(at);
        float[] p = new float[xy.length];
        for (int i = 0; i < xy.length; i++) p[i] = Float.parseFloat(xy[i]) - at[i % 2];
        return p;
    }

    private static void show(Phone phone, File png) throws Exception {
        phone.frame();   // as the display draws each frame: a drawer or a pager moves on
        for (String l : phone.drainLog()) System.out.println("* " + l);
        System.out.print(phone.screen());
        if (png != null) System.out.println("saved " + phone.png(png));
    }
}
