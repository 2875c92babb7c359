/*
 * On the verify button, compares the trimmed typed code with the integer manualVerificationCode in
 * default preferences. A match runs the listener given to newInstance; a mismatch or a missing key
 * puts an error on the field.
 */
package com.lorsarix.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.selbevio.grooveip.R;

/**
 * The verification fragment: the code must equal the saved manualVerificationCode.
 */
public class VerificationFragment extends Fragment {
    /**
     * Set only by newInstance; a fragment built with the no-argument constructor has none.
     */
    private NumberVerifiedRunnable listener;

    public VerificationFragment() {
        super(R.layout.verification_fragment);
    }

    public static VerificationFragment newInstance(NumberVerifiedRunnable listener) {
        VerificationFragment fragment = new VerificationFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final EditText codeField = view.findViewById(R.id.verification_code);
        view.findViewById(R.id.button_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
                String code = codeField.getText().toString().trim();
                // Without the contains check, getInt would return its default 0 and a typed "0"
                // would match. Example: stored 4821 with " 4821 " typed matches after trim, but
                // "04821" fails, because the comparison is of text.
                if (prefs.contains("manualVerificationCode")
                        && code.equals(String.valueOf(prefs.getInt("manualVerificationCode", 0)))) {
                    listener.run();
                } else {
                    codeField.setError(getString(R.string.wrong_code));
                }
            }
        });
    }
}
