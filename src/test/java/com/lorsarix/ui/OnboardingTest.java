package com.lorsarix.ui;

import static org.junit.Assert.*;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    @Test
    public void welcomeStartOpensVerification() {
        OnePhoneWelcomeActivity welcome = Robolectric.buildActivity(OnePhoneWelcomeActivity.class).setup().get();
        assertEquals("Welcome", welcome.getTitle().toString());
        welcome.findViewById(com.selbevio.grooveip.R.id.button_welcome_start).performClick();
        Intent next = Shadows.shadowOf(welcome).getNextStartedActivity();
        assertEquals(NumberVerificationActivity.class.getName(), next.getComponent().getClassName());
    }
}
