/*
 * Shows the one-phone login screen: it sets the layout and title, then on first creation puts a
 * LoginFragment into the container.
 */
package com.lorsarix.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.selbevio.grooveip.R;

public class OnePhoneLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_phone_login_activity);
        setTitle(getResources().getText(R.string.one_phone_login_title));
        // Skipped on recreation, so the fragment the manager restores is not swapped for a fresh
        // one.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(
                    R.id.container,
                    LoginFragment.newInstance(
                            new OnboardingListeners.LoginListener() {}
                    )
            );
            transaction.commit();
        }
    }
}
