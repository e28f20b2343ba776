/*
 * Drives IntroActivity through a three-page IntroSetup passed as the "INTRO_SETUP" extra. It
 * clicks the continue button and checks the title text and whether the activity finishes.
 */
package com.belnovik.billing.intro.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.belnovik.billing.intro.model.IntroSetup;
import com.evmeria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void showsTheIntroAndFinishesAfterIt() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), IntroActivity.class)
                .putExtra("INTRO_SETUP", new IntroSetup("One", "Two", "Three", 0, 0, 0, "Next"));
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        // Idling the main looper runs any work posted during setup before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = activity.findViewById(R.id.intro_title);
        assertEquals("One", title.getText().toString());
        // A back press on the first page must neither finish the activity nor move the pages: two
        // clicks after it still land on "Three".
        activity.getOnBackPressedDispatcher().onBackPressed();
        activity.findViewById(R.id.intro_continue).performClick();
        activity.findViewById(R.id.intro_continue).performClick();
        assertEquals("Three", title.getText().toString());
        assertFalse(activity.isFinishing());
        // The click on the last page ends the intro, and idling first lets any queued work run
        // before isFinishing is checked.
        activity.findViewById(R.id.intro_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
