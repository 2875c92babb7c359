package com.lorsarix.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selbevio.grooveip.R;

public class NumberSearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.number_search_activity);
        // First creation only; on recreation the framework restores its fragments itself, and
        // repeating this would stack a duplicate.
        if (savedInstanceState == null) {
            androidx.fragment.app.d0 transaction = y().g();
            transaction.h(
                    R.id.container,
                    new d0()
            );
            transaction.e();
        }
    }
}
