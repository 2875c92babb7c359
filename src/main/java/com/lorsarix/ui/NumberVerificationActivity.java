/*
 * Shows the number verification screen and moves on to the one-phone login once verification
 * succeeds. The constructor supplies the layout, onCreate adds a VerificationFragment that holds a
 * NumberVerifiedRunnable wrapping this activity, and onNumberVerified opens OnePhoneLoginActivity.
 */
package com.lorsarix.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.selbevio.grooveip.R;

public class NumberVerificationActivity extends AppCompatActivity implements OnboardingListeners.VerificationListener {

    public NumberVerificationActivity() {
        // Passing the layout id to the superclass makes it inflate that layout during onCreate, so
        // no setContentView call is needed.
        super(R.layout.activity_number_verificaiton);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getResources().getText(R.string.verify_number_title));

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setReorderingAllowed(true);
            transaction.add(R.id.fragment_container_view,
                    VerificationFragment.newInstance(new NumberVerifiedRunnable(this)),
                    null);
            transaction.commit();
        }
    }

    @Override
    public void onNumberVerified() {
        // No finish call follows, so this screen stays on the back stack beneath the login screen.
        startActivity(new Intent(NumberVerificationActivity.this, OnePhoneLoginActivity.class));
    }
}
