// Stand-in for Fyber's internal ad tracking event names (com.fyber.ads.a.a).
package com.fyber.ads.a;

public enum a {
    ShowImpression, ShowRotation, ShowClick, ShowError
}
