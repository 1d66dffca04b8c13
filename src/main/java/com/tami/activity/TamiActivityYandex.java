/*
 * Adds public methods to NativeActivity that set window flags, store two ad unit ids, show a toast
 * and start the ad plugin, and passes the activity's resume, pause and stop on to that plugin.
 * AdsInit is the only place the ids are read, so both setters must run before it.
 */
package com.tami.activity;

import android.app.NativeActivity;
import android.os.Build;
import android.view.WindowManager;
import android.widget.Toast;

import ru.welriro.plugins.admob.TamiAdMob;

public class TamiActivityYandex extends NativeActivity
{
    // The engine reaches the plugin through this field over JNI.
    TamiAdMob m_AdMob = new TamiAdMob();
    /**
     * Both ids start empty and are handed to the plugin only as they stand when AdsInit runs.
     */
    private String m_InterstitialId = "";
    private String m_BannerId = "";

    public void TamiKeepScreenOn()
    {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void TamiExtendViewToEdges()
    {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // layoutInDisplayCutoutMode exists only from API 28, so older devices get just the
        // no-limits flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The changed attributes take effect only once they are set back on the window.
            getWindow().setAttributes(attributes);
        }
    }

    public void AdsSetInterstitialId(String InterstitialId)
    {
        m_InterstitialId = InterstitialId;
    }

    public void AdsSetBannerId(String BannerId)
    {
        m_BannerId = BannerId;
    }

    public void AdsInit()
    {
        // Setup has to come first, because Init alone, as after Finish, builds no ads.
        m_AdMob.Setup(m_InterstitialId, m_BannerId);
        m_AdMob.Init(this);
    }

    public void Toast(String text)
    {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        m_AdMob.Resume();
    }

    @Override
    protected void onPause()
    {
        m_AdMob.Pause();
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        // Finish clears the plugin's setup, and Main.onStart runs AdsInit again on the next start.
        m_AdMob.Finish();
        super.onStop();
    }
}
