/* Stand-in for the Centrixlink SDK (not the real library): only the members this project calls. */
package com.centrixlink.SDK;

/** Why a splash ad could not be shown. */
public class AD_PlayError {

    private final String desc;

    AD_PlayError(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
