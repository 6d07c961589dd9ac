// Stand-in for the Google Mobile Ads SDK, which no registry here serves; it reaches no ad service.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
  public abstract void onAdLoaded(RewardedAd ad);

  public abstract void onAdFailedToLoad(LoadAdError loadAdError);
}
