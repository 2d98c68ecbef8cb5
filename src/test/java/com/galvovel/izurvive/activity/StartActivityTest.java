/*
 * Checks that StartActivity routes the first run to onboarding and records the version code, and
 * that a later run goes straight to the main screen.
 */
package com.galvovel.izurvive.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import com.galvovel.izurvive.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class StartActivityTest {

    /**
     * Each call builds a new StartActivity. The shared preferences it writes persist between the
     * two calls within one test, which is what separates the first run from the second.
     */
    private String nextScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        return shadowOf(start).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theFirstRunShowsOnboardingAndLaterRunsTheMainScreen() {
        assertEquals(BoardingActivity.class.getName(), nextScreen());
        // The version code stored on the first run is 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getInt("version_code", 0));

        assertEquals(MainActivity.class.getName(), nextScreen());
    }
}
