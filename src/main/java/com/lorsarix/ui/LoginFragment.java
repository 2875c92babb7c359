/*
 * Login form. After checking that email and password are not blank, it sends a LoginAuthRequest on
 * a RequestTask with itself as listener. On status 200 it saves Id and the SAVED_FIELDS strings
 * from the JSON answer, marks AppConfig logged in and starts Main with CLEAR_TOP. Any other
 * outcome puts a login-failed error on the password field.
 */
package com.lorsarix.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.lorsarix.AppConfig;
import com.lorsarix.callback.RequestListener;
import com.lorsarix.request.LoginAuthRequest;
import com.lorsarix.request.Response;
import com.lorsarix.task.RequestTask;
import com.selbevio.grooveip.Main;
import com.selbevio.grooveip.R;

import org.json.JSONObject;

/**
 * The login fragment: on a good answer the login is saved and Main routes on.
 */
public class LoginFragment extends Fragment implements RequestListener {
    /**
     * Answer keys copied into preferences under the same names. LorsaRixService reads username,
     * encryptedPassword and ringto_host, and SMSConversationActivity reads server_email_address
     * and ringto_number.
     */
    private static final String[] SAVED_FIELDS = {"Token", "ringto_host", "ringto_number", "server_email_address",
            "username", "encryptedPassword"};
    private EditText emailField;
    private EditText passwordField;

    public LoginFragment() {
        super(R.layout.login_fragment);
    }

    public static LoginFragment newInstance(OnboardingListeners.LoginListener listener) {
        return new LoginFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.emailField = view.findViewById(R.id.login_email);
        this.passwordField = view.findViewById(R.id.login_password);
        view.findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();
                // Only the blank check uses trim; the values are sent as typed.
                if (email.trim().isEmpty()) {
                    emailField.setError(getString(R.string.field_required));
                } else if (password.trim().isEmpty()) {
                    passwordField.setError(getString(R.string.field_required));
                } else {
                    new RequestTask(requireContext(), LoginFragment.this).execute(new LoginAuthRequest(email, password, password, ""));
                }
            }
        });
    }

    @Override
    public void onRequestComplete(Response response) {
        // Null when the fragment was detached before the answer arrived, so no views or context
        // are touched.
        if (getActivity() == null) {
            return;
        }
        // A null response means the connection failed; that case falls through to the error below.
        if (response != null && response.getStatusCode() == 200) {
            try {
                JSONObject answer = new JSONObject(new String(response.getBody(), "UTF-8"));
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit();
                // getInt and getString throw JSONException on a missing key. The catch below
                // handles it, and commit is never reached, so a partial answer saves nothing.
                editor.putInt("Id", answer.getInt("Id"));
                for (String field : SAVED_FIELDS) {
                    editor.putString(field, answer.getString(field));
                }
                // commit writes synchronously, so the values are stored before Main and the
                // service read them.
                editor.commit();
                AppConfig.setLoggedIn(true);
                startActivity(new Intent(requireContext(), Main.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                requireActivity().finish();
                return;
            } catch (Exception ignored) {
            }
        }
        this.passwordField.setError(getString(R.string.login_failed));
    }
}
