// Stand-in for the Google Mobile Ads SDK, which no registry here serves; it reaches no ad service.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * A rewarded video. No ad is served: every load fails, unless a test's own call sets
 * {@link #servedForTests}, in which case load gives an ad that, when shown, earns its reward at once.
 */
public class RewardedAd {
  public static boolean servedForTests = false;
  private FullScreenContentCallback callback = new FullScreenContentCallback() {};

  public static void load(Context context, String adUnitId, AdRequest adRequest,
      RewardedAdLoadCallback loadCallback) {
    if (servedForTests) {
      loadCallback.onAdLoaded(new RewardedAd());
    } else {
      loadCallback.onAdFailedToLoad(new LoadAdError());
    }
  }

  public void setFullScreenContentCallback(FullScreenContentCallback callback) {
    this.callback = callback;
  }

  public void show(Activity activity, OnUserEarnedRewardListener listener) {
    callback.onAdShowedFullScreenContent();
    listener.onUserEarnedReward(new RewardItem() {});
    callback.onAdDismissedFullScreenContent();
  }
}
