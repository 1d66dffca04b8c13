// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): only what TamiAdMob calls.
// A shown interstitial is a plain full-screen placeholder dialog.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class InterstitialAd
{
    private final AdLoad m_Load = new AdLoad();
    private final Context m_Context;
    private String m_AdUnitId;

    public InterstitialAd(Context context)
    {
        m_Context = context;
    }

    public void setAdUnitId(String adUnitId)
    {
        m_AdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener)
    {
        m_Load.listener = listener;
    }

    public void loadAd(AdRequest request)
    {
        m_Load.start(m_Context, request);
    }

    public boolean isLoaded()
    {
        return m_Load.loaded;
    }

    /** Shows a loaded ad and uses the load up; dismissing the ad calls onAdClosed. */
    public void show()
    {
        if (!m_Load.loaded)
        {
            return;
        }
        m_Load.loaded = false;
        View ad = new View(m_Context);
        ad.setBackgroundColor(Color.rgb(0, 150, 136));
        Dialog dialog = new Dialog(m_Context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(shown ->
        {
            if (m_Load.listener != null)
            {
                m_Load.listener.onAdClosed();
            }
        });
        dialog.show();
    }
}
