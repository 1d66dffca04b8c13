// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the load that AdView and
// InterstitialAd share.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

final class AdLoad
{
    AdListener listener;
    AdRequest request;
    boolean loaded;

    /** Answers later on the main looper: loaded with an active network connection, else a network error. */
    void start(final Context context, AdRequest request)
    {
        this.request = request;
        new Handler(Looper.getMainLooper()).post(() ->
        {
            ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            loaded = network != null && network.isConnected();
            if (listener == null)
            {
                return;
            }
            if (loaded)
            {
                listener.onAdLoaded();
            }
            else
            {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });
    }
}
