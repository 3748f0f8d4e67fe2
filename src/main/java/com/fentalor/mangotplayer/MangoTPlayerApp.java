package com.fentalor.mangotplayer;

import androidx.multidex.MultiDexApplication;

import c.c.f.b.a.c_2;

import io.fabric.sdk.android.Fabric;

/**
 * [APP 초기화]
 * 앱 초기화
 */
public class MangoTPlayerApp extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // A failure here is only logged, so app startup continues regardless.
        try {
            Fabric.with(this, new c.a.a.a_2());
            c_2.a(this);
            c.c.h.m.c_2.a(R.drawable.cover).a();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
