// Stand-in for the ad service (AdMob), which can't be had here: see README. Called members only.
// A load answers on the main thread: at once with onAdLoaded when the device has a network, else a
// second later with onAdFailedToLoad. A shown ad closes at once (onAdClosed).
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd
{
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener = new AdListener() {};
    private boolean loaded;

    public InterstitialAd(Context context)
    {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener adListener)
    {
        listener = adListener;
    }

    public void loadAd(AdRequest adRequest)
    {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.isConnected())
        {
            handler.post(new Runnable()
            {
                @Override public void run()
                {
                    loaded = true;
                    listener.onAdLoaded();
                }
            });
        }
        else
        {
            handler.postDelayed(new Runnable()
            {
                @Override public void run()
                {
                    listener.onAdFailedToLoad(2); // no network
                }
            }, 1000);
        }
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void show()
    {
        loaded = false;
        listener.onAdClosed();
    }
}
