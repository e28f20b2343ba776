/*
 * Holds the fixed catalogue that QueueManager builds its rotation from, plus the id that marks the
 * rate prompt.
 */
package com.belnovik.common.cross_promote.utils;

import com.belnovik.common.R;
import com.belnovik.common.cross_promote.model.Popup;

import java.util.ArrayList;
import java.util.List;

public class Constants {
    /**
     * PopupDialog compares popup ids against this, ignoring case, to send the rate prompt to this
     * app's own package name.
     */
    public static String PROMPT_TO_RATE_ID = "Prompt.To.Rate";

    /**
     * List order sets the queue order after reset or on a first load. Names are what preferences
     * store, so a renamed entry loses its saved position and hidden flag.
     */
    public static List<Popup> Popups = new ArrayList<Popup>() {{
        add(new Popup("Prompt To Rate", PROMPT_TO_RATE_ID, R.string.pic_prompt_to_rate_title, R.string.pic_prompt_to_rate_message, R.string.pic_prompt_to_rate_yes_button, R.string.pic_prompt_to_rate_no_button));
        add(new Popup("Voice Search", "com.belnovik.voice_launcher", R.string.pic_voice_search_title, R.string.pic_voice_search_message, R.string.pic_yes_button, android.R.string.cancel));
        add(new Popup("Speaker Boost", "mobi.omegacentauri.SpeakerBoost", R.string.pic_speaker_boost_title, R.string.pic_speaker_boost_message, R.string.pic_yes_button, android.R.string.cancel));
        add(new Popup("DaTuner", "com.bork.dsp.datuna", R.string.pic_datuner_title, R.string.pic_datuner_message, R.string.pic_yes_button, android.R.string.cancel));
        add(new Popup("Screen Recorder", "com.rec.screen", R.string.pic_screen_recorder_title, R.string.pic_screen_recorder_message, R.string.pic_yes_button, android.R.string.cancel));
    }};
}
