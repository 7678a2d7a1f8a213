/*
 * Adapts the Domob independent-video SDK to the platform's video interface. The first preload
 * posts SDK initialisation and listener registration to the UI thread. Later preloads use
 * isCacheReady either to set status 2 directly, or to set 1 and ask the SDK to check availability,
 * whose answer arrives in videoVailable. show presents only at status 2. The listener's load,
 * availability and play callbacks update mStatusCode and isCacheReady, carry the reward flag from
 * videoCompletePlay to videoDidClosed, send ReportHelper events and forward them to the
 * VideoEventListener.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;
import com.pad.android_independent_video_sdk.IndependentVideoAvailableState;
import com.pad.android_independent_video_sdk.IndependentVideoListener;
import com.pad.android_independent_video_sdk.IndependentVideoManager;

/**
 * Domob视频平台
 *
 */

public class DomobVideo extends BaseVideoPlatform {
    private static final String TAG = "ValretixAds_DomobVideo";
    public static final String NAME = "Domob";
    public static final String VERSION = "1.1.2";
    public static final String CLASS_NAME = "com.pad.android_independent_video_sdk.IndependentVideoManager";
    // 0 init, 1 loading, 2 cached, 4 failed
    private int mStatusCode = 0;
    
    private Activity mActivity;
    private Context mContext;
    private VideoEventListener mVideoEventListener;
    private DomobListener mDomobListener;
    private String mOurBlockId = "";
    private boolean isReward;
    private boolean isCacheReady;
    
    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public void preload(Activity activity, final String appkey, String blockid, String appsecret,
            VideoEventListener videoEventListener) {
        // The SDK class is looked up by name first; if it is absent, Class.forName throws, the
        // exception is caught, and preload returns before any field is set or any event is
        // reported.
        try {
            Class<?> mClass = Class.forName(CLASS_NAME);
            if(mClass == null) {
                LogUtil.e(TAG, "Domob is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LogUtil.i(TAG, "Domob preload: " + activity + " " + appkey + " " + blockid);

        mVideoEventListener = videoEventListener;
        mActivity = activity;
        // The application context is captured only on the first preload, while mActivity is
        // replaced on every call.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        // Event 03 is reported on every preload, before the first-call check, so each repeated
        // preload sends one.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);

        // mDomobListener serves as the initialised flag. It is assigned inside the posted
        // Runnable, not here, so it stays null until the UI thread has run that Runnable.
        if (mDomobListener == null) {
            mStatusCode = 0;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Status becomes 1 only when the Runnable runs; until then getStatusCode
                    // returns the 0 set just above.
                    mStatusCode = 1;
                    // Every SDK call goes through IndependentVideoManager.newInstance(), the same
                    // accessor used by show, onDestroy and the availability check.
                    IndependentVideoManager.newInstance().init(mActivity, appkey);
                    IndependentVideoManager.newInstance().disableShowAlert(mActivity, false);
                    mDomobListener = new DomobListener();
                    IndependentVideoManager.newInstance().addIndependentVideoListener(mDomobListener);
                }
            });
        } else {
            LogUtil.i(TAG, "Domob preload isCacheReady-->" + isCacheReady);
            // After a finished load isCacheReady is true, so this preload sets status 2 at once.
            // After videoDidStartLoad or a non-cached availability state it is false, so status
            // becomes 1 and checkVideoAvailable is called, with its answer arriving through
            // videoVailable.
            if (isCacheReady) {
                mStatusCode = 2;
            } else {
                mStatusCode = 1;
                IndependentVideoManager.newInstance().checkVideoAvailable(mActivity);
            }
        }
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "DomobVideo show: " + activity);

        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // Shows only at status 2, in the activity given here. Showing and closing never change the
        // status; only preload and the load and availability callbacks do.
        if (mStatusCode == 2) {
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("14")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            IndependentVideoManager.newInstance().presentIndependentVideo(activity);
        }
    }

    public void onDestroy() {
        // Unregisters the listener but leaves mDomobListener set, so a later preload takes the
        // else branch and does not initialise the SDK again.
        if (mDomobListener != null) {
            IndependentVideoManager.newInstance().removeIndependentVideoListener(mDomobListener);
        }
    }

    @Override
    public String[] requiredPermission() {
        // No extra Android permissions are requested for this platform.
        return new String[0];
    }

    private class DomobListener implements IndependentVideoListener {

        public void videoDidStartLoad() {
            LogUtil.d(TAG, "Domob videoDidStartLoad");
            // A new load clears the cache flag, so a preload during loading sets status 1 instead
            // of 2; mStatusCode itself is not changed here.
            isCacheReady = false;
        }

        public void videoDidFinishLoad(boolean finishLoad) {
            LogUtil.d(TAG, "Domob videoDidFinishLoad-->" + finishLoad);
            // A finished load is cached: status 2 is set before ready is notified, so a show
            // right after it plays.
            if (finishLoad) {
                isCacheReady = true;
                mStatusCode = 2;
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
            }
        }

        public void videoDidLoadError(String errorMsg) {
            LogUtil.d(TAG, "Domob videoPlayError-->" + errorMsg);
            isReward = false;
            // A load error clears the reward and sets status 4, which blocks show until a finished
            // load, a cached availability state or a preload sets the status again.
            mStatusCode = 4;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, errorMsg);
            }
        }

        public void videoDidClosed() {
            LogUtil.d(TAG, "Domob videoDidClosed");
            // isReward becomes true only through videoCompletePlay. Event 08 and the reward flag
            // therefore follow a complete play, and the flag is reset after notifying so the next
            // ad starts unrewarded.
            if (isReward) {
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
            }

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
            isReward = false;
        }

        public void videoCompletePlay() {
            LogUtil.d(TAG, "Domob videoCompletePlay");
            // Completion sets the reward that videoDidClosed reads; event 07 is reported here, at
            // completion, rather than at close.
            isReward = true;
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
        }

        public void videoPlayError(String errMsg) {
            LogUtil.e(TAG, "Domob videoPlayError-->" + errMsg);
            // A play error clears the reward and sends onPlayFailed without changing mStatusCode
            // or isCacheReady.
            isReward = false;
            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }
        }

        public void videoVailable(IndependentVideoAvailableState independentVideoAvailableState) {
            // Only the finished-cache state makes the ad showable and reports event 04; missing
            // and still-downloading videos both set status 4. Unlike videoDidFinishLoad, this path
            // never calls onVideoReady, and any state without a case leaves both fields unchanged.
            switch (independentVideoAvailableState) {
                case VideoStateFinishedCache:
                    LogUtil.d(TAG, "Domob VideoStateFinishedCache");
                    isCacheReady = true;
                    mStatusCode = 2;

                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("04")
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
                    ReportHelper.getInstance().reportVideo(builder);
                    break;
                case VideoStateNoExist:
                    LogUtil.d(TAG, "Domob VideoStateNoExist");
                    isCacheReady = false;
                    mStatusCode = 4;
                    break;
                case VideoStateDownloading:
                    LogUtil.d(TAG, "Domob VideoStateDownloading");
                    isCacheReady = false;
                    mStatusCode = 4;
                    break;
            }
            
        }

        public void videoWillPresent() {
            LogUtil.d(TAG, "Domob videoWillPresent");
            // Treated as the start of playback: event 05 is reported and onVideoStarted receives
            // the platform name, while the status is left unchanged.
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("05")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
            }
        }
    }
}
