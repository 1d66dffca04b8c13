// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): only what TamiAdMob calls.
package com.google.android.gms.ads;

public class AdListener
{
    public void onAdLoaded()
    {
    }

    public void onAdFailedToLoad(int errorCode)
    {
    }

    public void onAdClosed()
    {
    }
}
