/*
 * Shows a splash logo and opens the welcome screen two seconds after each resume. onResume posts
 * the delayed runnable on the logo wrapper view and keeps it in openWelcome; onPause removes that
 * same runnable, so leaving before the delay ends cancels the jump.
 */
package com.lorsarix.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import com.selbevio.grooveip.R;

public class OnePhoneSplashActivity extends AppCompatActivity {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Holds the most recently posted runnable; removeCallbacks matches by instance, so onPause
     * needs this exact reference.
     */
    private Runnable openWelcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_phone_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final View wrapperView = findViewById(R.id.logo_wrapper);
        final View logoView = findViewById(R.id.one_phone_logo);
        wrapperView.postDelayed(openWelcome = new Runnable() {
            @Override
            public void run() {
                // Scene transition animations need API 21, so older devices start the welcome
                // screen without the animated logo.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Shared-element transition of the logo into the welcome screen
                    final ActivityOptionsCompat options =
                            ActivityOptionsCompat.makeSceneTransitionAnimation(OnePhoneSplashActivity.this,
                                    logoView,
                                    "imageLogoTransition");

                    // The welcome screen's logo must carry the same transition name for the shared
                    // element to be matched.
                    Intent intent = new Intent(OnePhoneSplashActivity.this, OnePhoneWelcomeActivity.class);
                    OnePhoneSplashActivity.this.startActivity(intent, options.toBundle());
                } else {
                    Intent intent = new Intent(OnePhoneSplashActivity.this, OnePhoneWelcomeActivity.class);
                    startActivity(intent);
                }
            }
        }, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropped while away; onResume posts it again.
        findViewById(R.id.logo_wrapper).removeCallbacks(openWelcome);
    }
}
