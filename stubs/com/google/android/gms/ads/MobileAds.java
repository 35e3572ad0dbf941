// Stand-in for the ad service (AdMob), which can't be had here: see README. Called members only.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds
{
    public static void initialize(Context context, String appId) {}
}
