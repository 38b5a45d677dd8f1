/*
 * Checks the place search screen against the search server's answers: which results it lists and
 * in what order, how a picked place is stored, and what an empty query or an unreachable server
 * leaves. JUnit makes a new instance per test, so each test starts from a fresh activity and list.
 */
package com.alnovia.weatherdiagrams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SearchLocationActivityTest {

    private final SearchLocationActivity activity = Robolectric.setupActivity(SearchLocationActivity.class);
    private final ListView list = activity.findViewById(R.id.listLocalita);

    /** Types the text, presses search and waits until the search's progress dialog closes. */
    private void search(String text) throws Exception {
        ((EditText) activity.findViewById(R.id.searchLocation)).setText(text);
        activity.findViewById(R.id.searchButton).performClick();
        // The progress dialog is taken right after the click, so waiting for it to close waits for
        // that search's results.
        Dialog progress = ShadowDialog.getLatestDialog();
        Screens.waitFor(() -> !progress.isShowing());
    }

    @Test
    public void searchListsPopulatedPlacesInTheServersOrder() throws Exception {
        search("pal");
        ListAdapter rows = list.getAdapter();
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            names.add(((Map<?, ?>) rows.getItem(i)).get("name"));
        }
        // not "Palazzo dei Normanni", a building
        assertEquals(List.of("Palermo", "Palazzolo Acreide", "Palagonia", "Palma di Montechiaro", "Palmi"), names);
        // With no convertView the adapter inflates a fresh row; text2 joins region and country
        // with ", ".
        View last = rows.getView(4, null, list);
        assertEquals("Palmi", ((TextView) last.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Calabria, Italia", ((TextView) last.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void pickingAPlaceStoresItAndFinishes() throws Exception {
        search("Enna");
        list.performItemClick(null, 0, 0);
        SharedPreferences place = activity.getSharedPreferences("WeatherDiagrams", Context.MODE_PRIVATE);
        // getAll must equal exactly these six strings, so picking stores no other key.
        assertEquals(Map.of("name", "Enna", "latitude", "37.56705", "longitude", "14.27909", "altitude", "931",
                "regionName", "Sicilia", "stateName", "Italia"), place.getAll());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptySearchListsNothing() throws Exception {
        search("");
        // An empty query leaves the list with no adapter rather than an empty one.
        assertNull(list.getAdapter());
    }

    @Test
    public void unreachableServerShowsErrore() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Pointing the HTTP proxy at port 1 makes the request fail to connect; finally puts the
        // old port back so later tests reach the server.
        System.setProperty("http.proxyPort", "1");
        try {
            search("Palermo");
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // The error dialog can come after the progress one closes, so the wait keeps idling the
        // main looper until a showing dialog is titled "Errore".
        Screens.waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog.isShowing() && "Errore".equals(shadowOf(dialog).getTitle().toString());
        });
        assertNull(list.getAdapter());
    }
}
