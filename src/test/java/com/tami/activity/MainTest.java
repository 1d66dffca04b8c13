/*
 * Drives Main through its lifecycle under Robolectric and checks what the activity and its ad
 * plugin do: window flags, the Flurry session, the vibration pattern, the privacy-policy dialog,
 * and the banner and interstitial ads. Most checks read private fields of the plugin and of the
 * stub ad classes by reflection, and move the main looper's clock forward to reach delayed work.
 * create runs only onCreate, so AdsInit, which Main.onStart calls, has not run yet; launch takes
 * the activity on to visible. Stub ad loads succeed only while Robolectric reports a connected
 * active network, which network can switch.
 */
package com.tami.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.galmelin.TheMouseOnTheScreenForACat.Main;
import ru.welriro.plugins.admob.TamiAdMob;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
    private ActivityController<Main> controller;
    private Main main;
    private TamiAdMob ads;

    /**
     * ads stays the same plugin object for the activity's whole life: Finish clears its fields and
     * a later start fills the same object again.
     */
    private void create()
    {
        controller = Robolectric.buildActivity(Main.class).create();
        main = controller.get();
        ads = ((TamiActivityYandex) main).m_AdMob;
    }

    private void launch()
    {
        create();
        controller.start().resume().visible();
    }

    private static ShadowLooper looper()
    {
        return shadowOf(Looper.getMainLooper());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws ReflectiveOperationException
    {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /**
     * Reads a field of the AdRequest last passed to the ad's load; null means loadAd has not been
     * called on that ad yet.
     */
    private static <T> T request(Object ad, String name) throws ReflectiveOperationException
    {
        Object request = field(field(ad, "m_Load"), "request");
        return request == null ? null : field(request, name);
    }

    /**
     * Null until some popup has been shown; a dismissed popup is still returned, with isShowing
     * false.
     */
    private PopupWindow banner()
    {
        return shadowOf(main.getApplication()).getLatestPopupWindow();
    }

    /**
     * Returns the network that was active before, so a test can pass null to go offline and later
     * restore the returned value.
     */
    private NetworkInfo network(NetworkInfo active)
    {
        ConnectivityManager connectivity =
            (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo previous = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(active);
        return previous;
    }

    @Test
    public void launchSetsWindowStartsFlurryAndHandsOnAdIds() throws Exception
    {
        launch();
        WindowManager.LayoutParams window = main.getWindow().getAttributes();
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
            window.layoutInDisplayCutoutMode);
        assertTrue(FlurryAgent.isSessionActive());
        assertEquals("YOUR_BANNER_AD_UNIT_ID", field(field(ads, "m_AdView"), "m_AdUnitId"));
        assertEquals("YOUR_INTERSTITIAL_AD_UNIT_ID", field(field(ads, "m_InterstitialAd"), "m_AdUnitId"));
    }

    @Test
    public void startRequestsBannerAndInterstitialThreeSecondsLater() throws Exception
    {
        create();
        controller.start();
        InterstitialAd interstitial = field(ads, "m_InterstitialAd");
        // The banner is requested at start itself, but the interstitial waits: at 2990 ms it has
        // no request, and the 10 ms that reach 3000 ms run both its request and the load answer
        // that request posts.
        assertNotNull(request(field(ads, "m_AdView"), "testDevices"));
        looper().idleFor(Duration.ofMillis(2990));
        assertNull(request(interstitial, "testDevices"));
        looper().idleFor(Duration.ofMillis(10));
        assertTrue(interstitial.isLoaded());
    }

    @Test
    public void stopFinishesAdsAndNextStartSetsThemUpAgain() throws Exception
    {
        launch();
        // The following start runs AdsInit again, which builds new ads in the same plugin object.
        controller.pause().stop();
        assertNull(field(ads, "m_AdView"));
        assertNull(field(ads, "m_InterstitialAd"));
        controller.start();
        assertNotNull(field(ads, "m_AdView"));
        assertNotNull(field(ads, "m_InterstitialAd"));
    }

    @Test
    public void vibroPlaysThePatternOnce()
    {
        launch();
        main.Vibro();
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[] {0, 50, 100, 50, 100, 50, 100, 50, 100}, shadowOf(vibrator).getPattern());
        // A repeat of -1 means the pattern plays once; the values alternate off and on times in
        // milliseconds, starting with no wait.
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }

    private void pressPrivacyPolicyOk() throws InterruptedException
    {
        // The call comes from another thread; join and then idle let whatever ShowDialogPP posted
        // to the main looper run before the dialog is read.
        Thread engine = new Thread(main::ShowDialogPP);
        engine.start();
        engine.join();
        looper().idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Redirection", shadowOf(dialog).getTitle());
        // The second idle lets the click's result, an opened browser or a toast, happen before the
        // caller checks it.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        looper().idle();
    }

    @Test
    public void showDialogPPFromAnotherThreadOpensThePolicy() throws Exception
    {
        launch();
        pressPrivacyPolicyOk();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://privacy.example/policy", intent.getDataString());
    }

    @Test
    public void showDialogPPWithNoBrowserShowsToast() throws Exception
    {
        launch();
        // With activity checks on, starting an intent that no activity can handle throws
        // ActivityNotFoundException, which stands in for a device with no browser.
        shadowOf(main.getApplication()).checkActivities(true);
        pressPrivacyPolicyOk();
        assertEquals("Unable to open the Internet browser", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerShowsAtGravityReportsHeightAndHides()
    {
        launch();
        ads.ShowBanner(Gravity.TOP);
        looper().idle();
        assertTrue(banner().isShowing());
        View root = banner().getContentView().getRootView();
        assertEquals(Gravity.TOP, ((WindowManager.LayoutParams) root.getLayoutParams()).gravity);
        // 50 is the stub banner size's 50 dp height at Robolectric's default density of 1.
        assertEquals(50, ads.GetAdHeight());

        ads.HideBanner();
        looper().idle();
        assertFalse(banner().isShowing());
        assertEquals(0, ads.GetAdHeight());
    }

    @Test
    public void bannerShowsOnlyOnceItsAdHasLoaded()
    {
        launch();
        controller.pause().stop();
        // With no network the banner load fails, so the show puts up no popup; online keeps the
        // earlier network for the restore below.
        NetworkInfo online = network(null);
        main.AdsInit();
        ads.ShowBanner(Gravity.BOTTOM);
        looper().idle();
        assertNull(banner());

        network(online);
        // Back online, a hide called right after the show, before the looper runs, still leaves no
        // popup.
        main.AdsInit();
        ads.ShowBanner(Gravity.BOTTOM);
        ads.HideBanner();
        looper().idle();
        assertNull(banner());

        // Finish first so AdsInit sets the ads up afresh; ShowBanner is called before the looper
        // has run the new load's answer, yet the banner shows after idle.
        ads.Finish();
        main.AdsInit();
        ads.ShowBanner(Gravity.TOP);
        looper().idle();
        assertTrue(banner().isShowing());
    }

    @Test
    public void interstitialShowsOnceLoadedAndClosingRequestsTheNext()
    {
        create();
        // Before start there is no interstitial yet, and just after start it is not loaded, so
        // neither call opens a dialog.
        ads.ShowInterstitial();
        controller.start();
        ads.ShowInterstitial();
        assertNull(ShadowDialog.getLatestDialog());

        // At 3 s the request and its answer run, so this show opens the dialog and uses up the
        // load; the next show then finds nothing loaded and opens no new dialog.
        looper().idleFor(Duration.ofSeconds(3));
        ads.ShowInterstitial();
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        ads.ShowInterstitial();
        assertSame(interstitial, ShadowDialog.getLatestDialog());

        // Dismissing calls onAdClosed, which requests the next ad; idle runs only what is due now,
        // so that request is made without the 3 s start delay and loads in the same idle.
        interstitial.dismiss();
        looper().idle();
        ads.ShowInterstitial();
        assertNotSame(interstitial, ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedInterstitialIsRequestedAgainEveryMinute() throws Exception
    {
        create();
        NetworkInfo online = network(null);
        controller.start();
        InterstitialAd interstitial = field(ads, "m_InterstitialAd");
        // Offline, the first request at 3 s fails, and so does the retry at 63 s.
        looper().idleFor(Duration.ofSeconds(63));
        assertFalse(interstitial.isLoaded());

        network(online);
        // The next retry is due at 123 s: 59 s more reaches 122 s with nothing loaded, and one
        // more second loads it.
        looper().idleFor(Duration.ofSeconds(59));
        assertFalse(interstitial.isLoaded());
        looper().idleFor(Duration.ofSeconds(1));
        assertTrue(interstitial.isLoaded());
    }

    @Test
    public void pauseAndResumeReachTheBannerOnlyWhileVisible() throws Exception
    {
        launch();
        Object adView = field(ads, "m_AdView");
        controller.pause();
        // Pause reaches the banner only after ShowBanner has been called, even though the looper
        // has not yet run that show.
        assertFalse(field(adView, "m_Paused"));
        controller.resume();

        ads.ShowBanner(Gravity.BOTTOM);
        controller.pause();
        assertTrue(field(adView, "m_Paused"));
        controller.resume();
        assertFalse(field(adView, "m_Paused"));
    }

    @Test
    public void finishClearsEverythingAndInitThenNeedsSetup() throws Exception
    {
        launch();
        ads.ShowBanner(Gravity.BOTTOM);
        looper().idle();
        Object adView = field(ads, "m_AdView");

        ads.Finish();
        looper().idle();
        assertFalse(banner().isShowing());
        // Finish also clears the ids that Setup stored, so Init on its own builds neither ad.
        assertTrue(field(adView, "m_Destroyed"));
        ads.Init(main);
        assertNull(field(ads, "m_AdView"));
        assertNull(field(ads, "m_InterstitialAd"));

        // The first request that was pending at Finish does not reach the next interstitial.
        looper().idleFor(Duration.ofSeconds(1));
        main.AdsInit();
        InterstitialAd next = field(ads, "m_InterstitialAd");
        // The old request was due at 3 s and this idle reaches exactly 3 s, while next's own
        // request is due at 4 s, so an unloaded next shows that the old request was dropped.
        looper().idleFor(Duration.ofSeconds(2));
        assertFalse(next.isLoaded());

        // A show that is still queued at Finish does not show the finished banner.
        ads.ShowBanner(Gravity.BOTTOM);
        ads.Finish();
        looper().idle();
        // Had the queued show run, the latest popup would be showing.
        assertFalse(banner().isShowing());
    }

    @Test
    public void emptyBannerIdBuildsNoBanner() throws Exception
    {
        create();
        ads.Setup("YOUR_INTERSTITIAL_AD_UNIT_ID", "");
        ads.Init(main);
        ads.ShowBanner(Gravity.BOTTOM);
        looper().idle();
        // With no AdView built, ShowBanner has nothing to show, while the interstitial is still
        // built from its own id.
        assertNull(banner());
        assertNotNull(field(ads, "m_InterstitialAd"));
    }

    @Test
    public void requestSettingsShapeLaterRequests() throws Exception
    {
        create();
        ads.SetTestDeviceID("test-device");
        ads.SetChildTargeting(true);
        controller.start();
        Object adView = field(ads, "m_AdView");
        // Settings made before start shape the requests that AdsInit makes there: the emulator id
        // comes first, then the added device, and the child-directed tag is set.
        assertEquals(List.of("emulator", "test-device"), request(adView, "testDevices"));
        assertTrue(request(adView, "childDirected"));
    }
}
