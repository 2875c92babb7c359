/*
 * Click listener holding the welcome activity. Each click starts NumberVerificationActivity using
 * that activity as context.
 */
package com.lorsarix.ui;

import android.content.Intent;
import android.view.View;

/**
 * The welcome screen's start button: opens the number verification.
 */
final class WelcomeStartClickListener implements View.OnClickListener {
    final OnePhoneWelcomeActivity activity;

    WelcomeStartClickListener(OnePhoneWelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // No intent flags are set, so each click opens a new verification screen.
        this.activity.startActivity(new Intent(this.activity, NumberVerificationActivity.class));
    }
}
