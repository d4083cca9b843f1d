// Stand-in for Google Mobile Ads' RewardItem.
package com.google.android.gms.ads.reward;

/**
 * No reward is ever earned.
 */
public interface RewardItem {
}
