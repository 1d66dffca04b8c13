/*
 * Wraps the AdMob SDK so that a NativeActivity can show one banner in a popup window and load and
 * show full-screen interstitials. The caller runs Setup first, optionally SetTestDeviceID and
 * SetChildTargeting, and then Init, which builds the ad objects and starts loading. ShowBanner and
 * HideBanner only record the wanted visibility; the banner load listener and the internal helpers
 * decide whether the popup is actually shown or dismissed. The configuration and status flags are
 * static, so every instance shares them, while the views, handler and ads belong to each instance.
 * Finish cancels pending work, destroys the banner and clears the flags, so Setup must run again
 * before a new Init.
 */
package ru.welriro.plugins.admob;

import android.app.NativeActivity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class TamiAdMob
{
    private AdView m_AdView;
    private InterstitialAd m_InterstitialAd;
    private LinearLayout m_Layout;
    private LinearLayout m_MainLayout;
    private PopupWindow m_PopUp;
    /**
     * Created in Init on the calling thread, so its delayed interstitial requests run on that
     * thread's looper. Finish clears its whole queue.
     */
    Handler m_handler;
    static final String TAG = "TAMI plugin AdMob";

    /**
     * Static flags and settings that every instance shares. Setup and Init set them, and Finish
     * resets most of them, but the test device ID and child targeting are kept.
     */
    private static boolean m_SetupFinished = false;
    private static boolean m_Inited = false;
    private static String m_BannerUID = "";
    private static int m_BannerGravity = Gravity.BOTTOM;
    private static boolean m_BannerVisible = false;
    private static boolean m_BannerLoaded = false;
    private static String m_InterstitialUID = "";
    private static String m_TestDeviceID = "";
    private static boolean m_ChildTargeting = false;

    private final Runnable m_ShowBannerRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (!m_PopUp.isShowing())
            {
                m_PopUp.showAtLocation(m_MainLayout, m_BannerGravity, 0, 0);
            }
        }
    };

    public TamiAdMob()
    {

    }

    /**
     * Records the ad unit IDs and resets the banner to hidden at the bottom. Passing an empty or
     * null ID makes Init skip that ad type.
     */
    public void Setup(String InterstitialUID, String BannerUID)
    {
        TamiAdMob.m_InterstitialUID = InterstitialUID;
        TamiAdMob.m_BannerUID = BannerUID;
        TamiAdMob.m_BannerGravity = Gravity.BOTTOM;
        TamiAdMob.m_BannerVisible = false;

        m_AdView          = null;
        m_InterstitialAd  = null;

        TamiAdMob.m_SetupFinished = true;
    }

    /**
     * Read each time a request is built, so a change also affects later interstitial reloads.
     */
    public void SetTestDeviceID(String ID)
    {
        TamiAdMob.m_TestDeviceID = ID;
    }

    public void SetChildTargeting(boolean child_targeting)
    {
        TamiAdMob.m_ChildTargeting = child_targeting;
    }

    /**
     * If Setup has not run, only an error is logged and m_Inited stays false, so every show call
     * does nothing. Otherwise a banner is built only for a non-empty banner ID, and an
     * interstitial only for a non-empty interstitial ID.
     */
    public void Init(final NativeActivity activity)
    {
        Log.d(TAG, "TAMI: AdMob initialization ...");

        if (!m_SetupFinished)
        {
            Log.e(TAG, "The Setup method not have been called!");
        }
        else
        {
            m_handler = new Handler();

            if (m_BannerUID != null && !m_BannerUID.isEmpty())
            {
                m_AdView = new AdView(activity);
                m_AdView.setAdSize(AdSize.BANNER);
                m_AdView.setAdUnitId(m_BannerUID);
                m_AdView.loadAd(getNewAdRequest());
                // The banner lives in a popup rather than in the activity layout, and is placed
                // over the main layout when shown.
                m_PopUp = new PopupWindow(activity);

                // These are fixed width and height values in pixels. The window layout mode set
                // next asks for wrap-content sizing.
                m_PopUp.setWidth(320);
                m_PopUp.setHeight(50);
                m_PopUp.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                m_PopUp.setClippingEnabled(false);
                m_PopUp.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                m_Layout = new LinearLayout(activity);
                m_Layout.setPadding(-5, -5, -5, -5);
                m_MainLayout = new LinearLayout(activity);

                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);

                m_Layout.setOrientation(LinearLayout.VERTICAL);
                m_Layout.addView(m_AdView, params);
                m_PopUp.setContentView(m_Layout);
                // Replaces the activity's content with an empty layout. That layout is the popup's
                // anchor and the view whose post method queues the show and hide work.
                activity.setContentView(m_MainLayout, params);

                m_AdView.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdLoaded()
                    {
                        // Once the banner is loaded, a ShowBanner that was called earlier takes
                        // effect now, because internalShowBanner requires both flags.
                        TamiAdMob.m_BannerLoaded = true;
                        if (TamiAdMob.m_BannerVisible)
                        {
                            internalShowBanner();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode)
                    {
                        // Clearing the flag keeps internalShowBanner from showing an empty popup.
                        // Nothing here retries the banner.
                        TamiAdMob.m_BannerLoaded = false;
                    }
                });
            }

            // Create the interstitial.
            if (m_InterstitialUID != null && !m_InterstitialUID.isEmpty())
            {
                m_InterstitialAd = new InterstitialAd(activity);
                m_InterstitialAd.setAdUnitId(m_InterstitialUID);

                m_InterstitialAd.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdLoaded()
                    {
                        Log.d(TAG, "onAdLoaded - Ad loaded successfull!");
                    }

                    @Override
                    public void onAdClosed()
                    {
                        // Each dismissed interstitial starts loading its replacement, so one is
                        // ready for the next ShowInterstitial.
                        requestNewInterstitial();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode)
                    {
                        Log.d(TAG, "Interstitial failed to load: " + errorCode);
                        Log.d(TAG, "Try again after 60 secs ...");
                        // Each failed load schedules one retry 60 000 ms later on m_handler. If
                        // that retry fails, the listener schedules another, which repeats until a
                        // load succeeds or Finish clears the handler.
                        m_handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    Log.d(TAG, "Interstitial periodic task tick.");
                                    requestNewInterstitial();
                                }
                                catch (Exception e)
                                {
                                    Log.e(TAG, "onAdFailedLoad catched exception!", e);
                                }
                            }
                        }, 60 * 1000);
                    }
                });

                // The first interstitial load is delayed by 3 000 ms rather than started inside
                // Init. An exception is logged instead of thrown into the looper.
                m_handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Log.d(TAG, "First time Interstitial request.");
                            requestNewInterstitial();
                        }
                        catch (Exception e)
                        {
                            Log.e(TAG, "Request interstitial catched exception!", e);
                        }
                    }
                }, 3 * 1000);
            }

            // Set even when both IDs were empty. In that case the show methods still find no ad
            // object and do nothing.
            m_Inited = true;
        }
    }

    /**
     * Builds a fresh request on each call. A non-empty test device ID also marks the emulator as a
     * test device, and the child-directed tag is always applied.
     */
    private AdRequest getNewAdRequest()
    {
        AdRequest ar;

        if (m_TestDeviceID != null && !m_TestDeviceID.isEmpty())
        {
            ar = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(m_TestDeviceID)
                .tagForChildDirectedTreatment(m_ChildTargeting)
                .build();
        }
        else
        {
             ar = new AdRequest.Builder()
                .tagForChildDirectedTreatment(m_ChildTargeting)
                .build();
        }

        return ar;
    }

    private void internalShowBanner()
    {
        if (m_Inited && m_AdView != null && m_BannerLoaded && m_BannerVisible && !m_PopUp.isShowing())
        {
            // The popup is shown from a runnable posted to the main layout, so the UI work runs on
            // that view's thread. isShowing is checked again inside because two posts queued back
            // to back would otherwise both show it. The runnable is one field so that Finish can
            // cancel it.
            m_MainLayout.post(m_ShowBannerRunnable);
        }
    }

    /**
     * The gravity is stored even if the banner has not loaded yet. If the popup is already
     * showing, the new gravity is not applied until it is hidden and shown again.
     */
    public void ShowBanner(int BannerGravity)
    {
        TamiAdMob.m_BannerVisible = true;
        TamiAdMob.m_BannerGravity = BannerGravity;

        internalShowBanner();
    }

    /**
     * As with showing, dismissal is posted to the main layout, and isShowing is checked again when
     * the runnable runs.
     */
    private void internalHideBanner()
    {
        if (m_Inited && m_AdView != null && m_PopUp.isShowing())
        {
            m_MainLayout.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (m_PopUp.isShowing())
                    {
                        m_PopUp.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Clearing the flag first also stops a later onAdLoaded from showing the banner.
     */
    public void HideBanner()
    {
        TamiAdMob.m_BannerVisible = false;

        internalHideBanner();
    }

    /**
     * Does nothing if there is no interstitial, for example after Finish has cleared it.
     */
    private void requestNewInterstitial()
    {
        Log.d(TAG, "Request new interstitial...");

        AdRequest ar = getNewAdRequest();

        if (ar != null && m_InterstitialAd != null)
        {
            m_InterstitialAd.loadAd(ar);
        }
    }

    /**
     * The first chain only logs why nothing is shown. The second check repeats the same conditions
     * and is the one that decides.
     */
    public void ShowInterstitial()
    {
        if (!m_Inited)
        {
            Log.d(TAG, "AdMob plugin wasn't initialized yet!");
        }
        else if(m_InterstitialAd == null)
        {
            Log.d(TAG, "Interstitial wasn't initialized yet!");
        }
        else if(!m_InterstitialAd.isLoaded())
        {
            Log.d(TAG, "The interstitial wasn't loaded yet!");
        }

        if (m_Inited && m_InterstitialAd != null && m_InterstitialAd.isLoaded())
        {
            m_InterstitialAd.show();
        }
    }

    public void Finish()
    {
        if (m_MainLayout != null)
        {
            // Drops a queued show, so the popup does not appear after teardown.
            m_MainLayout.removeCallbacks(m_ShowBannerRunnable);
        }

        if (m_handler != null)
        {
            // A null token removes every pending runnable, including the first request and any
            // retry chain.
            m_handler.removeCallbacksAndMessages(null);
        }

        if (m_AdView != null)
        {
            // Clears the visibility flag and posts a dismiss for a popup that is still showing,
            // before the AdView is destroyed.
            HideBanner();

            m_AdView.removeAllViews();
            m_AdView.destroy();
            m_AdView = null;
        }

        if (m_InterstitialAd != null)
        {
            m_InterstitialAd = null;
        }

        // With these IDs set to null and the setup flag cleared, a new Init only logs an error
        // until Setup supplies the IDs again.
        m_InterstitialUID = null;
        m_BannerUID = null;

        m_SetupFinished = false;
        m_Inited = false;
        m_BannerLoaded = false;
    }

    /**
     * Resume and Pause reach the AdView only while the banner is wanted visible, so a hidden
     * banner is left as it is.
     */
    public void Resume()
    {
        if (m_AdView != null && m_BannerVisible)
        {
            m_AdView.resume();
        }
    }

    public void Pause()
    {
        if (m_AdView != null && m_BannerVisible)
        {
            m_AdView.pause();
        }
    }

    /**
     * Returns the AdView's laid-out height in pixels, or 0 when there is no banner or it is
     * hidden. It can also be 0 before the view has been laid out.
     */
    public int GetAdHeight()
    {
        if (m_AdView != null && m_BannerVisible)
        {
            return m_AdView.getHeight();
        }
        else
        {
            return 0;
        }
    }
}
