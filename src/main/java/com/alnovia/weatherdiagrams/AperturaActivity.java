package com.alnovia.weatherdiagrams;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Waits 1.5 seconds off the UI thread so the splash layout stays visible. finish() then drops this
 * screen, so Back from MainActivity does not return here.
 */
public class AperturaActivity extends AppCompatActivity {
    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_apertura);

        // definisce un thread di apertura
        Thread t = new Thread() {
            @Override
            public void run() {
                Intent intent = new Intent(AperturaActivity.this, MainActivity.class);
                try {
                    Thread.sleep(1500);
                } catch(Exception e) { }
                // left with Back, or replaced by a rotation's new instance, which starts its own
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // avvia la main activity
                startActivity(intent);
                // chiude questa activity
                finish();
            }
        };

        // avvia il thread
        t.start();
    }
}
