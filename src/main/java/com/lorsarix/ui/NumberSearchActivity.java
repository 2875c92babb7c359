/*
 * Hosts the number search screen: it inflates its layout and, on first creation only, places a new
 * NumberSearchFragment into the container view.
 */
package com.lorsarix.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.selbevio.grooveip.R;

public class NumberSearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.number_search_activity);
        // A non-null bundle means the fragment manager is restoring the earlier fragment, so
        // replacing it again would throw away that restored state.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(
                    R.id.container,
                    new NumberSearchFragment()
            );
            transaction.commit();
        }
    }
}
