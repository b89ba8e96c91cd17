// Stand-in for Google Mobile Ads (not served by the registry): loadAd fills at once, on the main
// looper; a loaded ad, shown, plays through to its end at once. Only loadAd loads another.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {
    private AdRequest() {}

    public static final class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
