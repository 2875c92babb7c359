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
public class h0 extends Fragment {
    private a listener;

    public h0() {
        super(R.layout.verification_fragment);
    }

    public static h0 r1(a listener) {
        h0 fragment = new h0();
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
