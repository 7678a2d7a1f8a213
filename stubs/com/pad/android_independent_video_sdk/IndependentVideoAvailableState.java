/* Stand-in for the Domob independent video SDK (not the real library): only the members this project calls. */
package com.pad.android_independent_video_sdk;

/** Answer of IndependentVideoManager.checkVideoAvailable. */
public enum IndependentVideoAvailableState {
    VideoStateNoExist,
    VideoStateDownloading,
    VideoStateFinishedCache
}
