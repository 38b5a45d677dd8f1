package com.alnovia.weatherdiagrams;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alnovia.weatherdiagrams.Common.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches GeoNames populated places and stores the chosen one in "WeatherDiagrams". It then
 * finishes, so MainActivity.onResume reloads with it.
 */
public class SearchLocationActivity extends AppCompatActivity {

    public static ListView listLocation;
    /**
     * Created on the main thread at field initialisation, so posted code runs on the UI thread
     * even when posted from the search thread.
     */
    private Handler mHandler = new Handler();
    private Resources res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // carica le preferenze memorizzate
        SharedPreferences prefs = getSharedPreferences("WeatherSicilyPrefs", Context.MODE_PRIVATE);
        String language = prefs.getString("Language", "");
        // imposta la lingua dell'app
        this.res = Util.getResourcesTranslate(this, language);

        setContentView(R.layout.activity_search_location);

        // crea la toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(res.getString(R.string.app_name));
        setSupportActionBar(toolbar);

        MobileAds.initialize(this);

        // caricamento della banner view
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // imposta la lingua dell'app
        this.res = Util.getResourcesTranslate(this, language);

        listLocation = findViewById(R.id.listLocalita);

        // definisce la listena di un clic sul bottone cerca
        findViewById(R.id.searchButton).setOnClickListener(view -> {
            // visualizza una dialog di attesa
            final ProgressDialog myPd_ring = ProgressDialog.show(SearchLocationActivity.this, "Attendere", "Aggiornamento dati...", true);
            // The dialog cannot be dismissed by the user; both branches below close it.
            myPd_ring.setCancelable(false);
            // crea un thread per il caricamento dei dati
            new Thread() {
                // definisce il metodo run del thread
                public void run() {
                    // prova a connettersi
                    try {
                        // tentativo di chiamata
                        String url = "http://api.geonames.org/searchJSON?userName=YOUR_GEONAMES_USERNAME&lang=it&featureClass=P&style=full&maxRows=12&name_startsWith=";
                        // The request runs on this worker thread, not the UI thread. The typed
                        // text is URL-encoded as UTF-8 so spaces and accents survive.
                        // featureClass=P limits results to populated places and maxRows caps the
                        // list at 12.
                        String html = Util.getHtml(url + URLEncoder.encode(((EditText) findViewById(R.id.searchLocation)).getText().toString(), "UTF-8"));
                        // carica le localita
                        caricaLocalita(html);
                        // chiude la dialog
                        myPd_ring.dismiss();
                    } catch (Exception e) {
                        // visualizza il messaggio d'errore
                        Util.visualizza_messaggio(SearchLocationActivity.this, "Errore", "Il dispositivo non risulta connesso a internet.", 1);
                        // chiude la dialog
                        myPd_ring.dismiss();

                    }
                }
            }.start();
        });

    }

    /**
     * Carica le localita aggiornate da stringa in formato html
     *
     * @param html l'html della stringa json
     */
    public void caricaLocalita(String html) {
        // definisce il post da eseguire
        mHandler.post(() -> {
            // prova ad effettuare le operazioni
            try {
                // istanzia e carica il frammento di html json nell'oggetto JSONObject
                JSONObject jsonRoot = new JSONObject(html);
                // estra l'oggetto contentente la lista di localita
                JSONArray records = jsonRoot.getJSONArray("geonames");

                // descrive l'arraylist per la ListView
                ArrayList<HashMap<String, String>> rows = new ArrayList<>();

                // per ogni record nei result set
                for (int i = 0; i < records.length(); i++) {
                    // crea la hashmap per la riga della lista di localita
                    HashMap<String, String> place = new HashMap<>();
                    // estra la posizione attuale
                    JSONObject element = records.getJSONObject(i);
                    // estra i valori del campo json
                    place.put("name", element.getString("name"));
                    // getString throws if a record lacks any of these fields. The loop then stops,
                    // and only the earlier records, already shown, remain listed. These keys must
                    // match those read in MainActivity.reloadData.
                    place.put("longitude", element.getString("lng"));
                    place.put("latitude", element.getString("lat"));
                    place.put("altitude", element.getString("astergdem"));
                    place.put("regionName", element.getString("adminName1"));
                    place.put("stateName", element.getString("countryName"));
                    // aggiunge la hashmap all'arrlayist che riempira' la list view
                    rows.add(place);
                    // aggiorna la vista a lista
                    aggiorna_listview(rows);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // visualizza il messaggio d'errore
                Util.visualizza_messaggio(SearchLocationActivity.this, "Errore", "Risposta del servizio non valida.", 1);
            }
        });
    }

    /**
     * aggiorna la listviiew delle localita
     *
     * @param rows arraylist di localita
     */
    public void aggiorna_listview(ArrayList<HashMap<String, String>> rows) {
        mHandler.post(() -> {
            // pulisce la lista di localita
            listLocation.setAdapter(null);
            // definisce l'apater per la lista di localita
            try {
                // The click listener indexes the same row list by position, so the adapter order
                // and row order must stay aligned.
                LocationAdapter adapter = new LocationAdapter(SearchLocationActivity.this, rows);
                // si collega alla listview delle localita
                listLocation.setAdapter(adapter);
                // definisce il listener per il singolo elemento della lista
                listLocation.setOnItemClickListener((parent, v, position, id) -> {
                    // memorizza in un file le coordinate della localita scelta
                    SharedPreferences prefs = getSharedPreferences("WeatherDiagrams", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("name", rows.get(position).get("name"));
                    editor.putString("longitude", rows.get(position).get("longitude"));
                    editor.putString("latitude", rows.get(position).get("latitude"));
                    editor.putString("altitude", rows.get(position).get("altitude"));
                    editor.putString("regionName", rows.get(position).get("regionName"));
                    editor.putString("stateName", rows.get(position).get("stateName"));
                    // apply updates the in-memory preferences at once, so MainActivity reads the
                    // new location in onResume even before the write reaches disk.
                    editor.apply();
                    // fa ritornare l'utente all'attivita MainActivity
                    finish();
                });
            } catch (Exception ignored) {
            }
        });
    }

}
