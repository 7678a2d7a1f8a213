/* Stand-in for the AppLovin SDK (not the real library): only the members this project calls. */
package com.applovin.sdk;

import java.util.Map;

public interface AppLovinAdRewardListener {
    void userRewardVerified(AppLovinAd ad, Map response);

    void userOverQuota(AppLovinAd ad, Map response);

    void userRewardRejected(AppLovinAd ad, Map response);

    void validationRequestFailed(AppLovinAd ad, int errorCode);

    void userDeclinedToViewAd(AppLovinAd ad);
}
