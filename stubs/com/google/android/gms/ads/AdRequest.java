package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request (no ad network here): an empty request built by Builder.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
