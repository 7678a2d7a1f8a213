/* Stand-in for the Facebook Audience Network SDK (not the real library): only the members this project calls. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * SDK initialization. initialize() posts onInitialized to the main looper: success when the
 * settings were built with a non-null context (from then on isInitialized answers true), failure
 * for a null context. Nothing resets the initialized state in the running process.
 */
public final class AudienceNetworkAds {

    private static volatile boolean sInitialized;

    private AudienceNetworkAds() {
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public interface InitResult {
        boolean isSuccess();

        String getMessage();
    }

    public static boolean isInitialized(Context context) {
        return sInitialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder(context);
    }

    public static final class InitSettingsBuilder {
        private final Context context;
        private InitListener listener;

        private InitSettingsBuilder(Context context) {
            this.context = context;
        }

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public void initialize() {
            final boolean success = context != null;
            final InitListener l = listener;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        sInitialized = true;
                    }
                    if (l != null) {
                        l.onInitialized(new Result(success,
                                success ? "Initialized" : "Initialization failed: context is null"));
                    }
                }
            });
        }
    }

    private static final class Result implements InitResult {
        private final boolean success;
        private final String message;

        Result(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        @Override
        public boolean isSuccess() {
            return success;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }
}
