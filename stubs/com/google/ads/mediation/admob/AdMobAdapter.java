/* Stand-in for Google Mobile Ads (an ad service, not served here): only what the plug-ins call. */
package com.google.ads.mediation.admob;

/** The key under which an AdRequest carries AdMob's own extras, such as "npa". */
public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
