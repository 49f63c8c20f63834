/*
 * Robolectric tests of Utility's static rules, run with static state wiped first by
 * TestState.reset. The window helper writes a start time, a stop time and ticked weekdays. The
 * schedule test rewrites that window between assertions, so now falls before, inside and after it.
 * The other tests cover the minute-level stop-before-start check, the volume percentage, the
 * pause-on-music rule with its canShowMusicPause flag, and the service's onCreate reopening the
 * shared store the settings wrote to.
 */
package com.lorlavan.quavalia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    private final Context c = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestState.reset();
    }

    /**
     * Each call overwrites the previous window: both times with their hour-minute keys, then the
     * seven weekday flags, indexed 0 for Sunday through 6 for Saturday as Calendar.DAY_OF_WEEK - 1
     * gives.
     */
    private void window(long start, long stop, int[] days) {
        Utility.addTimeToPreferences(c, c.getString(R.string.start_time_key), start, c.getString(R.string.start_time_hour_minute_key), "");
        Utility.addTimeToPreferences(c, c.getString(R.string.stop_time_key), stop, c.getString(R.string.stop_time_hour_minute_key), "");
        Utility.addWeekDaysToPreferences(days);
    }

    // Jobs 5, 14: no listening only with the scheduler on, today ticked and now inside [start, stop).
    @Test
    public void pauseScheduleWindowRule() {
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis(), h = 3600000;
        // Shifts the default zone so that now reads as local noon, which keeps now ± 2 h on the
        // same day. For example, at 15:00 UTC now % 24 h is 15 h, the offset is -3 h and local
        // time is 12:00; the offset stays within ±12 h, so it fits an int.
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * h - now % (24 * h)), "noon"));
        try {
            int[] days = new int[7];
            int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
            days[today] = 1;
            window(now - h, now + h, days);
            // With the scheduler still off, a ticked window containing now does not stop the
            // service.
            assertTrue(Utility.shouldServiceStart(c));
            Utility.setPauseSchedular(c, true);
            assertFalse(Utility.shouldServiceStart(c));
            assertFalse(Utility.canReactToSound(c));
            // A window still ahead of now lets sound be reacted to again, and one already past
            // (below) lets the service start.
            window(now + h, now + 2 * h, days);
            assertTrue(Utility.canReactToSound(c));
            window(now - 2 * h, now - h, days);
            assertTrue(Utility.shouldServiceStart(c));
            // Moving the tick to tomorrow takes today out of the rule even though now is inside
            // the times.
            days[today] = 0;
            days[(today + 1) % 7] = 1;
            window(now - h, now + h, days);
            assertTrue(Utility.shouldServiceStart(c));
        } finally {
            // The default zone is JVM-wide, so it is put back even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    // Job 14: Apply rejects a stop time before the start time, to the minute.
    @Test
    public void findDurationDiffTellsStopBeforeStart() {
        assertTrue(Utility.findDurationDiff("10:30", "10:15"));
        assertFalse(Utility.findDurationDiff("09:45", "10:30"));
    }

    // Job 11: the stored app volume shown as a percentage of the music maximum.
    @Test
    public void volumePercentageOfMusicMaximum() {
        Utility.initializeSharedPreference(c);
        Utility.setTheVolChoiceApp(7);
        AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        // With a music maximum of 15, 7 * 100 / 15 in integer arithmetic is 46, the value expected
        // here.
        assertEquals(46, Utility.getTheVolChoiceInPercentage(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 100));
    }

    // Job 15: with the settings' pause-on-music box ticked, playing music blocks reacting and is noted.
    @Test
    public void musicRuleBothWays() {
        // The box is written straight to the default preferences under its settings key, as the
        // settings screen would write it.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("stop_On_music_preference", true).commit();
        assertTrue(Utility.canReactOnMusicPlayer(c));
        assertFalse(Utility.canShowMusicPause);
        // Robolectric's AudioManager shadow now reports music playing, so the rule refuses and
        // sets canShowMusicPause.
        shadowOf((AudioManager) c.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        assertFalse(Utility.canReactOnMusicPlayer(c));
        assertTrue(Utility.canShowMusicPause);
        // Music is still playing here, so the true result shows that unticking the box alone lifts
        // the block.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putBoolean("stop_On_music_preference", false).commit();
        assertTrue(Utility.canReactOnMusicPlayer(c));
    }

    // Jobs 6, 9: a choice the settings write is what the service reads from the store its onCreate opens.
    @Test
    public void settingsValueReadBackThroughServiceStore() {
        Utility.setSoundChoice(c, false);
        // Dropping the store makes the non-null check below prove that the service's onCreate
        // opened it again, rather than finding the one setSoundChoice used.
        Utility.sharedPreferences = null;
        RecognizerMonitoringService s = Robolectric.buildService(RecognizerMonitoringService.class).create().get();
        assertNotNull(Utility.sharedPreferences);
        assertFalse(Utility.getSoundChoice(s));
    }
}
