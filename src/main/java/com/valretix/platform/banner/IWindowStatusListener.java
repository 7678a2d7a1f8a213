package com.valretix.platform.banner;

/**
 * Window events of a BAVContainer.
 */
public interface IWindowStatusListener {
    void onWindowFocusChanged(boolean hasFocus);

    void onAttachToWindow();

    void onDetachFromWindow();
}
