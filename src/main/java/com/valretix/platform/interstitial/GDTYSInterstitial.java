/*
 * Shows a native ad from the com.qq.e NativeAD library as a full-screen interstitial, drawn by
 * hand and added as a window through the activity's WindowManager. preload starts one ad load and
 * keeps the returned data ref. Once NativeDownloadManager has fetched that ad's icon and image, it
 * stores the resulting NativeAdBean in mHashMap under the ref. show proceeds only when the current
 * ref has a stored bean; it then fills the star row, reads the screen size, builds the view tree,
 * wires the tap handlers and adds the root to the window. statusCode moves 1, 2, 3 through load
 * start, download and display, becomes 4 on failures, and load start, download, display, click and
 * close each report an event through ReportHelper.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adx.download.NativeDownloadManager;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.ResourceUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.listener.NativeDownloadListener;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GDTYSInterstitial extends BasePlatform {
    public static final String NAME = "GDT_YS";
    public static final String VERSION = "4.13.555";
    public static final String CLASS_NAME = "com.qq.e.ads.nativ.NativeAD";
    private static final String TAG = "ValretixAds_GDTYS";
    /**
     * Created on the first preload only and reused afterwards, so every later load goes through
     * the same instance.
     */
    private NativeAD nativeAD;
    /**
     * Ad currently chosen for display. onADLoaded sets it as soon as an ad arrives, and
     * onDownloadSucceeded sets it again to the ad whose images were fetched.
     */
    private NativeADDataRef mNativeADDataRef;
    private Context mContext;

    /**
     * One status for the whole instance: 0 before any load, 1 while loading, 2 once images are
     * downloaded, 3 once the window is added, 4 after a failure. getStatusCode returns it whatever
     * block id is asked for.
     */
    private int statusCode = 0;
    /**
     * Maps each ad ref whose download succeeded to its bean. show uses the presence of an entry
     * for mNativeADDataRef as its readiness check, and initView reads the image and icon paths
     * from it. Entries are only added, never removed.
     */
    private HashMap<NativeADDataRef, NativeAdBean> mHashMap = new HashMap<>();
    /**
     * Block id attached to every report and to onAdFailed. preload replaces it only with a
     * non-empty id, so an empty id keeps the previous value.
     */
    private String mOurBlockId = "";
    /**
     * Replaced only by a non-null listener, so passing null to preload keeps the earlier one.
     * Every callback checks it for null before use.
     */
    private InterstitialAdEventListener mInterstitialAdEventListener;

    /**
     * Taken from the activity in initWindowManager. show adds the root layout through it and the
     * close handler removes the root through it.
     */
    private WindowManager mWindowManager;
    /**
     * Full-screen root added to the window. It holds the translucent backdrop, the centred ad box,
     * both logos and the close button.
     */
    private RelativeLayout mBaseRelativeLayout;
    /**
     * Square white ad box centred in the root. It holds the image, icon, text, star row and
     * button, and the whole box is the click target.
     */
    private RelativeLayout mAdBaseRelativeLayout;

    /**
     * Five flags written by setStar, one per star slot; true draws the filled star image and false
     * the empty one.
     */
    private List<Boolean> star;
    private ImageView closeButton;
    /**
     * Screen size in pixels from initWindowManager. initView picks one of the two as base, and
     * every size in the layout is a fraction of base.
     */
    private int height;
    private int width;

    /**
     * View ids used by the RelativeLayout BELOW and RIGHT_OF rules inside the ad box, so each must
     * be distinct from the others there.
     */
    private final int iconViewId = 1;
    private final int titleViewId = 2;
    private final int descViewId = 3;
    private final int closeButtonId = 4;
    private final int imageViewId = 5;

    /**
     * Ids for the first four stars, so each star can be placed RIGHT_OF the one before it. The
     * fifth star needs no id because nothing is positioned against it.
     */
    private final int starViewId1 = 11;
    private final int starViewId2 = 12;
    private final int starViewId3 = 13;
    private final int starViewId4 = 14;
    /**
     * Set by setStar and cleared by initView once the star row is built, so a row is drawn only
     * when setStar ran for the current show.
     */
    private boolean isStar = false;
    /**
     * Keeps the SDK click callback and the "06" report to once per display. The close handler
     * clears it so the next display can count a click again.
     */
    private boolean isClicked = false;

    @Override
    public void preload(Activity activity, String appKey, String blockId, String appSecretId, final String ourBlockId, InterstitialAdEventListener interstitialAdEventListener) {
        try {
            // Returns quietly when the NativeAD class cannot be loaded: Class.forName throws, the
            // exception is caught and no load starts, so statusCode is left as it was.
            Class<?> gdtys = Class.forName(CLASS_NAME);
            if (gdtys == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        LogUtil.i(TAG, NAME + " preload: " + blockId + " " + ourBlockId);
        // Only non-null listener and context values, and only a non-empty block id, replace what
        // an earlier call stored.
        if (null != interstitialAdEventListener) {
            mInterstitialAdEventListener = interstitialAdEventListener;
        }
        // Kept as the application context, so the downloader and ResourceUtil never hold the
        // preloading activity.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // Event "03" is reported before the load starts, on every preload.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportInterstitial(builder);
        // On repeat calls only loadAD(1) runs, so the appKey, blockId and activity passed now are
        // not used for loading; the instance keeps those it was built with.
        if (nativeAD != null) {
            statusCode = 1;
            nativeAD.loadAD(1);
        } else {
            // The listener below is created once with this call's ourBlockId captured, and that
            // value is the one used for every bean and download it handles.
            nativeAD = new NativeAD(activity, appKey, blockId, new NativeAD.NativeAdListener() {
                @Override
                public void onADLoaded(List<NativeADDataRef> list) {
                    LogUtil.d(TAG, "onADLoaded: " + list.size());
                    // Only the first returned ad is used; any others in the list are ignored.
                    if (list.get(0) != null) {
                        mNativeADDataRef = list.get(0);
                        // Local copy of the ref for the download callback, so the callback can tie
                        // the finished images to this ad even if mNativeADDataRef changes before
                        // it runs.
                        final NativeADDataRef nativeADDataRef = mNativeADDataRef;
                        // The bean carries the icon and image locations to NativeDownloadManager.
                        // The bean handed back on success is stored, and initView later decodes
                        // its iconUrl and imageUrl as file paths.
                        final NativeAdBean nativeAdBean = new NativeAdBean();
                        nativeAdBean.platformName = NAME;
                        nativeAdBean.ourBlockId = ourBlockId;
                        nativeAdBean.iconUrl = mNativeADDataRef.getIconUrl();
                        nativeAdBean.imageUrl = mNativeADDataRef.getImgUrl();
                        // statusCode stays at 1 until one of the callbacks below moves it to 2 or
                        // 4.
                        NativeDownloadManager.getInstance().download(mContext, ourBlockId, nativeAdBean, new NativeDownloadListener() {
                            @Override
                            public void onDownloadSucceeded(NativeAdBean nativeAdBean) {
                                LogUtil.d(TAG, "onDownloadSucceeded: " + ourBlockId);
                                statusCode = 2;
                                // The ad whose images these are becomes the one show renders,
                                // even if a later load has already replaced it, so its text is
                                // never shown with another ad's images.
                                mNativeADDataRef = nativeADDataRef;
                                mHashMap.put(mNativeADDataRef, nativeAdBean);
                                ReportHelper.Builder builder = new ReportHelper.Builder()
                                        .setEventType("04")
                                        .setDspId(NAME)
                                        .setDspVersion(VERSION)
                                        .setBlockId(mOurBlockId);
                                ReportHelper.getInstance().reportInterstitial(builder);
                            }

                            @Override
                            public void onDownloadFailed(NativeAdBean nativeAdBean) {
                                LogUtil.d(TAG, "onDownloadFailed");
                                // The ad ref is kept, but with no bean stored for it show returns
                                // at its readiness check.
                                statusCode = 4;
                            }
                        });
                    } else {
                        // This is the only load failure that notifies the listener. onNoAD,
                        // onADError and a failed download only set statusCode to 4.
                        statusCode = 4;
                        if (null != mInterstitialAdEventListener) {
                            mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.THIRD_INFO_BEAN_ERROR, "GDT_YS info bean error");
                        }
                    }
                }

                @Override
                public void onNoAD(AdError adError) {
                    LogUtil.d(TAG, "onNoAD: " + adError.getErrorCode() + "   " + adError.getErrorMsg());
                    // The listener is not told about this failure. Callers see it only by polling
                    // getStatusCode and getting 4.
                    statusCode = 4;
                }

                @Override
                public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                    LogUtil.d(TAG, "onADError: " + adError.getErrorCode() + "   " + adError.getErrorMsg());
                    statusCode = 4;
                }

                @Override
                public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                    LogUtil.d(TAG, "onADStatusChanged");
                }
            });
            // Set before loadAD so a status poll during the load sees 1 rather than the value from
            // an earlier round.
            statusCode = 1;
            nativeAD.loadAD(1);
        }
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, NAME + " show: " + ourBlockId);
        // Ready means a download has succeeded for the current ref. After a reload,
        // mNativeADDataRef points to the new ad before its images exist, so show returns until
        // onDownloadSucceeded stores a bean for it.
        if (TextUtils.isEmpty(ourBlockId) || mNativeADDataRef == null || mHashMap.get(mNativeADDataRef) == null) {
            return;
        }
        // Must run before initView, which reads isStar and star to decide whether and how to draw
        // the rating row.
        setStar(mNativeADDataRef.getAPPScore());
        // Must run before initView, whose sizes all come from the height and width read here.
        initWindowManager(activity);
        // Builds a fresh view tree on every call and also wires the click handlers through
        // updateView.
        initView(activity, ourBlockId);
        // Adds the root to the window and raises statusCode to 3, but only if addView succeeds.
        show(activity);
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        LogUtil.i(TAG, NAME + " getStatusCode: " + statusCode);
        return statusCode;
    }

    private void initWindowManager(Activity activity) {
        // getMetrics gives the current display size in pixels; it is read again on every show, so
        // a rotation between shows is picked up.
        mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;
    }

    /**
     * Builds two layers: a full-screen root with a 0.95-alpha gray backdrop, and a square ad box
     * centred in it. Every size is a fraction of base. For example, with base 1920 the box is 960
     * by 960, the image 960 by 540, the icon 150, the title 720 by 75, each star 45, the
     * description 900 by 60 and the button 900 by 90.
     */
    private void initView(Activity activity, String ourBlockId) {
        NativeAdBean nativeAdBean = mHashMap.get(mNativeADDataRef);
        mBaseRelativeLayout = new RelativeLayout(activity);
        mBaseRelativeLayout.setFocusable(true);
        mBaseRelativeLayout.requestFocus(View.FOCUS_DOWN);
        mBaseRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
        mBaseRelativeLayout.setVisibility(View.VISIBLE);
        {
            ImageView baseImageView = new ImageView(activity);
            RelativeLayout.LayoutParams baseImageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            baseImageView.setBackgroundColor(Color.GRAY);
            baseImageView.setAlpha(0.95F);
            mBaseRelativeLayout.addView(baseImageView, baseImageViewParams);
        }
        // base is the height in portrait and the width otherwise. The box is always a square of
        // base * 0.5, so on a 1080 by 1920 portrait screen it is 960 pixels on each side.
        float base;
        mAdBaseRelativeLayout = new RelativeLayout(activity);
        if (ContextUtil.getOrientation(activity) == Configuration.ORIENTATION_PORTRAIT) {
            base = height;
            RelativeLayout.LayoutParams mAdBaseRelativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mAdBaseRelativeLayoutParams.height = (int) (base * 0.5f);
            mAdBaseRelativeLayoutParams.width = (int) (base * 0.5f);
            mAdBaseRelativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mAdBaseRelativeLayout.setBackgroundColor(Color.WHITE);
            mBaseRelativeLayout.addView(mAdBaseRelativeLayout, mAdBaseRelativeLayoutParams);
        } else {
            base = width;
            RelativeLayout.LayoutParams mAdBaseRelativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mAdBaseRelativeLayoutParams.height = (int) (base * 0.5f);
            mAdBaseRelativeLayoutParams.width = (int) (base * 0.5f);
            mAdBaseRelativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mAdBaseRelativeLayout.setBackgroundColor(Color.WHITE);
            mBaseRelativeLayout.addView(mAdBaseRelativeLayout, mAdBaseRelativeLayoutParams);
        }
        {
            // This logo, the next logo and the close button are added to the full-screen root, so
            // they sit at the screen's corners rather than at the box's. With base 1920 this logo
            // is 120 by 60 at bottom left, and the next one is 75 by 60 at bottom right.
            ImageView adLogoView = new ImageView(activity);
            RelativeLayout.LayoutParams adLogoViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adLogoViewParams.height = (int) (base * 0.03125f);
            adLogoViewParams.width = (int) (base * 0.0625f);
            adLogoViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            adLogoViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adLogoView.setImageDrawable(ResourceUtil.getResource(mContext, "adLogo.png"));
            adLogoView.setScaleType(ImageView.ScaleType.FIT_XY);
            adLogoView.setBackgroundColor(Color.TRANSPARENT);
            mBaseRelativeLayout.addView(adLogoView, adLogoViewParams);
        }
        {
            ImageView gdtLogoView = new ImageView(activity);
            RelativeLayout.LayoutParams gdtLogoViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            gdtLogoViewParams.height = (int) (base * 0.03125f);
            gdtLogoViewParams.width = (int) (base * 0.0390625f);
            gdtLogoViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            gdtLogoViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            gdtLogoView.setImageDrawable(ResourceUtil.getResource(mContext, "GDTLogo.png"));
            gdtLogoView.setScaleType(ImageView.ScaleType.FIT_XY);
            gdtLogoView.setBackgroundColor(Color.TRANSPARENT);
            mBaseRelativeLayout.addView(gdtLogoView, gdtLogoViewParams);
        }
        // Kept in a field because updateView attaches the close handler to it after initView has
        // finished building.
        closeButton = new ImageView(activity);
        {
            // With base 1920 the button is 60 by 60, set 30 pixels in from the top and right edges
            // of the screen.
            RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            closeButtonParams.height = (int) (base * 0.03125f);
            closeButtonParams.width = (int) (base * 0.03125f);
            closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeButtonParams.setMargins(0, (int) (base * 0.015625f), (int) (base * 0.015625f), 0);
            closeButton.setBackgroundColor(Color.TRANSPARENT);
            closeButton.setImageDrawable(ResourceUtil.getResource(mContext, "close.png"));
            closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
            closeButton.setId(closeButtonId);
            mBaseRelativeLayout.addView(closeButton, closeButtonParams);
        }
        {
            // Spans the full width of the box, base * 0.5. Its height, base * 0.28125, gives a
            // 16:9 shape: 960 by 540 with base 1920.
            ImageView imageView = new ImageView(activity);
            RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imageViewParams.height = (int) (base * 0.28125f);
            imageViewParams.width = (int) (base * 0.5f);
            imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imageView.setBackgroundColor(Color.TRANSPARENT);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // decodeFile returns null when the file is missing or cannot be decoded, and the view
            // then stays empty instead of failing.
            Bitmap bitmap = BitmapFactory.decodeFile(nativeAdBean.imageUrl);
            imageView.setImageBitmap(bitmap);
            imageView.setId(imageViewId);
            mAdBaseRelativeLayout.addView(imageView, imageViewParams);
        }
        {
            ImageView iconView = new ImageView(activity);
            RelativeLayout.LayoutParams iconViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            iconViewParams.height = (int) (base * 0.078125f);
            iconViewParams.width = (int) (base * 0.078125f);
            // Anchored BELOW the image by id, so the image must be added to the same parent, as it
            // is above.
            iconViewParams.addRule(RelativeLayout.BELOW, imageViewId);
            iconViewParams.setMargins((int) (base * 0.015625f), (int) (base * 0.015625f), 0, 0);
            iconView.setBackgroundColor(Color.TRANSPARENT);
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            Bitmap bitmap = BitmapFactory.decodeFile(nativeAdBean.iconUrl);
            iconView.setImageBitmap(bitmap);
            iconView.setId(iconViewId);
            mAdBaseRelativeLayout.addView(iconView, iconViewParams);
        }
        {
            // Placed right of the icon and below the image. With base 1920 the top margin is 45
            // against the icon's 30, which pushes the title 15 pixels lower than the icon.
            TextView titleView = new TextView(activity);
            RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleViewParams.height = (int) (base * 0.0390625f);
            titleViewParams.width = (int) (base * 0.375f);
            titleViewParams.setMargins((int) (base * 0.015625f), (int) (base * 0.0234375f), 0, 0);
            titleViewParams.addRule(RelativeLayout.RIGHT_OF, iconViewId);
            titleViewParams.addRule(RelativeLayout.BELOW, imageViewId);
            titleView.setBackgroundColor(Color.TRANSPARENT);
            TextPaint textPaint = titleView.getPaint();
            textPaint.setFakeBoldText(true);
            titleView.setText(mNativeADDataRef.getTitle());
            titleView.setTextColor(Color.BLACK);
            titleView.setTextSize(19.0F);
            titleView.setId(titleViewId);
            mAdBaseRelativeLayout.addView(titleView, titleViewParams);
        }
        // Clearing the flag here means the next show draws a star row only if its own setStar call
        // set the flag again.
        if (isStar) {
            isStar = false;
            // The row sits right of the icon and below the title. It holds five stars of base *
            // 0.0234375 each, so 225 pixels with base 1920, inside a row width of 720.
            RelativeLayout mStarLayout = new RelativeLayout(activity);
            {
                RelativeLayout.LayoutParams mStarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                mStarLayoutParams.height = (int) (base * 0.0234375f);
                mStarLayoutParams.width = (int) (base * 0.375f);
                mStarLayoutParams.addRule(RelativeLayout.RIGHT_OF, iconViewId);
                mStarLayoutParams.addRule(RelativeLayout.BELOW, titleViewId);
                mStarLayoutParams.setMargins((int) (base * 0.015625f), (int) (base * 0.0078125f), 0, 0);
                mStarLayout.setBackgroundColor(Color.TRANSPARENT);
                mAdBaseRelativeLayout.addView(mStarLayout, mStarLayoutParams);
            }
            // Each star takes its image from the matching slot of star, so star must hold five
            // entries. setStar always builds exactly five when it sets isStar.
            ImageView starView1 = new ImageView(activity);
            ImageView starView2 = new ImageView(activity);
            ImageView starView3 = new ImageView(activity);
            ImageView starView4 = new ImageView(activity);
            ImageView starView5 = new ImageView(activity);
            {
                RelativeLayout.LayoutParams starView1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                starView1Params.height = (int) (base * 0.0234375f);
                starView1Params.width = (int) (base * 0.0234375f);
                starView1Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                starView1Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                starView1.setBackgroundColor(Color.TRANSPARENT);
                if (star.get(0)) {
                    starView1.setImageDrawable(ResourceUtil.getResource(mContext, "star1.png"));
                } else {
                    starView1.setImageDrawable(ResourceUtil.getResource(mContext, "star2.png"));
                }
                starView1.setScaleType(ImageView.ScaleType.FIT_XY);
                starView1.setId(starViewId1);
                mStarLayout.addView(starView1, starView1Params);
            }
            {
                RelativeLayout.LayoutParams starView2Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                starView2Params.height = (int) (base * 0.0234375f);
                starView2Params.width = (int) (base * 0.0234375f);
                // Each later star is chained RIGHT_OF the previous id, so the five sit edge to
                // edge from the row's left.
                starView2Params.addRule(RelativeLayout.RIGHT_OF, starViewId1);
                starView2.setBackgroundColor(Color.TRANSPARENT);
                if (star.get(1)) {
                    starView2.setImageDrawable(ResourceUtil.getResource(mContext, "star1.png"));
                } else {
                    starView2.setImageDrawable(ResourceUtil.getResource(mContext, "star2.png"));
                }
                starView2.setScaleType(ImageView.ScaleType.FIT_XY);
                starView2.setId(starViewId2);
                mStarLayout.addView(starView2, starView2Params);
            }
            {
                RelativeLayout.LayoutParams starView3Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                starView3Params.height = (int) (base * 0.0234375f);
                starView3Params.width = (int) (base * 0.0234375f);
                starView3Params.addRule(RelativeLayout.RIGHT_OF, starViewId2);
                starView3.setBackgroundColor(Color.TRANSPARENT);
                if (star.get(2)) {
                    starView3.setImageDrawable(ResourceUtil.getResource(mContext, "star1.png"));
                } else {
                    starView3.setImageDrawable(ResourceUtil.getResource(mContext, "star2.png"));
                }
                starView3.setScaleType(ImageView.ScaleType.FIT_XY);
                starView3.setId(starViewId3);
                mStarLayout.addView(starView3, starView3Params);
            }
            {
                RelativeLayout.LayoutParams starView4Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                starView4Params.height = (int) (base * 0.0234375f);
                starView4Params.width = (int) (base * 0.0234375f);
                starView4Params.addRule(RelativeLayout.RIGHT_OF, starViewId3);
                starView4.setBackgroundColor(Color.TRANSPARENT);
                if (star.get(3)) {
                    starView4.setImageDrawable(ResourceUtil.getResource(mContext, "star1.png"));
                } else {
                    starView4.setImageDrawable(ResourceUtil.getResource(mContext, "star2.png"));
                }
                starView4.setScaleType(ImageView.ScaleType.FIT_XY);
                starView4.setId(starViewId4);
                mStarLayout.addView(starView4, starView4Params);
            }
            {
                RelativeLayout.LayoutParams starView5Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                starView5Params.height = (int) (base * 0.0234375f);
                starView5Params.width = (int) (base * 0.0234375f);
                starView5Params.addRule(RelativeLayout.RIGHT_OF, starViewId4);
                starView5.setBackgroundColor(Color.TRANSPARENT);
                if (star.get(4)) {
                    starView5.setImageDrawable(ResourceUtil.getResource(mContext, "star1.png"));
                } else {
                    starView5.setImageDrawable(ResourceUtil.getResource(mContext, "star2.png"));
                }
                starView5.setScaleType(ImageView.ScaleType.FIT_XY);
                mStarLayout.addView(starView5, starView5Params);
            }
        }
        {
            // Anchored BELOW the icon, not the star row. It spans base * 0.46875, leaving a margin
            // of base * 0.015625 on each side of the box.
            TextView descView = new TextView(activity);
            RelativeLayout.LayoutParams descViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            descViewParams.height = (int) (base * 0.03125f);
            descViewParams.width = (int) (base * 0.46875f);
            descViewParams.addRule(RelativeLayout.BELOW, iconViewId);
            descViewParams.setMargins((int) (base * 0.015625f), (int) (base * 0.015625f), 0, 0);
            descView.setBackgroundColor(Color.TRANSPARENT);
            String desc = mNativeADDataRef.getDesc();
            // Single line with an end ellipsis, so a long description is cut to fit the fixed
            // height instead of wrapping.
            descView.setSingleLine(true);
            descView.setEllipsize(TextUtils.TruncateAt.END);
            descView.setText(desc);
            descView.setTextSize(12F);
            descView.setTextColor(Color.parseColor("#636363"));
            descView.setId(descViewId);
            mAdBaseRelativeLayout.addView(descView, descViewParams);
        }
        {
            // The label is only text. Taps on it count as taps on the whole ad box, since it has
            // no handler of its own.
            TextView downloadButtonTextView = new TextView(activity);
            RelativeLayout.LayoutParams downloadButtonTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            downloadButtonTextViewParams.height = (int) (base * 0.046875f);
            downloadButtonTextViewParams.width = (int) (base * 0.46875f);
            downloadButtonTextViewParams.addRule(RelativeLayout.BELOW, descViewId);
            downloadButtonTextViewParams.setMargins((int) (base * 0.015625f), (int) (base * 0.015625f), 0, 0);
            downloadButtonTextView.setBackgroundColor(Color.parseColor("#37bc84"));
            // The label depends on isAPP: one text for app ads and another for all other ads.
            if (mNativeADDataRef.isAPP()) {
                downloadButtonTextView.setText("免费下载");
            } else {
                downloadButtonTextView.setText("立即打开");
            }
            downloadButtonTextView.setTypeface(Typeface.SANS_SERIF);
            downloadButtonTextView.setTextSize(14.0F);
            downloadButtonTextView.setTextColor(Color.parseColor("#ffffff"));
            downloadButtonTextView.setGravity(Gravity.CENTER);
            mAdBaseRelativeLayout.addView(downloadButtonTextView, downloadButtonTextViewParams);
        }
        // Needs closeButton and mAdBaseRelativeLayout from the steps above and the ref chosen for
        // this show.
        updateView(activity, ourBlockId, mNativeADDataRef);
    }

    /**
     * Root passed to onExposured, so the exposure is tied to the full-screen window rather than
     * the ad box.
     */
    private View getLayout() {
        return mBaseRelativeLayout;
    }

    /**
     * Attaches the handlers for the view tree just built. Called once per initView, so each new
     * tree gets its own pair.
     */
    private void updateView(Activity activity, final String ourBlockId, final NativeADDataRef nativeADDataRef) {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is hidden first, so it disappears even if removeView throws. The
                // exception from removeView is only printed.
                mBaseRelativeLayout.setVisibility(View.GONE);
                try {
                    mWindowManager.removeView(mBaseRelativeLayout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Resets the click guard so a later display can record its first click again.
                isClicked = false;
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("07")
                        .setDspId(NAME)
                        .setDspVersion(VERSION)
                        .setBlockId(mOurBlockId);
                ReportHelper.getInstance().reportInterstitial(builder);
                // Both onAdShow and onAdClose are delivered here, in that order, when the user
                // closes. The id sent is the one passed to show, while reports use mOurBlockId.
                if (null != mInterstitialAdEventListener) {
                    mInterstitialAdEventListener.onAdShow(ourBlockId, NAME);
                    mInterstitialAdEventListener.onAdClose(ourBlockId);
                }
            }
        });
        // The whole ad box is the click target, so taps on the image, the text and the button all
        // arrive here.
        mAdBaseRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap per display forwards to the SDK's onClicked and reports "06".
                // Later taps skip both.
                if (!isClicked) {
                    isClicked = true;
                    nativeADDataRef.onClicked(v);
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("06")
                            .setDspId(NAME)
                            .setDspVersion(VERSION)
                            .setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportInterstitial(builder);
                }

                // Runs on every tap, so the listener may get several onAdClick calls for one
                // display.
                if (null != mInterstitialAdEventListener) {
                    mInterstitialAdEventListener.onAdClick(ourBlockId);
                }
            }
        });
    }

    /**
     * Expects initView to have run first, since it adds mBaseRelativeLayout and calls onExposured
     * on mNativeADDataRef.
     */
    public void show(final Activity activity) {
        try {
            // A finishing activity is only logged and the show still goes ahead; the addView
            // failure path below then decides the outcome.
            if (activity.isFinishing()) {
                LogUtil.e(TAG, "Activity has finishing!!!");
            }
            // addView must run on the UI thread. A failed addView is handled in the task itself,
            // whichever thread show is called on. Other exceptions of the task reach the catch
            // below only when show is called on the UI thread, where runOnUiThread runs the task
            // at once.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Set visible again because a previous close left the view hidden.
                    mBaseRelativeLayout.setVisibility(View.VISIBLE);
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    // FLAG_FULLSCREEN hides the status bar while the window is up, and the
                    // translucent format lets the backdrop's alpha show the screen beneath.
                    params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                    params.format = PixelFormat.TRANSLUCENT;
                    params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                    params.gravity = Gravity.CENTER;
                    // A window that can no longer be added, for example because the activity has
                    // gone, fails the show with status 4.
                    try {
                        mWindowManager.addView(mBaseRelativeLayout, params);
                    } catch (Exception e) {
                        e.printStackTrace();
                        statusCode = 4;
                        if (null != mInterstitialAdEventListener) {
                            mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.SHOW_ERROR, "GDT_YS window not added: " + e.getMessage());
                        }
                        return;
                    }
                    // statusCode becomes 3, "05" and "14" are reported and the exposure is
                    // reported against the full-screen root only after addView returns without
                    // throwing.
                    statusCode = 3;
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("05")
                            .setDspId(NAME)
                            .setDspVersion(VERSION)
                            .setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportInterstitial(builder);
                    ReportHelper.Builder builder1 = new ReportHelper.Builder()
                            .setEventType("14")
                            .setDspId(NAME)
                            .setDspVersion(VERSION)
                            .setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportInterstitial(builder1);
                    // Runs after the "05" and "14" reports, and only on a successful addView, so a
                    // failed window never counts as an exposure.
                    mNativeADDataRef.onExposured(getLayout());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the ad's score into five true or false star slots and sets isStar. For example, score
     * 6 becomes 3, giving [true, true, true, false, false].
     */
    private void setStar(int score) {
        // A negative score leaves star and isStar unchanged. Because initView clears isStar after
        // every use, no star row is then drawn.
        if (score < 0) {
            return;
        }
        // Scores above 5 are folded in pairs onto three to five stars: 6 and 7 give 3, 8 and 9
        // give 4, and 10 gives 5.
        if (score <= 5) {
            // scores up to 5 map directly to the number of filled stars
        } else if (score == 6) {
            score = 3;
        } else if (score == 7) {
            score = 3;
        } else if (score == 8) {
            score = 4;
        } else if (score == 9) {
            score = 4;
        } else if (score == 10) {
            score = 5;
        }

        // Fills as many slots as the score gives with true and the rest with false, so star always
        // holds exactly five entries. Score 8 becomes 4, giving [true, true, true, true, false]. A score above
        // 10 is left as it is, but the loop stops after five, so all five are filled. Score 0
        // still sets isStar, giving a row of five empty stars.
        int filledStars = score;
        star = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            if (filledStars > 0) {
                star.add(i, true);
                filledStars--;
            } else {
                star.add(i, false);
            }
        }
        isStar = true;
    }
}
