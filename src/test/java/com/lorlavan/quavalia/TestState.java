package com.lorlavan.quavalia;

import com.lorlavan.quavalia.ScreenOnOffBroadCast.ScreenOnOffBroadCast;
import com.lorlavan.quavalia.ad_model.AdModelUtility;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric gives each test a new application but keeps static fields: this clears the app's
 * singletons and flags (all but the upper-case constants) so that each test starts as a new process.
 */
public final class TestState {
    private static final Class<?>[] CLASSES = {Utility.class, MainActivity.class, SoundMeter.class,
            RecognizerModel.class, RecognizerMonitoringService.class, SpeakToStart.class, MyWidgetProvider.class,
            MyWidgetIntentReceiver.class, ScreenOnOffBroadCast.class, AdModelUtility.class, FontHandling.class};

    public static void reset() throws IllegalAccessException {
        for (Class<?> c : CLASSES) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getName().equals(f.getName().toUpperCase())) {
                    continue;
                }
                f.setAccessible(true);
                Class<?> t = f.getType();
                f.set(null, t == boolean.class ? Boolean.FALSE : t == int.class ? Integer.valueOf(0) : null);
            }
        }
    }
}
