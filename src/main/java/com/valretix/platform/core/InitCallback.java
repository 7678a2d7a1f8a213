package com.valretix.platform.core;

/**
 * Result of a third-party SDK's initialization.
 */
public interface InitCallback {
    void success();

    void fail(Throwable error);
}
