// Stand-in for the AdMob SDK class, not the real SDK.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
