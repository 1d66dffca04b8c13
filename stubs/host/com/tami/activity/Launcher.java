// The start: takes Main through its life in Robolectric as Android would, does the native engine's
// part through the methods that it calls over JNI, and prints what the host shows after each step.
package com.tami.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.flurry.android.FlurryAgent;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.galmelin.TheMouseOnTheScreenForACat.Main;
import ru.welriro.plugins.admob.TamiAdMob;

@RunWith(RobolectricTestRunner.class)
public class Launcher
{
    public static void main(String[] args)
    {
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static void show(String step, String what)
    {
        System.out.println(step + ": " + what);
    }

    @Test
    public void run() throws InterruptedException
    {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).create();
        Main main = controller.get();
        TamiAdMob ads = ((TamiActivityYandex) main).m_AdMob;
        WindowManager.LayoutParams window = main.getWindow().getAttributes();
        show("create", main.getPackageName() + ", keep screen on "
            + ((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) + ", no limits "
            + ((window.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0) + ", cutout mode "
            + window.layoutInDisplayCutoutMode + ", Flurry session active " + FlurryAgent.isSessionActive());

        controller.start().resume().visible();
        show("start, resume, visible", "Flurry session active " + FlurryAgent.isSessionActive());

        main.Vibro();
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        show("Vibro", "pattern " + Arrays.toString(shadowOf(vibrator).getPattern())
            + ", repeat " + shadowOf(vibrator).getRepeat());

        main.ShowDialogPP();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        show("ShowDialogPP", "dialog \"" + shadowOf(dialog).getTitle() + "\" showing " + dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        show("OK", started != null ? "started " + started.getAction() + " " + started.getData()
            : "toast \"" + ShadowToast.getTextOfLatestToast() + "\"");

        ads.ShowBanner(Gravity.BOTTOM);
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow banner = shadowOf(main.getApplication()).getLatestPopupWindow();
        show("ShowBanner(BOTTOM)", "banner showing " + (banner != null && banner.isShowing())
            + ", GetAdHeight " + ads.GetAdHeight());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ads.ShowInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog interstitial = ShadowDialog.getLatestDialog();
        show("ShowInterstitial", "interstitial showing " + (interstitial != dialog && interstitial.isShowing()));

        controller.pause();
        show("pause", "banner showing " + banner.isShowing());
        controller.stop();
        shadowOf(Looper.getMainLooper()).idle();
        // Flurry ends a session once the app has been away for its continue-session time (10 s).
        for (int wait = 0; wait < 150 && FlurryAgent.isSessionActive(); wait++)
        {
            Thread.sleep(100);
        }
        show("stop", "banner showing " + banner.isShowing() + ", Flurry session active "
            + FlurryAgent.isSessionActive());
        controller.destroy();
        show("destroy", "destroyed " + main.isDestroyed());
    }
}
