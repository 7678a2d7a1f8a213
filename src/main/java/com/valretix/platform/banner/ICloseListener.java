package com.valretix.platform.banner;

/**
 * The close button of a BAVContainer was clicked.
 */
public interface ICloseListener {
    void onClosed();
}
