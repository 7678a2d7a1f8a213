/* Stand-in for the Domob independent video SDK (not the real library): only the members this project calls. */
package com.pad.android_independent_video_sdk;

/** Callbacks of IndependentVideoManager. */
public interface IndependentVideoListener {
    void videoDidStartLoad();

    void videoDidFinishLoad(boolean finishLoad);

    void videoDidLoadError(String errorMsg);

    void videoDidClosed();

    void videoCompletePlay();

    void videoPlayError(String errMsg);

    void videoVailable(IndependentVideoAvailableState state);

    void videoWillPresent();
}
