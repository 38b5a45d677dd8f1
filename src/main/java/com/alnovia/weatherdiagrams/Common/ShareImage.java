package com.alnovia.weatherdiagrams.Common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Scarica la carta nella cache dell'app e la offre alle altre app. Without a chart to fetch (no
 * place yet, or a failed download) nothing is sent.
 */
public class ShareImage extends AsyncTask<String, Void, File> {

    private final Activity activity;

    public ShareImage(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected File doInBackground(String... urls) {
        File file = new File(activity.getCacheDir(), "carta.gif");
        try {
            Util.copy(new URL(urls[0]).openStream(), new FileOutputStream(file));
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            return;
        }
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("image/gif")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, null));
    }
}
