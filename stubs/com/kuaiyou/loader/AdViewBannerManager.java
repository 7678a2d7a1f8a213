/* Stand-in for the Kuaiyou/AdView SDK (not the real library): only the members this project calls. */
package com.kuaiyou.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kuaiyou.loader.loaderInterface.AdViewBannerListener;

/**
 * Banner manager. The constructor starts a load: an empty app key fails with onAdFailedReceived,
 * otherwise onAdReceived. The received ad is displayed (onAdDisplayed, once per ad) when the
 * layout from getAdViewLayout() is attached to a window, or at once if it already is. A click on
 * the layout reports onAdClicked; its close button (shown when setShowCloseBtn(true)) reports
 * onAdClosed. After destroy() no callback is delivered.
 */
public class AdViewBannerManager {

    public static final int BANNER_SMART = 0;

    private final String appKey;
    private final BannerLayout layout;
    private AdViewBannerListener listener;
    private boolean openAnim;
    private int refreshTime;
    private boolean received;
    private boolean displayed;

    public AdViewBannerManager(Context context, String appKey, int bannerSize, boolean option) {
        this.appKey = appKey;
        this.layout = new BannerLayout(context);
        load();
    }

    public void setOpenAnim(boolean openAnim) {
        this.openAnim = openAnim;
    }

    public void setShowCloseBtn(boolean show) {
        layout.closeButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setRefreshTime(int seconds) {
        this.refreshTime = seconds;
    }

    public void setOnAdViewListener(AdViewBannerListener listener) {
        this.listener = listener;
    }

    public View getAdViewLayout() {
        return layout;
    }

    public void destroy() {
        listener = null;
    }

    private void load() {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appKey)) {
                    if (listener != null) {
                        listener.onAdFailedReceived("app key is empty");
                    }
                    return;
                }
                received = true;
                displayed = false;
                if (listener != null) {
                    listener.onAdReceived();
                }
                if (layout.isAttachedToWindow()) {
                    display();
                }
            }
        });
    }

    private void display() {
        if (!received || displayed) {
            return;
        }
        displayed = true;
        if (listener != null) {
            listener.onAdDisplayed();
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The banner view: an "Ad" label and a close button. */
    private class BannerLayout extends FrameLayout {
        final TextView closeButton;

        BannerLayout(Context context) {
            super(context);
            TextView label = new TextView(context);
            label.setText("Ad");
            label.setGravity(Gravity.CENTER);
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            closeButton = new TextView(context);
            closeButton.setText("X");
            closeButton.setContentDescription("close");
            closeButton.setVisibility(View.GONE);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAdClosed();
                            }
                        }
                    });
                }
            });
            addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!received) {
                        return;
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAdClicked();
                            }
                        }
                    });
                }
            });
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (received && !displayed) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        display();
                    }
                });
            }
        }
    }
}
