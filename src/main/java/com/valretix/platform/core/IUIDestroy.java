package com.valretix.platform.core;

/**
 * An adapter that holds views or ads to release when the host activity is destroyed.
 */
public interface IUIDestroy {
    void onDestroy();
}
