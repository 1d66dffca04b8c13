// Stand-in for the game's native engine: under Robolectric, NativeActivity.onCreate runs the plain
// Activity.onCreate and loads no native library.
package com.tami.activity;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity
{
    @RealObject private NativeActivity m_Activity;

    /**
     * Unlike the real NativeActivity.onCreate, this takes no window surface or input queue and
     * sets no content view.
     */
    @Implementation
    protected void onCreate(Bundle savedInstanceState)
    {
        reflector(ActivityReflector.class, m_Activity).onCreate(savedInstanceState);
    }

    @ForType(Activity.class)
    interface ActivityReflector
    {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}
