/* Stand-in for the GDT (Tencent) ad SDK (not the real library): only the members this project calls. */
package com.qq.e.ads.nativ;

import android.view.View;

import com.qq.e.comm.util.AdError;

import java.io.File;

/**
 * One loaded native ad. Its values come from the position id and the ad's index, its number among
 * the ads its loader has served: n = (sum of the digits in the position id) + index; score =
 * n % 11; it is an app ad when n is even. Title is "posId-(index+1)", description
 * "appId:posId:index". The icon and image URLs are file:// URLs of two small PNGs kept beside
 * this source file, resolved from the working directory (the repository root).
 */
public class NativeADDataRef {

    private static final String ICON_PATH = "stubs/com/qq/e/ads/nativ/gdt_icon.png";
    private static final String IMAGE_PATH = "stubs/com/qq/e/ads/nativ/gdt_image.png";

    private final NativeAD owner;
    private final String appId;
    private final String posId;
    private final int index;
    private final int n;

    NativeADDataRef(NativeAD owner, String appId, String posId, int index) {
        this.owner = owner;
        this.appId = appId;
        this.posId = posId;
        this.index = index;
        int sum = 0;
        for (int i = 0; i < posId.length(); i++) {
            char c = posId.charAt(i);
            if (c >= '0' && c <= '9') {
                sum += c - '0';
            }
        }
        this.n = sum + index;
    }

    public String getTitle() {
        return posId + "-" + (index + 1);
    }

    public String getDesc() {
        return appId + ":" + posId + ":" + index;
    }

    public String getIconUrl() {
        return new File(ICON_PATH).getAbsoluteFile().toURI().toString();
    }

    public String getImgUrl() {
        return new File(IMAGE_PATH).getAbsoluteFile().toURI().toString();
    }

    public int getAPPScore() {
        return n % 11;
    }

    public boolean isAPP() {
        return n % 2 == 0;
    }

    /** A null view is reported through onADError. */
    public void onExposured(View view) {
        if (view == null) {
            owner.reportError(this, new AdError(NativeAD.ERROR_NO_VIEW, "exposure with no view"));
        }
    }

    /** For an app ad the click starts its download, reported through onADStatusChanged. */
    public void onClicked(View view) {
        if (isAPP()) {
            owner.reportStatusChanged(this);
        }
    }
}
