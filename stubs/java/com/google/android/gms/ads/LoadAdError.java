// Stand-in for the AdMob SDK class, not the real SDK.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
