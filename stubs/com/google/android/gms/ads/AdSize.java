/* Stand-in for the Google Mobile Ads SDK (not the real library): only the members this project calls. */
package com.google.android.gms.ads;

/** Banner sizes in dp. */
public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    int getWidthDp() {
        return width;
    }

    int getHeightDp() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
