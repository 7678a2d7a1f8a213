/*
 * Receives the kuaiyou SDK's ad callbacks for one AdviewInterstitial and turns them into status
 * changes, reports and app events. Receipt sets the interstitial's statusCode to 2, display to 3
 * and receive failure to 4, while click and close leave it unchanged. Click, display, receipt and
 * close each send one report through the ReportHelper singleton before the optional app listener
 * is told, while failure only notifies the listener. Close also detaches the closed view through
 * reflection on objects the interstitial holds, and the last three callbacks only log.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.kuaiyou.interfaces.OnAdViewListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.network.ReportHelper.Builder;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AdviewListener implements OnAdViewListener {

    private static final String TAG = "ValretixAds_AdviewListener";

    private Activity mActivity;

    private InterstitialAdEventListener mInterstitialAdEventListener;

    private AdviewInterstitial mAdviewInterstitial;

    /**
     * The interstitial must not be null, since every callback except the three log-only ones reads
     * its block id or writes its statusCode.
     */
    public AdviewListener(Activity activity, InterstitialAdEventListener interstitialAdEventListener, AdviewInterstitial adviewInterstitial) {
        mActivity = activity;
        mInterstitialAdEventListener = interstitialAdEventListener;
        mAdviewInterstitial = adviewInterstitial;
    }

    @Override
    public void onAdClicked(View view) {
        LogUtil.d(TAG, "onAdClicked");
        Builder adv = new Builder()
                .setEventType("06").setDspId("Adview")
                .setDspVersion("3.4.2").setBlockId(mAdviewInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(adv);//上报点击
        // The listener is optional; the report above is sent first, so it goes out even when no
        // listener was given.
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdClick(mAdviewInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onAdDisplayed(View view) {
        LogUtil.d(TAG, "onAdDisplayed: " + view);
        mAdviewInterstitial.statusCode = 3;
        Builder adv = new Builder()
                .setEventType("05").setDspId("Adview")
                .setDspVersion("3.4.2").setBlockId(mAdviewInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(adv);//上报展示
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdShow(mAdviewInterstitial.getOurBlockId(), "Adview");
        }
    }

    @Override
    public void onAdRecieved(View view) {
        LogUtil.d(TAG, "onAdRecieved: " + view);
        mAdviewInterstitial.statusCode = 2;
        Builder adv = new Builder()
                .setEventType("04").setDspId("Adview")
                .setDspVersion("3.4.2");
        ReportHelper.getInstance().reportInterstitial(adv);//上报拉取成功
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onCacheReady(mAdviewInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onAdRecieveFailed(View view, String msg) {
        LogUtil.d(TAG, "onAdRecieveFailed: " + view + "   " + msg);
        mAdviewInterstitial.statusCode = 4;
        if (mInterstitialAdEventListener != null) {
            // Every receive failure is mapped to INTERNAL_ERROR, with the SDK message passed
            // through as the detail text.
            mInterstitialAdEventListener.onAdFailed(mAdviewInterstitial.getOurBlockId(), ValretixAdsError.INTERNAL_ERROR, msg);
        }
    }

    @Override
    public void onAdClosedAd(View view) {
        LogUtil.d(TAG, "onAdClosedAd: " + view);
        // The removal is best effort: it is skipped when either the class or the instance is null,
        // and the three reflection exceptions caught below are only printed, so the close report
        // and onAdClose still follow.
        try {
            // getMethod finds only a public removeView(View), inherited ones included, and it is
            // invoked on the held instance with the closed view as argument.
            if (mAdviewInterstitial.adInstlBIDView != null && mAdviewInterstitial.mAdInstlBIDViewInstance != null) {
                //获取反射的方法adInstBIDView.removeView()
                Method method_removeView = mAdviewInterstitial.adInstlBIDView.getMethod("removeView", View.class);
                //与反射先获取的类的实例相关联的反射方法进行调用
                method_removeView.invoke(mAdviewInterstitial.mAdInstlBIDViewInstance, view);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        Builder adv = new Builder()
                .setEventType("07").setDspId("Adview")
                .setDspVersion("3.4.2").setBlockId(mAdviewInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(adv);//上报关闭
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdClose(mAdviewInterstitial.getOurBlockId());
        }
    }

    /**
     * This and the next two callbacks change no status and send neither a report nor a listener
     * event.
     */
    @Override
    public void onAdSpreadPrepareClosed() {
        LogUtil.d(TAG, "onAdSpreadPrepareClosed");
    }

    @Override
    public void onAdClosedByUser() {
        LogUtil.d(TAG, "onAdClosedByUser");
    }

    @Override
    public void onAdNotifyCustomCallback(ViewGroup viewGroup, int i, int i2) {
        LogUtil.d(TAG, "onAdNotifyCustomCallback");
    }
}
