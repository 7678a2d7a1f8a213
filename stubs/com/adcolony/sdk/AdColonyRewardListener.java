/* Stand-in for the AdColony SDK (not the real library): only the members this project calls. */
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
