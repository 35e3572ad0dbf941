// Stand-in for the ad service (AdMob), which can't be had here: see README. Called members only.
package com.google.android.gms.ads;

public class AdRequest
{
    private AdRequest() {}

    public static class Builder
    {
        public Builder setRequestAgent(String requestAgent)
        {
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
