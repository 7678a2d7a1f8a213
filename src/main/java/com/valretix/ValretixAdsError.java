/*
 * Error kinds passed with the failure events of the SDK's listeners.
 */
package com.valretix;

public enum ValretixAdsError {
    CONFIG_ERROR,
    INTERNAL_ERROR,
    INVALID_ARGUMENT,
    SHOW_ERROR,
    THIRD_INFO_BEAN_ERROR,
    THIRD_PARTY_ERROR
}
