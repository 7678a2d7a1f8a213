/* Stand-in for the Unity Ads SDK (not the real library): only the members this project calls. */
package com.unity3d.services;

public final class UnityServices {

    public enum UnityServicesError {
        INVALID_ARGUMENT,
        INIT_SANITY_CHECK_FAIL
    }

    private UnityServices() {
    }
}
