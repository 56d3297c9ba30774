// Stand-in for Fyber's internal ad tracking event (com.fyber.b.a.b) and its builder: events are logged, not sent.
package com.fyber.b.a;

import com.fyber.utils.FyberLogger;

import java.util.HashMap;
import java.util.Map;

public class b {

    private final com.fyber.ads.a.a event;
    private final Map<String, String> params;

    private b(com.fyber.ads.a.a event, Map<String, String> params) {
        this.event = event;
        this.params = params;
    }

    /** Sends the event. */
    public void b() {
        FyberLogger.d("Tracker", "event " + event + " " + params + " not sent: no tracking service");
    }

    public static class a {

        private final com.fyber.ads.a.a event;
        private final Map<String, String> params = new HashMap<>();

        public a(com.fyber.ads.a.a event) {
            this.event = event;
        }

        public a a(Map<String, String> extra) {
            params.putAll(extra);
            return this;
        }

        /** Builds the event for the given banner's tracking data. */
        public b a(com.fyber.ads.banners.a.b tracker) {
            return new b(event, params);
        }
    }
}
