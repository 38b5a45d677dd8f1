/*
 * Shows a forecast diagram image for a stored location, for the GFS or ECMWF model and a chosen
 * chart type. onResume works out today's and yesterday's UTC dates, getLastRun picks the newest
 * run from the current UTC hour, and reloadData builds the image URL and hands it to LoadImage.
 * The side drawer switches model, and the top menu switches run or chart, opens the location
 * search or shares the current image. These methods share selected_model, tipo_carta,
 * current_date_run, the two date strings, seed and imageUri. The dates must be set before
 * getLastRun runs, and getLastRun must run before reloadData.
 */
package com.alnovia.weatherdiagrams;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.alnovia.weatherdiagrams.Common.LoadImage;
import com.alnovia.weatherdiagrams.Common.ShareImage;
import com.alnovia.weatherdiagrams.Common.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MainActivity extends AppCompatActivity  implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Filled from Util.getResourcesTranslate for the stored language, and every visible string is
     * read from it instead of from the activity's own getString.
     */
    private Resources res;
    /**
     * today_date and yesterday_date are UTC "yyyyMMdd" strings set in onResume; current_date_run
     * is one of them followed by a two-digit run hour: 00, 06, 12 or 18.
     */
    String today_date = "";
    String yesterday_date = "";
    String current_date_run = "";
    /**
     * selected_model chooses both the top menu and the URL pattern. tipo_carta is the chart number
     * placed after "graphe" in the URL, and its defaults match the GFS drawer entry.
     */
    private String selected_model = "GFS";
    private String tipo_carta = "3";
    /**
     * Fixed once per activity instance and appended as a query string, so image URLs from
     * different instances differ.
     */
    private String seed;
    /**
     * Last URL built by reloadData and the one ShareImage receives; it stays empty when no
     * location is stored.
     */
    String imageUri = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // carica le preferenze memorizzate
        SharedPreferences prefs = getSharedPreferences("WeatherSicilyPrefs", Context.MODE_PRIVATE);
        // An empty default means no language has been saved yet.
        String language = prefs.getString("Language", "");
        // imposta la lingua dell'app
        this.res = Util.getResourcesTranslate(this, language);

        setContentView(R.layout.activity_main);

        // crea la toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(res.getString(R.string.app_name));
        setSupportActionBar(toolbar);

        // abilita il drawer layout
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Makes the toolbar's drawer icon match whether the drawer is currently open.
        toggle.syncState();

        // abilita il menu laterale
        NavigationView navigationView = findViewById(R.id.nav_view);
        // 240 out of 255 leaves the drawer slightly see-through.
        navigationView.getBackground().setAlpha(240);
        navigationView.setNavigationItemSelectedListener(this);

        MobileAds.initialize(this);

        // caricamento della banner view
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // imposta la lingua dell'app
        this.res = Util.getResourcesTranslate(this, language);

        // abilita il link dei crediti
        findViewById(R.id.copyright_item).setOnClickListener(v -> Util.open_website(MainActivity.this, "https://www.meteociel.fr/"));

        // genera una stringa per evitare il caching dell'immagine
        seed = String.valueOf(System.currentTimeMillis());
    }

    /**
     * Gestione della scelta di una voce dal menu di sinistra.
     *
     * @param menuItem la voce di menu scelta
     **/
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // estrae la voce di menu scelta
        int id = menuItem.getItemId();
        // Switching model resets the chart to that model's first chart, because the same number
        // means a different chart per model (10 is geopotential 500 for GFS but T850 zoom for
        // ECMWF).
        if (id == R.id.nav_gfs) {
            selected_model = "GFS";
            tipo_carta = "3";
        } else if (id == R.id.nav_ecmwf) {
            selected_model = "ECMWF";
            tipo_carta = "0";
        }

        // aggiorna il menu in alto
        invalidateOptionsMenu();

        // aggiorna l'ultimo run del modello
        getLastRun();

        // ricarica i dati attraverso meteociel.fr
        reloadData();

        // chiude il drawer layout
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Before this, invalidateOptionsMenu makes onCreateOptionsMenu inflate the new model's
        // menu, and getLastRun runs before reloadData because the URL needs the model's run.
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Gestione del primo caricamento del menu in alto.
     *
     * @param menu il menu da caricare
     **/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // A model matching neither case inflates no menu items.
        switch (selected_model) {
            case "GFS":
                inflater.inflate(R.menu.top_menu_gfs, menu);
                break;
            case "ECMWF":
                inflater.inflate(R.menu.top_menu_ecmwf, menu);
                break;
        }

        return true;
    }

    /**
     * Gestione della scelta di una voce dal menu in alto.
     *
     * @param item la voce del menu scelta
     **/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Starts from the current run so that items which are not run choices keep it.
        String run_code = current_date_run;

        // Current UTC hour as two digits "00" to "23", later parsed as an int.
        SimpleDateFormat format = new SimpleDateFormat("HH");
        format.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
        String current_time_hh = format.format(Calendar.getInstance().getTime());

        if (id == R.id.action_search_location) {
            // avvia l'attivita per la gestione delle localita
            Intent intent = new Intent(MainActivity.this, SearchLocationActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_run00) {
            // A run is taken as available 6 hours after its start; at UTC hour 04 the 00 run is
            // yesterday's, at 07 it is today's.
            run_code = (Integer.parseInt(current_time_hh) >= 6) ? today_date + "00" : yesterday_date + "00";
        } else if (id == R.id.nav_run06) {
            run_code = (Integer.parseInt(current_time_hh) >= 12) ? today_date + "06" : yesterday_date + "06";
        } else if (id == R.id.nav_run12) {
            run_code = (Integer.parseInt(current_time_hh) >= 18) ? today_date + "12" : yesterday_date + "12";
        } else if (id == R.id.nav_run18) {
            // Today's 18 run would only count as available at hour 24, so yesterday's is always
            // used.
            run_code = yesterday_date + "18";
        } else if (id == R.id.share_image) {
            new ShareImage(MainActivity.this).execute(imageUri);
        }

        // nav_geop_500 appears for both models with different numbers (10 for GFS, 2 for ECMWF),
        // so the model is checked before mapping.
        if (selected_model.equals("GFS")) {
            if (id == R.id.nav_t850_t500_rr) {
                tipo_carta = "3";
            } else if (id == R.id.nav_geop_500) {
                tipo_carta = "10";
            } else if (id == R.id.nav_press_rr) {
                tipo_carta = "4";
            } else if (id == R.id.nav_pioggia_cumulata) {
                tipo_carta = "13";
            } else if (id == R.id.nav_raffica_10m) {
                tipo_carta = "11";
            } else if (id == R.id.nav_zero_termico) {
                tipo_carta = "12";
            } else if (id == R.id.nav_t2m) {
                tipo_carta = "6";
            } else if (id == R.id.nav_cape_index) {
                tipo_carta = "5";
            } else if (id == R.id.nav_vento_temp_850) {
                tipo_carta = "8";
            } else if (id == R.id.nav_vento_10m) {
                tipo_carta = "7";
            }
        } else if (selected_model.equals("ECMWF")) {
            if (id == R.id.nav_t850_zoom) {
                tipo_carta = "10";
            } else if (id == R.id.nav_geop_500_zoom) {
                tipo_carta = "12";
            } else if (id == R.id.nav_pressione_zoom) {
                tipo_carta = "11";
            } else if (id == R.id.nav_t850) {
                tipo_carta = "0";
            } else if (id == R.id.nav_geop_500) {
                tipo_carta = "2";
            } else if (id == R.id.nav_pressione) {
                tipo_carta = "1";
            }
        }

        // aggiurna le info dell'ultimo run
        current_date_run = run_code;

        // ricarica i dati attraverso meteociel.fr
        reloadData();

        // reloadData runs for every item, including search and share.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Ricarica i dati immettendo le coordinate geografiche in meteociel.fr
     **/
    public void reloadData() {
        // azzera l'uri dell'immagine
        imageUri = "";

        // carica la localita tenuta in memoria
        SharedPreferences prefs = getSharedPreferences("WeatherDiagrams", Context.MODE_PRIVATE);
        String latitude = prefs.getString("latitude", "");
        String longitude = prefs.getString("longitude", "");
        String altitude = prefs.getString("altitude", "");
        String name = prefs.getString("name", "");
        String regionName = prefs.getString("regionName", "");
        // Every field defaults to an empty string, and an empty latitude or longitude sends the
        // user to the search instead.
        String stateName = prefs.getString("stateName", "");

        // se non ci sono coordinate geografiche
        if (latitude.equals("") || longitude.equals("")) {
            // allora rimanda l'utente all'attivita SearchLocationActivity
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(res.getString(R.string.notice));
            builder.setMessage(res.getString(R.string.presentation));
            // Not cancelable, so only OK closes the dialog and it always leads to
            // SearchLocationActivity; coming back triggers onResume, which reloads.
            builder.setCancelable(false);
            builder.setPositiveButton(res.getString(R.string.ok), (dialog, which) -> {
                Intent intent = new Intent(MainActivity.this, SearchLocationActivity.class);
                startActivity(intent);
            });

            // mostra la dialog
            builder.create().show();

            // Returns with imageUri still empty, so no image is loaded.
            return;
        }

        // aggiorna la view del nome del luogo scelto
        TextView nomeLocalitaView = findViewById(R.id.nomeLocalita);
        // Shows "name, region, state" as stored by the search screen.
        nomeLocalitaView.setText(name + ", " + regionName + ", " + stateName);

        // aggiorna la view con l'altitudine
        TextView altezzaLocalitaView = findViewById(R.id.altLocalita);
        altezzaLocalitaView.setText(altitude + " m. s.l.m.");

        // carica l'immagine
        switch (selected_model) {
            // Both patterns put the run folder first and longitude before latitude; any other
            // model leaves imageUri as just the seed query.
            case "GFS":
                imageUri = "https://modeles16.meteociel.fr/modeles/gensp/runs/" + current_date_run + "/graphe" + tipo_carta + "_10000___" + longitude + "_" + latitude + "_.gif";
                break;
            case "ECMWF":
                imageUri = "https://modeles3.meteociel.fr/modeles/gens/ecmwf/runs/" + current_date_run + "/graphe" + tipo_carta + "_00_0_0_" + longitude + "_" + latitude + "_.gif";
                break;
        }

        // aggiunge l'elemento casuale per evitare il caching
        imageUri += "?" + seed;

        // carica l'immagine nella photoView
        PhotoView photoView = findViewById(R.id.model_image);
        // The seed-suffixed URL goes to LoadImage, which fills the PhotoView.
        new LoadImage(photoView).execute(imageUri);
    }

    /**
     * Imposta latest run del modello
     **/
    public void getLastRun() {
        // calcola la latest run
        SimpleDateFormat format = new SimpleDateFormat("HH");
        format.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
        // Same UTC-hour rule as the manual run choices.
        String current_time_hh = format.format(Calendar.getInstance().getTime());

        String run_code = "";

        // GFS defaults to yesterday's 18 run, and each threshold overwrites the previous one, so
        // the last match wins; at hour 13, 00 and then 06 match, giving today's 06.
        if (selected_model.equals("GFS")) {
            run_code = yesterday_date + "18";
            if (Integer.parseInt(current_time_hh) >= 6) {
                run_code = today_date + "00";
            }
            if (Integer.parseInt(current_time_hh) >= 12) {
                run_code = today_date + "06";
            }
            if (Integer.parseInt(current_time_hh) >= 18) {
                run_code = today_date + "12";
            }
        } else if (selected_model.equals("ECMWF")) {
            // ECMWF has only the 00 and 12 runs here: before 06 UTC it is yesterday's 12,
            // otherwise today's 00, so today's 12 is never chosen.
            run_code = yesterday_date + "12";
            if (Integer.parseInt(current_time_hh) >= 6) {
                run_code = today_date + "00";
            }
        }

        // Left empty for a model matching neither branch.
        current_date_run = run_code;
    }

    /**
     * Eccetta il codice ad attivazione dell'attivita.
     **/
    @Override
    public void onResume() {
        // Runs each time the activity returns, so a date change while in the background is picked
        // up, and any manually chosen run is replaced by the newest one.
        super.onResume();
        try {
            //todays_date
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
            today_date = format.format(new Date());

            // yesterdays_date
            Calendar cal = Calendar.getInstance();
            // Parsing today's string with the UTC formatter gives UTC midnight, and taking 24
            // hours off and formatting in UTC gives the previous UTC date.
            cal.setTime(format.parse(today_date));
            cal.add(Calendar.HOUR, -24);
            yesterday_date = format.format(cal.getTime());

            // Needs both dates set above, since every run code is built from them.
            getLastRun();

            // ricarica i dati
            reloadData();
        } catch (Exception e) {
        }
    }

}
