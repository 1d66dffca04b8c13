// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): only what TamiAdMob calls.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest
{
    public static final String DEVICE_ID_EMULATOR = "emulator";
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    // What the request was given.
    final List<String> testDevices;
    final boolean childDirected;

    private AdRequest(Builder builder)
    {
        testDevices = new ArrayList<>(builder.testDevices);
        childDirected = builder.childDirected;
    }

    public static final class Builder
    {
        private final List<String> testDevices = new ArrayList<>();
        private boolean childDirected;

        public Builder addTestDevice(String deviceId)
        {
            testDevices.add(deviceId);
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected)
        {
            this.childDirected = childDirected;
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest(this);
        }
    }
}
