// Stand-in for Fyber's internal banner tracking data (com.fyber.ads.banners.a.b), attached to the banner's events.
package com.fyber.ads.banners.a;

public final class b {
}
