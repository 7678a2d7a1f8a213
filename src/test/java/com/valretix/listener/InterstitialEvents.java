/*
 * Records each listener callback as one line, an event word followed by our block id, so tests can
 * compare whole sequences. onAdFailed adds the error's string form, as in failed b CONFIG_ERROR,
 * and onAdShow leaves out the platform name.
 */
package com.valretix.listener;

import com.valretix.ValretixAdsError;

import java.util.ArrayList;
import java.util.List;

/**
 * Records an adapter's events, one line each.
 */
public class InterstitialEvents implements InterstitialAdEventListener {
    /**
     * Public so tests can read it and clear it between steps.
     */
    public final List<String> list = new ArrayList<>();

    @Override
    public void onCacheReady(String ourBlockId) {
        list.add("ready " + ourBlockId);
    }

    @Override
    public void onAdShow(String ourBlockId, String platformName) {
        list.add("show " + ourBlockId);
    }

    @Override
    public void onAdClick(String ourBlockId) {
        list.add("click " + ourBlockId);
    }

    @Override
    public void onAdClose(String ourBlockId) {
        list.add("close " + ourBlockId);
    }

    @Override
    public void onAdFailed(String ourBlockId, ValretixAdsError error, String message) {
        list.add("failed " + ourBlockId + " " + error);
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
