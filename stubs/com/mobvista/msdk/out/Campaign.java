/* Stand-in for the Mobvista SDK (not the real library): only the members this project calls. */
package com.mobvista.msdk.out;

import java.io.File;

/** One native ad; its icon and image are placeholder PNGs shipped beside this file. */
public class Campaign {

    private static final String ICON_FILE = "stubs/com/mobvista/msdk/out/mv_icon.png";
    private static final String IMAGE_FILE = "stubs/com/mobvista/msdk/out/mv_image.png";

    private final String appName;
    private final String appDesc;

    Campaign(String appName, String appDesc) {
        this.appName = appName;
        this.appDesc = appDesc;
    }

    /** A file:// URL, resolved against the working directory (the repository root). */
    public String getIconUrl() {
        return new File(ICON_FILE).getAbsoluteFile().toURI().toString();
    }

    public String getImageUrl() {
        return new File(IMAGE_FILE).getAbsoluteFile().toURI().toString();
    }

    public String getAppName() {
        return appName;
    }

    public String getAppDesc() {
        return appDesc;
    }
}
