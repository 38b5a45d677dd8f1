/*
 * Drives the main screen and checks what it shows, the chart URL it builds for each model, run and
 * chart item, and what sharing, searching, credits, the stored language and the banner start. Most
 * tests store Palermo in the "WeatherDiagrams" preferences before creating the activity, then read
 * the activity's imageUri and wait until the downloaded chart reaches the image view. Expected run
 * stamps come from run(), which applies the rule that a run is used only once it is six hours old.
 */
package com.alnovia.weatherdiagrams;

import static com.alnovia.weatherdiagrams.Screens.settle;
import static com.alnovia.weatherdiagrams.Screens.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String GFS = "https://modeles16.meteociel.fr/modeles/gensp/runs/";
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The place is written before setupActivity, which creates, starts and resumes the screen, so
     * the screen finds it at once; apply updates the in-memory preferences immediately.
     */
    private MainActivity withPalermo() {
        app.getSharedPreferences("WeatherDiagrams", Context.MODE_PRIVATE).edit().putString("name", "Palermo")
                .putString("latitude", "38.11582").putString("longitude", "13.35976").putString("altitude", "14")
                .putString("regionName", "Sicilia").putString("stateName", "Italia").apply();
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** yyyyMMddHH (UTC) of the last run at hour h (of any run when h < 0) that is 6 hours old */
    private static String run(int h) {
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Example, now 14:30 UTC: run(-1) steps back to 08:30 and gives today's date plus 06;
        // run(12) steps back 18 hours to 20:30 yesterday, so yesterday's 12, because today's is
        // only 2.5 hours old; at 19:00 the same call gives today's 12.
        time.add(Calendar.HOUR_OF_DAY, -6 - Math.max(h, 0));
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        day.setTimeZone(time.getTimeZone());
        return day.format(time.getTime()) + String.format("%02d", h < 0 ? time.get(Calendar.HOUR_OF_DAY) / 6 * 6 : h);
    }

    private static Menu topMenu(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static void menu(MainActivity activity, int id) {
        topMenu(activity).performIdentifierAction(id, 0);
    }

    private static void drawer(MainActivity activity, int id) throws Exception {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        settle();
    }

    private static boolean chartShown(MainActivity activity) {
        // Only a bitmap counts as a shown chart; a failed download sets a null bitmap, which can
        // still arrive wrapped in a BitmapDrawable, hence the second check.
        return ((ImageView) activity.findViewById(R.id.model_image)).getDrawable() instanceof BitmapDrawable chart && chart.getBitmap() != null;
    }

    private static String started(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void noPlaceShowsNoticeWhoseOkOpensSearch() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(activity.getString(R.string.presentation), shadowOf(dialog).getMessage().toString());
        // The notice can't be cancelled, so OK is the way on; idling the main looper runs the
        // click's result before the started screen is checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(SearchLocationActivity.class.getName(), started(activity));
    }

    @Test
    public void placeShowsNameAltitudeAndGfsChart3OfLatestRun() throws Exception {
        MainActivity activity = withPalermo();
        assertEquals("Palermo, Sicilia, Italia", ((TextView) activity.findViewById(R.id.nomeLocalita)).getText().toString());
        assertEquals("14 m. s.l.m.", ((TextView) activity.findViewById(R.id.altLocalita)).getText().toString());
        assertTrue(activity.imageUri.startsWith(GFS + run(-1) + "/graphe3_10000___13.35976_38.11582_.gif?"));
        waitFor(() -> chartShown(activity));
        // With Arabic (Egypt) as the default locale, numbers formatted with the locale could use
        // non-ASCII digits; the URL built by a fresh screen must still be plain ASCII.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        assertTrue(withPalermo().imageUri.matches("\\p{ASCII}+"));
    }

    @Test
    public void drawerEcmwfSwitchesTopMenuAndLoadsChart0() throws Exception {
        MainActivity activity = withPalermo();
        drawer(activity, R.id.nav_ecmwf);
        // Switching model rebuilds the top menu: the ECMWF one has nav_t850_zoom and lacks
        // nav_run06.
        assertNotNull(topMenu(activity).findItem(R.id.nav_t850_zoom));
        assertNull(topMenu(activity).findItem(R.id.nav_run06));
        // ECMWF: today's 00 from 06 UTC on, else yesterday's 12
        String latest = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) >= 6 ? run(0) : run(12);
        assertTrue(activity.imageUri.startsWith("https://modeles3.meteociel.fr/modeles/gens/ecmwf/runs/" + latest + "/graphe0_00_0_0_13.35976_38.11582_.gif?"));
        waitFor(() -> chartShown(activity));
    }

    @Test
    public void runItemLoadsThatRunUnderTheSixHourRule() {
        MainActivity activity = withPalermo();
        int[] items = {R.id.nav_run00, R.id.nav_run06, R.id.nav_run12, R.id.nav_run18};
        // Items follow run hours, so index i is hour i*6: the third item, nav_run12, must load
        // run(12).
        for (int i = 0; i < items.length; i++) {
            menu(activity, items[i]);
            assertTrue(activity.imageUri.startsWith(GFS + run(i * 6) + "/graphe3_"));
        }
    }

    @Test
    public void chartItemLoadsItsCodeForTheCurrentModel() throws Exception {
        MainActivity activity = withPalermo();
        // The same chart item maps to a different chart code per model: graphe10 with the GFS
        // default, graphe2 after switching to ECMWF.
        menu(activity, R.id.nav_geop_500);
        assertTrue(activity.imageUri.contains("/graphe10_10000___"));
        drawer(activity, R.id.nav_ecmwf);
        menu(activity, R.id.nav_geop_500);
        assertTrue(activity.imageUri.contains("/graphe2_00_0_0_"));
    }

    @Test
    public void failedChartFetchLeavesNoChart() throws Exception {
        MainActivity activity = withPalermo();
        waitFor(() -> chartShown(activity));
        // A non-numeric longitude makes the next menu action build a chart URL whose fetch is
        // expected to fail and clear the shown chart.
        app.getSharedPreferences("WeatherDiagrams", Context.MODE_PRIVATE).edit().putString("longitude", "east").apply();
        menu(activity, R.id.nav_t2m);
        waitFor(() -> !chartShown(activity));
    }

    @Test
    public void shareSendsTheChartImage() throws Exception {
        MainActivity activity = withPalermo();
        // Captured before sharing; the shared file, read back through its content URI, must match
        // a fresh download of this same URL byte for byte.
        String served = activity.imageUri;
        menu(activity, R.id.share_image);
        // settle waits for the share task's download and runs its onPostExecute, which starts the
        // chooser.
        settle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Intent.createChooser wraps the send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream shared = app.getContentResolver().openInputStream(image); InputStream expected = new URL(served).openStream()) {
            assertArrayEquals(expected.readAllBytes(), shared.readAllBytes());
        }
    }

    @Test
    public void shareWithoutPlaceSendsNothing() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        menu(activity, R.id.share_image);
        // Without settle, an empty queue could only mean the task had not finished yet.
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void searchItemOpensSearch() {
        MainActivity activity = withPalermo();
        menu(activity, R.id.action_search_location);
        assertEquals(SearchLocationActivity.class.getName(), started(activity));
    }

    @Test
    public void creditsOpenTheChartSite() {
        MainActivity activity = withPalermo();
        activity.findViewById(R.id.copyright_item).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.meteociel.fr/", intent.getDataString());
    }

    @Test
    public void storedLanguagePicksTheLocaleOfTheScreensResources() throws Exception {
        // res is private, so it is read by reflection.
        java.lang.reflect.Field res = MainActivity.class.getDeclaredField("res");
        res.setAccessible(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(app.getResources().getConfiguration().getLocales(), ((Resources) res.get(activity)).getConfiguration().getLocales());
        // The language lives in a different preferences file from the place; with none stored the
        // screen's resources share the application's locales, and once "fr" is stored a new
        // screen's resources use French.
        app.getSharedPreferences("WeatherSicilyPrefs", Context.MODE_PRIVATE).edit().putString("Language", "fr").apply();
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("fr", ((Resources) res.get(activity)).getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void bothScreensStartTheirBanner() {
        // A banner's background is set only by loadAd, so a non-null background shows that each
        // screen requested its ad.
        assertNotNull(withPalermo().findViewById(R.id.adView).getBackground());
        assertNotNull(Robolectric.setupActivity(SearchLocationActivity.class).findViewById(R.id.adView).getBackground());
    }
}
