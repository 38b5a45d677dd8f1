package com.alnovia.weatherdiagrams.Common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;

/**
 * Helpers shared by the screens.
 */
public class Util {

    /**
     * Scarica il contenuto di un url come testo UTF-8; throws when the server can't be reached.
     */
    public static String getHtml(String url) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(new URL(url).openStream(), out);
        return out.toString("UTF-8");
    }

    // copia uno stream in un altro e chiude entrambi
    static void copy(InputStream in, OutputStream out) throws IOException {
        try (InputStream input = in; OutputStream output = out) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                output.write(buffer, 0, n);
            }
        }
    }

    /**
     * Visualizza una dialog con titolo, messaggio e bottone OK, built and shown on the UI thread
     * whatever thread calls. tipo is not read.
     */
    public static void visualizza_messaggio(Activity activity, String titolo, String messaggio, int tipo) {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(titolo)
                .setMessage(messaggio)
                .setPositiveButton(android.R.string.ok, null)
                .show());
    }

    // apre un sito web nel browser
    public static void open_website(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Restituisce le risorse nella lingua scelta (per esempio "en"); per una lingua vuota, quelle
     * del dispositivo.
     */
    public static Resources getResourcesTranslate(Context context, String language) {
        if (language.isEmpty()) {
            return context.getResources();
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration).getResources();
    }
}
