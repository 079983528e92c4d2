/*
 * Stand-in for the AdMob SDK's banner size (ad service, not rebuilt here).
 */
package com.google.ads;

public class AdSize {
    /**
     * Only BANNER exists here, while the SDK defines further sizes.
     */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
