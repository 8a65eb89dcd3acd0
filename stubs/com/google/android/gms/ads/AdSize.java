// Stand-in for Google Mobile Ads, which no registry here serves: no ad ever fills.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Carries no width or height, unlike the real 320 by 50 banner.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
