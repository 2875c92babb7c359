package com.lorsarix.ui;

import android.content.Intent;
import android.view.View;

/**
 * The welcome screen's start button: opens the number verification.
 */
final class i_2 implements View.OnClickListener {
    final OnePhoneWelcomeActivity activity;

    i_2(OnePhoneWelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.startActivity(new Intent(this.activity, NumberVerificationActivity.class));
    }
}
