/*
 * Checks the launcher's first screen: a splash that starts the main screen and finishes, and that
 * starts it only once even when left with back or recreated.
 */
package com.alnovia.weatherdiagrams;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

    @Test
    public void splashLeftOrRotatedOpensMainOnce() throws Exception {
        Screens.launch().get().onBackPressed();
        ActivityController<? extends Activity> rotated = Screens.launch().recreate();
        Screens.waitFor(rotated.get()::isFinishing);
        Thread.sleep(100);
        // getNextStartedActivity removes what it returns, so one intent followed by null means the
        // back-pressed splash and the recreated one started the main screen only once between
        // them; the 100 ms pause gives a late thread time to start a second.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
