package com.valretix;

import com.valretix.ValretixAdsConfig.PlatformConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Our block ids of the settings, each with its adapters of one kind in the order of the settings.
 * A block is ready when one of its adapters reports status 2.
 */
abstract class AdBlocks<P, S extends AdBlocks.Slot<P>> {
    private static final int STATUS_READY = 2;
    private final Map<String, List<S>> mBlocks = new LinkedHashMap<>();

    /**
     * One adapter of a block, with the settings it is loaded with.
     */
    abstract static class Slot<P> {
        final String mOurBlockId;
        final P mPlatform;
        final PlatformConfig mConfig;

        Slot(String ourBlockId, P platform, PlatformConfig config) {
            mOurBlockId = ourBlockId;
            mPlatform = platform;
            mConfig = config;
        }

        abstract void preload();

        abstract int getStatusCode();
    }

    abstract S newSlot(String ourBlockId, P platform, PlatformConfig config);

    /**
     * Creates the adapters of this kind for every block of the settings, then preloads each.
     */
    void createSlots(Class<P> kind) {
        for (Map.Entry<String, List<PlatformConfig>> block : ValretixAdsConfig.getBlocks().entrySet()) {
            List<S> slots = new ArrayList<>();
            List<PlatformConfig> configs = block.getValue();
            for (int i = 0; i < configs.size(); i++) {
                P platform = configs.get(i).newPlatform(kind, i);
                if (platform != null) {
                    slots.add(newSlot(block.getKey(), platform, configs.get(i)));
                }
            }
            if (!slots.isEmpty()) {
                mBlocks.put(block.getKey(), slots);
                for (S slot : slots) {
                    slot.preload();
                }
            }
        }
    }

    /**
     * The first adapter of the block that is ready, or null.
     */
    S getReadySlot(String ourBlockId) {
        List<S> slots = mBlocks.get(ourBlockId);
        if (slots != null) {
            for (S slot : slots) {
                if (slot.getStatusCode() == STATUS_READY) {
                    return slot;
                }
            }
        }
        return null;
    }

    public boolean isReady(String ourBlockId) {
        return getReadySlot(ourBlockId) != null;
    }
}
