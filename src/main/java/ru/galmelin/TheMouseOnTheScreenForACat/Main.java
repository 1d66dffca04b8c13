/*
 * Adds screen settings, Flurry analytics and ad unit IDs to its base activity on creation,
 * initialises ads on every start and ends the Flurry session on stop. It also offers a short
 * vibration burst and a privacy-policy dialog whose button opens the policy page in a browser.
 */
package ru.galmelin.TheMouseOnTheScreenForACat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;

import com.flurry.android.FlurryAgent;
import com.tami.activity.TamiActivityYandex;

public class Main extends TamiActivityYandex {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TamiKeepScreenOn();
        TamiExtendViewToEdges();

        /* Configuring Flurry SDK. */
        new FlurryAgent.Builder()
            .withLogEnabled(false)
            .build(this, "YOUR_FLURRY_API_KEY");

        AdsSetInterstitialId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdsSetBannerId("YOUR_BANNER_AD_UNIT_ID");
    }

    @Override
    public void onStart() {
        super.onStart();
        AdsInit();
    }

  @Override
  public void onStop() {
    super.onStop();
    FlurryAgent.onEndSession(this);
  }

    public void Vibro() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The first value is a start delay, and the rest alternate between on and off times, so
        // this gives four 50 ms pulses 100 ms apart, about 600 ms in all.
        long[] pattern = {
                0,  // Start immediately
                50, 100, 50, 100, 50, 100, 50, 100
        };
        // A repeat index of -1 plays the pattern once.
        v.vibrate(pattern, -1);
    }

    protected void presentPrivacyPolicy(Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle("Redirection").setMessage("You will be redirected to a page with our privacy policy.").setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // If no app can open the link, startActivity throws, and the toast reports it
                // instead of letting the activity crash.
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://privacy.example/policy"));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    Toast("Unable to open the Internet browser");
                }
            }
        }).show();
    }

    public void ShowDialogPP() {
            // Dialogs must be built on the UI thread, so callers on any thread can use this
            // method.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    presentPrivacyPolicy(Main.this);
                }
            });
        }


}
