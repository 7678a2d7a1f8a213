/* Stand-in for the Youlan ad SDK (not the real library): only the members this project calls. */
package com.youlan.youlansdk.listeners;

/** Result of AdManager.init. */
public interface AdManagerListener {
    void initSuccess();

    void initFailed();
}
