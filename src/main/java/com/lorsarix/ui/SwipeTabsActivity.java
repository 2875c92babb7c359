/*
 * Activity that sets its content to the swipe-tabs layout when created and has no other logic.
 */
package com.lorsarix.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selbevio.grooveip.R;

/**
 * The logged-in home.
 */
public class SwipeTabsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe_tabs);
    }
}
