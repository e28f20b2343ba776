/*
 * Checks the order and hiding rules of CrossPromotionPopupsQueue through a bare host activity that
 * records each popup name it is told was shown. Each round of showAndAnswer asks the queue for the
 * next popup, lets the dialog appear and presses one of its buttons. setUp resets the queue so
 * that popups hidden in one test do not carry into the next.
 */
package com.belnovik.common.cross_promote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrossPromotionPopupsQueueTest {

    public static class Host extends AppCompatActivity implements PopupDialogListener {
        final List<String> shown = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // AppCompat's AlertDialog needs an AppCompat theme, and the theme must be set before
            // super.onCreate for the activity to use it.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);
        }

        public void onCrossPromotionAdShown(String name) { shown.add(name); }
        public void onCrossPromotionAdClickedYes(String name) { }
        public void onCrossPromotionAdClickedNo(String name) { }
    }

    private Host host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Host.class).setup().get();
        CrossPromotionPopupsQueue.reset(host);
    }

    /**
     * Each showAd call must return true, meaning a popup was available. The first idle lets the
     * dialog show, and the second lets the button's handler run.
     */
    private void showAndAnswer(int times, int button) {
        for (int i = 0; i < times; i++) {
            assertTrue(CrossPromotionPopupsQueue.showAd(host, host.getSupportFragmentManager()));
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void rotatesAcrossCallsAndNoKeepsThePopup() {
        // The expected list holds five different popups and then the first one again: answering No
        // keeps every popup in the rotation, which wraps around after the fifth.
        showAndAnswer(6, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Prompt To Rate", "Voice Search", "Speaker Boost", "DaTuner",
                "Screen Recorder", "Prompt To Rate"), host.shown);
    }

    @Test
    public void yesHidesThePopupForGoodAndOpensItsStorePage() {
        // Answering Yes to each of the five hides every one of them, so the following showAd call
        // finds nothing and returns false.
        showAndAnswer(5, DialogInterface.BUTTON_POSITIVE);
        // the latest started first; the rate prompt opens this app's own page
        for (String id : Arrays.asList("com.rec.screen", "com.bork.dsp.datuna",
                "mobi.omegacentauri.SpeakerBoost", "com.belnovik.voice_launcher", host.getPackageName())) {
            assertEquals("market://details?id=" + id,
                    shadowOf(host).getNextStartedActivity().getDataString());
        }
        assertFalse(CrossPromotionPopupsQueue.showAd(host, host.getSupportFragmentManager()));
    }

    @Test
    public void resetBringsHiddenPopupsBack() {
        // Yes hides the first popup; after reset, a No round shows that same popup again rather
        // than the second.
        showAndAnswer(1, DialogInterface.BUTTON_POSITIVE);
        CrossPromotionPopupsQueue.reset(host);
        showAndAnswer(1, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Prompt To Rate", "Prompt To Rate"), host.shown);
    }
}
