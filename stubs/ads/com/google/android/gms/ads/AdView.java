// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): only what TamiAdMob calls.
// The banner is one plain solid block of its size as placeholder art.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

public class AdView extends ViewGroup
{
    private final AdLoad m_Load = new AdLoad();
    private AdSize m_AdSize;
    private String m_AdUnitId;
    private boolean m_Paused;
    private boolean m_Destroyed;

    public AdView(Context context)
    {
        super(context);
        setBackgroundColor(Color.rgb(255, 193, 7));
    }

    public void setAdSize(AdSize adSize)
    {
        m_AdSize = adSize;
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
        m_Load.start(getContext(), request);
    }

    public void pause()
    {
        m_Paused = true;
    }

    public void resume()
    {
        m_Paused = false;
    }

    /** A destroyed banner answers no load that is still pending. */
    public void destroy()
    {
        m_Destroyed = true;
        m_Load.listener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(m_AdSize.width * density), Math.round(m_AdSize.height * density));
    }

    /**
     * Unlike the SDK's AdView, which places its ad child here, this stub lays out nothing.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
    }
}
