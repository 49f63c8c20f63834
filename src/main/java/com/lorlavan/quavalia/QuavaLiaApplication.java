/*
 * Sets up process-wide state when the app starts. It fetches the audio service, stores this
 * instance in a static field for getSharedApplication, and installs multidex. It starts
 * Crashlytics through Fabric and applies the saved locale through LocalizationModel.
 */
package com.lorlavan.quavalia;

import android.content.Context;
import android.media.AudioManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.lorlavan.quavalia.Localization.ILocaleApplication;
import com.lorlavan.quavalia.Localization.LocalizationModel;

import io.fabric.sdk.android.Fabric;

public class QuavaLiaApplication extends MultiDexApplication implements ILocaleApplication {
    private static QuavaLiaApplication sharedInstance;
    /**
     * The same instance is passed to Fabric, so getCrashLytics returns the kit Fabric was started
     * with.
     */
    private Crashlytics crashlytics;
    private LocalizationModel localizationModel;
    AudioManager audioManager;

    @Override
    public void onCreate() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        sharedInstance = this;
        MultiDex.install(this);

        crashlytics = new Crashlytics();
        Fabric.with(this, crashlytics, new Crashlytics());
        setupLocalization();
        super.onCreate();
    }

    public Crashlytics getCrashLytics() {
        return crashlytics;
    }

    private void setupLocalization() {
        // Built from the application context, so the model does not hold on to any activity.
        localizationModel = new LocalizationModel(getApplicationContext());
        localizationModel.setAppLocaleToSelected();
    }

    /**
     * Returns null until onCreate has run, because sharedInstance is only set there.
     */
    public static ILocaleApplication getSharedApplication() {
        return sharedInstance;
    }

    @Override
    public LocalizationModel getLocalizationModel() {
        return localizationModel;
    }
}
