/* Stand-in for the IronSource SDK (not the real library): only the members this project calls. */
package com.ironsource.mediationsdk.model;

/** The placement a rewarded video was shown for. */
public class Placement {

    private final String mName;

    public Placement(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return "Placement{" + mName + "}";
    }
}
