package com.lorsarix.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.selbevio.grooveip.R;

public class NumberVerificationActivity extends AppCompatActivity implements com.lorsarix.ui.d1.c {

    /**
     * Passing the layout to the super constructor inflates it, so onCreate never calls
     * setContentView.
     */
    public NumberVerificationActivity() {
        super(R.layout.activity_number_verificaiton);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getResources().getText(R.string.verify_number_title));

        // Skipped on recreation, when the framework restores the fragment itself.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setReorderingAllowed(true);
            transaction.add(R.id.fragment_container_view,
                    h0.r1(new a(this)),
                    null);
            transaction.commit();
        }
    }

    @Override
    public void e() {
        startActivity(new Intent(NumberVerificationActivity.this, OnePhoneLoginActivity.class));
    }
}
