/*
 * Dialog button handler that asks the shared ExitManager to exit for the given activity, then
 * finishes that activity, in that order.
 */
package com.selbevio.grooveip;

import android.content.DialogInterface;

import com.lorsarix.utilities.ExitManager;

/**
 * Exit application listener.
 */
final class ExitClickListener implements DialogInterface.OnClickListener {
    final Main mainActivity;

    ExitClickListener(Main activity) {
        this.mainActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ExitManager.getInstance().exit(this.mainActivity);
        this.mainActivity.finish();
    }
}
