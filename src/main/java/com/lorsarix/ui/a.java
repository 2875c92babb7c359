package com.lorsarix.ui;

/**
 * What the verification fragment runs once the number is verified.
 */
final class a implements Runnable {
    final d1.c listener;

    a(d1.c listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.e();
    }
}
