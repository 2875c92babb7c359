/*
 * Shows the welcome screen with its title and hands clicks on the start button to a
 * WelcomeStartClickListener built with this activity.
 */
package com.lorsarix.ui;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.selbevio.grooveip.R;

public class OnePhoneWelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_phone_welcome);
        setTitle(getResources().getText(R.string.one_phone_welcome_header));

        Button button = findViewById(R.id.button_welcome_start);
        button.setOnClickListener(new WelcomeStartClickListener(this));
    }

}
