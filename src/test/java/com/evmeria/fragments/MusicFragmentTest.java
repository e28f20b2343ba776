/*
 * Exercises the Music tab, tab 3 of MainActivity, over three tracks added to the registered
 * MediaStore provider. The tracks have distinct names, artists, dates and sizes, and one track's
 * album has art. Audio permission is granted in start(), except in the first test, which walks
 * through the request; all-files access is denied throughout. Helpers read rows as
 * "title/subtitle" text, read the selection bar's count and report what a backup wrote into
 * Downloads. The tests cover listing with art, search and sort, the multi-select actions and the
 * per-track dialog.
 */
package com.evmeria.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.evmeria.R;
import com.evmeria.TabTests;
import com.evmeria.activities.MainActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The Music tab as MainActivity hosts it, on tracks in the MediaStore stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MusicFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Uri blues;

    @Before
    public void seed() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        long day = 86400000L, now = System.currentTimeMillis();
        // Blues is two days old with 300 bytes, anthem is from now with 100, and Calm is one day
        // old with 200. By date that orders them Blues, Calm, anthem; by name, ignoring case,
        // anthem, Blues, Calm. The URI of Blues is kept to check the play and send intents.
        blues = MediaProvider.addAudio("Blues.mp3", "Bea", 1, now - 2 * day, new byte[300]);
        MediaProvider.addAudio("anthem.mp3", "Al", 2, now, new byte[100]);
        MediaProvider.addAudio("Calm.mp3", "Cy", 3, now - day, new byte[200]);
        MediaProvider.addAlbumArt(1, Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mO4Y2ODFTEMLQkAXrdVAaRBiusAAAAASUVORK5CYII=", 0));
        // the user has not given all-files access
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    private MainActivity start() {
        // Audio read permission is granted before the tab starts, so the list loads at once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        return TabTests.start(3);
    }

    private static View view(MainActivity main, int id) {
        return TabTests.page(main, MusicFragment.class).getView().findViewById(id);
    }

    private static View row(MainActivity main, int position) {
        // Rows come from the RecyclerView's children, so position is the order on show.
        return ((RecyclerView) view(main, R.id.list)).getChildAt(position);
    }

    /** Names and artists of the rows on show. */
    private static String rows(MainActivity main) {
        RecyclerView list = (RecyclerView) view(main, R.id.list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row becomes "title/subtitle", and rows are joined by spaces, as "anthem.mp3/Al
            // Blues.mp3/Bea".
            out.append(((TextView) row.findViewById(R.id.title)).getText()).append('/')
                    .append(((TextView) row.findViewById(R.id.subtitle)).getText()).append(' ');
        }
        return out.toString().trim();
    }

    private static String title(MainActivity main) {
        // During a selection, the bar's title is the count of selected rows.
        return String.valueOf(((ActionBarContextView) main.findViewById(R.id.action_mode_bar)).getTitle());
    }

    /** What the back up wrote to the MediaStore's Downloads: name and size. */
    private String backedUp() {
        StringBuilder out = new StringBuilder();
        // Only display name and size are queried; after one backup the result reads like
        // "anthem.mp3 100".
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE}, null, null, null)) {
            while (cursor.moveToNext()) {
                out.append(cursor.getString(0)).append(' ').append(cursor.getLong(1)).append(' ');
            }
        }
        return out.toString().trim();
    }

    private static void click(View view) {
        // Settling after the click lets posted work finish before the test looks.
        view.performClick();
        TabTests.settle();
    }

    @Test
    public void listsTracksWithArtOnceAudioAccessIsGranted() {
        // The tab starts without audio permission, so the permission prompt shows first.
        MainActivity main = TabTests.start(3);
        assertEquals(View.VISIBLE, view(main, R.id.no_storage_permission).getVisibility());

        click(view(main, R.id.permission_button));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Only READ_MEDIA_AUDIO is requested. The grant is given to the shadow app and then
        // reported back with result 0, which is PERMISSION_GRANTED.
        assertEquals(Arrays.asList(Manifest.permission.READ_MEDIA_AUDIO), Arrays.asList(request.requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        TabTests.settle();

        assertEquals(View.INVISIBLE, view(main, R.id.no_storage_permission).getVisibility());
        assertEquals(View.VISIBLE, view(main, R.id.list).getVisibility());
        // The default order is by name, ignoring case.
        assertEquals("anthem.mp3/Al Blues.mp3/Bea Calm.mp3/Cy", rows(main));
        // Blues' album has art, anthem's has none
        ImageView none = row(main, 0).findViewById(R.id.preview);
        ImageView art = row(main, 1).findViewById(R.id.preview);
        assertEquals(R.drawable.ic_music_placeholder, shadowOf(none.getDrawable()).getCreatedFromResId());
        // The row without album art keeps the placeholder drawable; Blues gets a different one.
        assertNotEquals(R.drawable.ic_music_placeholder, shadowOf(art.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void searchesAndSortsByEachChoice() {
        MainActivity main = start();
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // "AL" matches Calm.mp3 but not anthem, whose artist is Al, so search compares titles,
        // ignoring case, and not artists.
        search.setQuery("AL", false);
        TabTests.settle();
        assertEquals("Calm.mp3/Cy", rows(main));
        search.setQuery("jazz", false);
        TabTests.settle();
        // A query with no match shows no_data; clearing the query brings every row back for the
        // sort steps.
        assertEquals(View.VISIBLE, view(main, R.id.no_data).getVisibility());
        search.setQuery("", false);
        TabTests.settle();

        // Date ascending gives Blues, Calm, anthem (two days, one day, now). Name descending gives
        // Calm, Blues, anthem.
        int[][] choices = {{R.id.type_date, R.id.order_asc}, {R.id.type_date, R.id.order_desc},
                {R.id.type_name, R.id.order_desc}, {R.id.type_name, R.id.order_asc}};
        String[] expected = {"Blues.mp3/Bea Calm.mp3/Cy anthem.mp3/Al", "anthem.mp3/Al Calm.mp3/Cy Blues.mp3/Bea",
                "Calm.mp3/Cy Blues.mp3/Bea anthem.mp3/Al", "anthem.mp3/Al Blues.mp3/Bea Calm.mp3/Cy"};
        for (int i = 0; i < choices.length; i++) {
            shadowOf(main).clickMenuItem(R.id.action_sort);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Step 0 saved date ascending, so the second dialog opens with date checked.
            if (i == 1) {
                // the dialog shows the choice saved before
                assertTrue(((android.widget.RadioButton) dialog.findViewById(R.id.type_date)).isChecked());
            }
            dialog.findViewById(choices[i][0]).performClick();
            dialog.findViewById(choices[i][1]).performClick();
            click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            assertEquals(expected[i], rows(main));
        }
    }

    @Test
    public void selectionSendsBacksUpAndDeletes() {
        MainActivity main = start();
        // In the default name order, row 0 is anthem. A long press starts a selection and disables
        // the tabs, and a tap on row 1 adds Blues.
        row(main, 0).performLongClick();
        TabTests.settle();
        assertEquals("1", title(main));
        assertFalse(main.findViewById(R.id.tabs).isEnabled());
        click(row(main, 1));
        assertEquals("2", title(main));

        click(main.findViewById(R.id.action_share_file));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("audio/*", send.getType());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertTrue(main.findViewById(R.id.tabs).isEnabled());

        row(main, 0).performLongClick();
        TabTests.settle();
        // action_share backs up the selected track into Downloads; the dialog it leaves open is
        // dismissed before the next step.
        click(main.findViewById(R.id.action_share));
        assertEquals("anthem.mp3 100", backedUp());
        assertTrue(main.findViewById(R.id.tabs).isEnabled());
        ShadowDialog.getLatestDialog().dismiss();

        row(main, 1).performLongClick();
        TabTests.settle();
        // Deletion asks the system through an IntentSender request. Answering it with approval
        // removes Blues from the list and ends the selection.
        click(main.findViewById(R.id.action_delete));
        MediaProvider.answerDeleteRequest(main, shadowOf(main).getLastIntentSenderRequest().requestCode, true);
        TabTests.settle();
        assertEquals("anthem.mp3/Al Calm.mp3/Cy", rows(main));
        assertTrue(main.findViewById(R.id.tabs).isEnabled());
    }

    /** Opens the track dialog of the row and taps one of its choices. */
    private static void choose(MainActivity main, int row, int choice) {
        // Clicking a row opens the track dialog as the page's first child fragment. Row 1 in name
        // order is Blues, which the name check confirms.
        click(row(main, row));
        DialogFragment dialog = (DialogFragment) TabTests.page(main, MusicFragment.class)
                .getChildFragmentManager().getFragments().get(0);
        assertEquals("Blues.mp3", ((TextView) dialog.getDialog().findViewById(R.id.track_name)).getText().toString());
        click(dialog.getDialog().findViewById(choice));
    }

    @Test
    public void trackDialogPlaysSendsBacksUpAndDeletes() {
        MainActivity main = start();
        choose(main, 1, R.id.track_play);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
        assertEquals(blues, play.getData());

        choose(main, 1, R.id.track_send);
        // Send wraps ACTION_SEND, with the URI as its stream, in a chooser.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(blues, send.getParcelableExtra(Intent.EXTRA_STREAM));

        choose(main, 1, R.id.track_backup);
        // Backup writes the 300 bytes of Blues into Downloads.
        assertEquals("Blues.mp3 300", backedUp());
        ShadowDialog.getLatestDialog().dismiss();

        choose(main, 1, R.id.track_delete);
        // The track leaves the list only after the system delete request is approved.
        MediaProvider.answerDeleteRequest(main, shadowOf(main).getLastIntentSenderRequest().requestCode, true);
        TabTests.settle();
        assertEquals("anthem.mp3/Al Calm.mp3/Cy", rows(main));
    }
}
