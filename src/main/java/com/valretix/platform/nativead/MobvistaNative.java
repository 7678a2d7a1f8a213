/*
 * Adapts the Mobvista native SDK to BaseNativePlatform by turning a loaded campaign into a
 * NativeAdBean and caching it for the platform's own rendering. preload stores credentials and
 * ids, then works on the UI thread. There it initialises the SDK once per process, creates a
 * single MvNativeHandler with a listener, and asks the handler to load. When a campaign loads, the
 * listener hands a bean to NativeDownloadManager. Only a successful download puts the bean in
 * NativeCacheManager under our block id, sets status 2 and fires onCacheReady. The show, click and
 * unbindView overrides only log.
 */
package com.valretix.platform.nativead;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.adx.download.NativeDownloadManager;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.listener.NativeDownloadListener;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mobvista.msdk.out.NativeListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobvistaNative extends BaseNativePlatform {

    private final static String TAG = "ValretixAds_MobvistaNative";
    public final static String NAME = "Mobvista";
    public static final String CLASS_NAME = "com.mobvista.msdk.out.MvNativeHandler";
    public final static String VERSION = "8.7.4";
    private Context mContext;
    private Activity mActivity;
    private InterstitialAdEventListener mInterstitialAdEventListener;
    /**
     * Created on the first UI-thread pass of preload and reused afterwards, so later preloads only
     * call load on it again.
     */
    private MvNativeHandler mMvNativeHandler;
    private String mAppkey = "";
    private String mAppSecret = "";
    private String mBlockId = "";

    private int mStatusCode = 0;// 广告状态 0 表示未初始化, 1 表示=未缓存, 2=已缓存, 3=已播放, 4=播放失败
    private String mOurBlockId = "";

    @Override
    public void preload(Activity activity, String appkey, String blockId, String appSecret, String ourBlockId, InterstitialAdEventListener interstitialAdEventListener) {
        // A missing SDK class makes forName throw; the catch returns, so nothing below runs and no
        // report is sent.
        try {
            Class clazz = Class.forName(CLASS_NAME);
            if (clazz == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LogUtil.i(TAG, "Mobvista_Native preload: " + appkey + " " + blockId + " " + ourBlockId);

        // Null or empty arguments leave the value stored by an earlier call in place.
        if (interstitialAdEventListener != null) {
            mInterstitialAdEventListener = interstitialAdEventListener;
        }
        // Captured on the first call only, so the handler below is built with this first activity
        // even when a later preload passes another.
        if (mContext == null) {
            mActivity = activity;
            mContext = activity.getApplicationContext();
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        if (!TextUtils.isEmpty(appkey)) {
            mAppkey = appkey;
        }
        if (!TextUtils.isEmpty(appSecret)) {
            mAppSecret = appSecret;
        }
        if (!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
        }

        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(mOurBlockId);
        // Sent through the native report channel with our block id, before any SDK work begins.
        ReportHelper.getInstance().reportNative(builder);

        mStatusCode = 1;// 未缓存

        // SDK init, handler creation and load all run on the given activity's UI thread, after
        // preload has already returned.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ValretixAdsConfig.mobvistaStatus is a process-wide static flag. SDK init and the
                // loadAd preload run once for all instances. The flag is set before init, so a
                // failing init is not retried.
                if (!ValretixAdsConfig.mobvistaStatus) {
                    ValretixAdsConfig.mobvistaStatus = true;
                    MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
                    // The configuration map is built from the secret and key, so both must be set
                    // by the preload that first reaches this point.
                    Map<String, String> map = sdk.getMVConfigurationMap(mAppSecret, mAppkey);
                    sdk.init(map, mContext);

                    // loadAd runs only together with the one-time init, so an instance that
                    // preloads after another has set the flag never issues the SDK preload for its
                    // own block id.
                    loadAd();
                }

                if (mMvNativeHandler == null) {
                    Map<String, Object> properties = MvNativeHandler.getNativeProperties(mBlockId);
                    // ad_num 1 asks for one campaign per load, and onAdLoaded uses only the first
                    // entry of the list.
                    properties.put("ad_num", 1);
                    mMvNativeHandler = new MvNativeHandler(properties, mActivity);
                    mMvNativeHandler.setAdListener(new NativeListener.NativeAdListener() {
                        @Override
                        public void onAdLoaded(List<Campaign> list, int i) {
                            // A null or empty list counts as a failure and is reported with
                            // THIRD_INFO_BEAN_ERROR rather than INTERNAL_ERROR.
                            if (list != null && list.size() > 0) {
                                Campaign campaign = list.get(0);
                                final NativeAdBean bean = new NativeAdBean();
                                bean.platformName = NAME;
                                bean.ourBlockId = mOurBlockId;
                                // Icon, image, title and description come from the campaign; the
                                // click url and ad id are not taken from it.
                                bean.iconUrl = campaign.getIconUrl();
                                bean.imageUrl = campaign.getImageUrl();
                                bean.title = campaign.getAppName();
                                bean.desc = campaign.getAppDesc();
                                bean.clickUrl = "";
                                bean.adId = "";
                                // The status stays 1 while the download runs, and the cache entry
                                // and onCacheReady wait for it to finish.
                                NativeDownloadManager.getInstance().download(mContext, mOurBlockId, bean, new NativeDownloadListener() {
                                    @Override
                                    public void onDownloadSucceeded(NativeAdBean bean) {
                                        LogUtil.d(TAG, "onDownloadSucceeded:" + mOurBlockId);
                                        mStatusCode = 2;// 已缓存

                                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                                .setEventType("04")
                                                .setDspId(NAME)
                                                .setDspVersion(VERSION)
                                                .setBlockId(mOurBlockId);
                                        ReportHelper.getInstance().reportNative(builder);

                                        // Stored under mOurBlockId as read when the download
                                        // finishes, so a preload that changed the id in the
                                        // meantime stores the bean under the new id.
                                        NativeCacheManager.getInstance().putNativeBean(mOurBlockId, bean);
                                        if (mInterstitialAdEventListener != null) {
                                            mInterstitialAdEventListener.onCacheReady(mOurBlockId);
                                        }
                                    }

                                    @Override
                                    public void onDownloadFailed(NativeAdBean bean) {
                                        LogUtil.d(TAG, "onDownloadFailed");
                                        // A failed download reports INTERNAL_ERROR even though the
                                        // campaign itself loaded.
                                        mStatusCode = 4;// 播放失败
                                        if (mInterstitialAdEventListener != null) {
                                            mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "NativeAdBean DownloadFailed");
                                        }
                                    }
                                });
                            } else {
                                mStatusCode = 4;
                                if (mInterstitialAdEventListener != null) {
                                    mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.THIRD_INFO_BEAN_ERROR, "bean error");
                                }
                            }
                        }

                        @Override
                        public void onAdLoadError(String s) {
                            // Load errors pass the SDK's message text to the app unchanged.
                            mStatusCode = 4;
                            if (mInterstitialAdEventListener != null) {
                                mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, s);
                            }
                        }

                        // Clicks, frames and impressions are ignored; nothing is reported or
                        // forwarded for them.
                        @Override
                        public void onAdClick(Campaign campaign) {

                        }

                        @Override
                        public void onAdFramesLoaded(List<Frame> list) {

                        }

                        @Override
                        public void onLoggingImpression(int i) {

                        }
                    });
                    mMvNativeHandler.load();
                } else {
                    mMvNativeHandler.load();
                }
            }
        });
    }

    /**
     * Called only inside the one-time init block. It asks the SDK to preload for mBlockId as it
     * stands then, separately from the handler's own load.
     */
    private void loadAd() {
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, Object> preloadMap = new HashMap<String, Object>();
        //设置广告类型
        preloadMap.put("layout_type", 0);
        //设置广告位ID
        preloadMap.put("unit_id", mBlockId);
        //设置请求的广告数量
        preloadMap.put("ad_num", 1);
        sdk.preload(preloadMap);
    }

    @Override
    public void show(Activity activity, NativeAdBeanPro nativeAdBeanPro, View nativeView) {
        LogUtil.i(TAG, "Mobvista_Native show: " + nativeView);


    }

    @Override
    public void click(View view, NativeAdBeanPro nativeAdBeanPro) {
        LogUtil.i(TAG, "Mobvista_Native click: " + view);

    }

    @Override
    public void unbindView(View view, NativeAdBeanPro nativeAdBeanPro) {
        LogUtil.i(TAG, "Mobvista_Native unbindView: " + view);

    }

    @Override
    public int getStatusCode(String ourBlockId) {
        return mStatusCode;
    }

}
