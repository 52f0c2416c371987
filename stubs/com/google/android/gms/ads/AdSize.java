package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's banner size (no ad network here): only the size the app asks for.
 */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
