package com.alnovia.weatherdiagrams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AperturaActivityTest {

    @Test
    public void launcherOpensSplashWhichStartsMainAndFinishes() throws Exception {
        Activity splash = Screens.launch().get();
        assertTrue(splash instanceof AperturaActivity);
        // the splash's thread starts MainActivity, then finishes
        Screens.waitFor(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
