/*
 * Checks the onboarding screens: the welcome button opens number verification, verification opens
 * the login screen only for the code stored under manualVerificationCode, and the verification and
 * number search screens hold exactly one fragment of their own type even after being recreated.
 */
package com.lorsarix.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.selbevio.grooveip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * Counting before and after recreate catches a screen that adds its fragment again on top of
     * the one the fragment manager restores; the type check runs on the recreated instance.
     */
    private static void assertOneFragment(ActivityController<? extends FragmentActivity> controller, Class<?> type) {
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        assertTrue(type.isInstance(controller.get().getSupportFragmentManager().getFragments().get(0)));
    }

    @Test
    public void welcomeStartOpensVerification() {
        OnePhoneWelcomeActivity welcome = Robolectric.buildActivity(OnePhoneWelcomeActivity.class).setup().get();
        assertEquals("Welcome", welcome.getTitle().toString());
        welcome.findViewById(R.id.button_welcome_start).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(NumberVerificationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void verificationAcceptsOnlyTheSavedCode() {
        NumberVerificationActivity activity = Robolectric.buildActivity(NumberVerificationActivity.class).setup().get();
        // Stored only after setup, so the screen must read the preference when the button is
        // clicked, not when it starts.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("manualVerificationCode", 4321).commit();
        EditText code = activity.findViewById(R.id.verification_code);
        // Both an empty field and a wrong number must be refused.
        for (String wrong : new String[] {"", "1234"}) {
            code.setText(wrong);
            // Cleared each round so the error seen is the one this click set.
            code.setError(null);
            activity.findViewById(R.id.button_verify).performClick();
            assertNotNull(code.getError());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        code.setText("4321");
        activity.findViewById(R.id.button_verify).performClick();
        assertEquals(OnePhoneLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screensShowTheirFragmentOnce() {
        assertOneFragment(Robolectric.buildActivity(NumberVerificationActivity.class).setup(), VerificationFragment.class);
        assertOneFragment(Robolectric.buildActivity(NumberSearchActivity.class).setup(), NumberSearchFragment.class);
    }
}
