package com.alnovia.weatherdiagrams.Common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Scarica la carta in background e la mostra nella PhotoView; se il download fallisce la view
 * resta senza carta.
 */
public class LoadImage extends AsyncTask<String, Void, Bitmap> {

    private final PhotoView photoView;

    public LoadImage(PhotoView photoView) {
        this.photoView = photoView;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try (InputStream in = new URL(urls[0]).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        photoView.setImageBitmap(bitmap);
    }
}
