/*
 * Holds a banner inside the caller's layout, with a "Close" text button that starts hidden. Its
 * click goes to the close listener. The container keeps the button drawn above any banner added
 * later, and re-adds it after removeAllViews. Window attach, detach and focus changes are passed
 * on to the window status listener when one is set.
 */
package com.valretix.platform.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The layout that holds a banner in the caller's view, with a close button in its top right
 * corner above the banner. It tells its listener of window attach, detach and focus.
 */
public class BAVContainer extends FrameLayout {
    private final TextView mCloseBtn;
    private ICloseListener mCloseListener;
    private IWindowStatusListener mWindowStatusListener;

    public BAVContainer(Context context) {
        super(context);
        mCloseBtn = new TextView(context);
        mCloseBtn.setText("Close");
        mCloseBtn.setTextColor(Color.WHITE);
        mCloseBtn.setBackgroundColor(Color.DKGRAY);
        mCloseBtn.setPadding(12, 4, 12, 4);
        // Hidden until setShowCloseBtn(true).
        mCloseBtn.setVisibility(View.GONE);
        mCloseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCloseListener != null) {
                    // Closing is left to the listener; with none set, a click does nothing.
                    mCloseListener.onClosed();
                }
            }
        });
        // Top right corner (end side in right-to-left layouts).
        addView(mCloseBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    public void setShowCloseBtn(boolean show) {
        mCloseBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setOnCloseListener(ICloseListener listener) {
        mCloseListener = listener;
    }

    public void setWindowStatusListener(IWindowStatusListener listener) {
        mWindowStatusListener = listener;
    }

    /**
     * Removes the banners; the close button stays.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Without this, the button would be gone after removeAllViews and later banners would have
        // no close button.
        addView(mCloseBtn);
    }

    /**
     * Keeps the close button above a banner added after it.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // The check skips the button's own add. For any other child, the button moves to the end
        // of the drawing order and so draws over the banner.
        if (child != mCloseBtn) {
            mCloseBtn.bringToFront();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each window callback runs the super call first, then notifies the listener only if one
        // is set.
        if (mWindowStatusListener != null) {
            mWindowStatusListener.onAttachToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mWindowStatusListener != null) {
            mWindowStatusListener.onDetachFromWindow();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (mWindowStatusListener != null) {
            mWindowStatusListener.onWindowFocusChanged(hasWindowFocus);
        }
    }
}
