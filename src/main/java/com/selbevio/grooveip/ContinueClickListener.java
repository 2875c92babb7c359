/*
 * Dialog button handler that ignores which button and dialog were passed and hands control to the
 * activity's openNextScreen.
 */
package com.selbevio.grooveip;

import android.content.DialogInterface;

final class ContinueClickListener implements DialogInterface.OnClickListener {
    final Main mainActivity;

    ContinueClickListener(Main activity) {
        this.mainActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.mainActivity.openNextScreen();
    }
}
