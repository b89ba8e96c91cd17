// Stand-in for the AdMob mediation adapter (not served by the registry): only its class is named,
// to tag the network extras of an ad request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {}
