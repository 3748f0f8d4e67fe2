/*
 * Application subclass that sets up Crashlytics through Fabric and initializes Fresco at process
 * start, then builds an image request for the cover drawable.
 */
package com.fentalor.mangotplayer;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import io.fabric.sdk.android.Fabric;

/**
 * [APP 초기화]
 * 앱 초기화
 */
public class MangoTPlayerApp extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Any exception from these setup calls is printed and swallowed, so app startup continues
        // even if one of them fails.
        try {
            Fabric.with(this, new Crashlytics());
            Fresco.initialize(this);
            ImageRequestBuilder.newBuilderWithResourceId(R.drawable.cover).build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
