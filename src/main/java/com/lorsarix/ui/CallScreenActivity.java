/*
 * Screen for the current call. It shows the name from the intent extra and, while resumed, polls
 * AppConfig's call state every 500 ms on the main looper. End releases SipManager and closes the
 * screen.
 */
package com.lorsarix.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorsarix.AppConfig;
import com.lorsarix.sip.SipManager;
import com.selbevio.grooveip.R;

/**
 * The call in progress: the name or number, the call state, and an End button.
 */
public class CallScreenActivity extends AppCompatActivity {
    public static final String EXTRA_NAME = "CALL_NAME";

    /**
     * Bound to the main looper, so the polling runnable may update views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView stateView;
    private final Runnable showState = new Runnable() {
        @Override
        public void run() {
            int state = AppConfig.getCallState();
            // Any state other than ringing or connected, including CALL_STATE_NONE, shows as
            // ended.
            stateView.setText(state == AppConfig.CALL_STATE_RINGING ? R.string.call_ringing
                    : state == AppConfig.CALL_STATE_CONNECTED ? R.string.call_connected : R.string.call_ended);
            // Posts itself again, so polling continues until onPause removes it.
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_screen);
        ((TextView) findViewById(R.id.call_name)).setText(getIntent().getStringExtra(EXTRA_NAME));
        this.stateView = findViewById(R.id.call_state);
        findViewById(R.id.button_end_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SipManager.release();
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running it at once shows the state without a 500 ms delay and starts the polling loop.
        this.showState.run();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending run stops the loop, so a paused screen is not updated and resuming
        // does not start a second loop.
        this.handler.removeCallbacks(this.showState);
    }
}
