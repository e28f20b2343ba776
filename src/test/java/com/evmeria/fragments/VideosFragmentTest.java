/*
 * Robolectric tests for the Videos page, seeded with two videos whose timestamps, durations, sizes
 * and name cases all differ, so every order and formatted value can be told apart. Tests start the
 * activity on the page through TabTests and act on the list, the toolbar search, the sort dialog,
 * the selection's action bar and the VideoSheet tiles. They then check the rows, the started
 * intents, the delete request and what was written to MediaStore Downloads. TabTests.settle()
 * follows each step so that loading and refiltering finish before assertions run.
 */
package com.evmeria.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.evmeria.R;
import com.evmeria.TabTests;
import com.evmeria.activities.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.details.VideoSheet;
import app.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VideosFragmentTest {

    /**
     * JUnit builds a new instance for each test, so this is the application of that test's
     * Robolectric environment.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Uri holiday;
    private Uri birthday;

    @Before
    public void seed() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Birthday has the larger timestamp, 3725000 ms and 16384 bytes; Holiday has 95000 ms and
        // 8192 bytes. The capital H and lower-case b set up the name-order check.
        holiday = MediaProvider.addVideo("Holiday.mp4", 1000000000000L, 95000, new byte[8192]);
        birthday = MediaProvider.addVideo("birthday.mp4", 2000000000000L, 3725000, new byte[16384]);
        // a phone without all-files access (the app op at its default)
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
    }

    private MainActivity startWithAccess() {
        // Granted before start so the page loads its list at once. The permission test starts
        // without it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        return TabTests.start(4);
    }

    private static RecyclerView list(MainActivity main) {
        // Looking inside the Videos page's own view, not the activity, keeps a neighbouring page's
        // list with the same id from being picked.
        return TabTests.page(main, VideosFragment.class).getView().findViewById(R.id.list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Rows are read from holders, so every adapter position must be laid out; with two videos,
        // both are.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(list.findViewHolderForAdapterPosition(i).itemView, R.id.title));
        }
        return names;
    }

    private static void tap(View view) {
        view.performClick();
        TabTests.settle();
    }

    /** The selection's action bar, and one of its actions picked (from the bar or its overflow). */
    private static ActionBarContextView action(MainActivity main, int id) {
        ActionBarContextView bar = main.findViewById(androidx.appcompat.R.id.action_mode_bar);
        // 0 means fetch the bar only, without picking an action.
        if (id != 0) {
            for (int i = 0; i < bar.getChildCount(); i++) {
                if (bar.getChildAt(i) instanceof ActionMenuView) {
                    ((ActionMenuView) bar.getChildAt(i)).getMenu().performIdentifierAction(id, 0);
                }
            }
            TabTests.settle();
        }
        return bar;
    }

    @Test
    public void thePermissionButtonAsksForVideoAccessThenTheRowsShow() {
        MainActivity main = TabTests.start(4);
        View root = TabTests.page(main, VideosFragment.class).getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.no_storage_permission).getVisibility());

        root.findViewById(R.id.button_permission).performClick();
        // The request is read right after the click, with no settle in between.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_VIDEO}, request.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        // The grant is set in the shadow before the result is delivered, so the permission reads
        // as granted when the page handles it.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        TabTests.settle();

        assertEquals(View.INVISIBLE, root.findViewById(R.id.no_storage_permission).getVisibility());
        RecyclerView list = list(main);
        assertEquals(View.VISIBLE, list.getVisibility());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // Birthday, the newer video, comes first by default. 16384 bytes shows as 16 KB, and
        // 3725000 ms = 3725 s = 1 h 2 min 5 s gives "1:02:05".
        assertEquals(Arrays.asList("birthday.mp4", "16 KB", "1:02:05"),
                Arrays.asList(text(first, R.id.title), text(first, R.id.subtitle), text(first, R.id.duration)));
        // 95000 ms = 95 s gives "01:35": under an hour the duration is two-digit minutes and
        // seconds.
        assertEquals("01:35", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.duration));
    }

    @Test
    public void searchFiltersByNameAndEachSortIsSavedAndApplied() {
        MainActivity main = startWithAccess();
        RecyclerView list = list(main);
        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("HOLI", false);
        TabTests.settle();
        assertEquals(Arrays.asList("Holiday.mp4"), names(list));
        ((SearchView) search.getActionView()).setQuery("none", false);
        TabTests.settle();
        View noData = TabTests.page(main, VideosFragment.class).getView().findViewById(R.id.no_data_text);
        assertEquals(View.VISIBLE, noData.getVisibility());
        ((SearchView) search.getActionView()).setQuery("", false);
        search.collapseActionView();
        TabTests.settle();
        assertEquals(View.GONE, noData.getVisibility());

        // by, order, expected rows (birthday is the newer)
        Object[][] sorts = {
                {R.id.sort_date_modified, R.id.order_ascending, "Holiday.mp4"},
                {R.id.sort_date_modified, R.id.order_descending, "birthday.mp4"},
                {R.id.sort_name, R.id.order_descending, "Holiday.mp4"},
                {R.id.sort_name, R.id.order_ascending, "birthday.mp4"}};
        // Each pass picks a field and an order, confirms, then checks the first row. Name
        // ascending puts "birthday" before "Holiday", so names compare without case; by character
        // codes, 'H' would come before 'b'.
        for (Object[] sort : sorts) {
            shadowOf(main).clickMenuItem(R.id.sort);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.findViewById((Integer) sort[0]).performClick();
            dialog.findViewById((Integer) sort[1]).performClick();
            tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            assertEquals(sort[2], names(list).get(0));
        }
        // After the loop, the preferences hold what the last pick, name ascending, saved.
        assertEquals(3, AppPreferences.getVideosSortBy());
        assertEquals(0, AppPreferences.getVideosOrder());
    }

    @Test
    public void aSelectionLocksTheTabsAndIsSentAsVideos() {
        MainActivity main = startWithAccess();
        RecyclerView list = list(main);
        // Long-pressing birthday (position 0) starts the selection, and tapping Holiday adds it.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        TabTests.settle();
        tap(list.findViewHolderForAdapterPosition(1).itemView);
        // With id 0, action() only fetches the bar, whose title is the count.
        assertEquals("2", action(main, 0).getTitle().toString());
        // The tabs stay disabled while the selection is active.
        assertFalse(main.findViewById(R.id.tabs).isEnabled());

        action(main, R.id.share);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("video/*", send.getType());
        // The streams follow list order, birthday then Holiday. The read-grant flag lets the
        // receiving app open these content Uris.
        assertEquals(Arrays.asList(birthday, holiday), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Sharing ends the selection, and the tabs are enabled again.
        assertTrue(main.findViewById(R.id.tabs).isEnabled());
    }

    @Test
    public void aSelectionIsDeletedThroughTheRequestResult() {
        MainActivity main = startWithAccess();
        RecyclerView list = list(main);
        // Position 1 is Holiday; the long press selects only it.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        TabTests.settle();
        action(main, R.id.delete);
        // The delete goes through an IntentSender request, answered here as accepted.
        MediaProvider.answerDeleteRequest(main, shadowOf(main).getLastIntentSenderRequest().requestCode, true);
        TabTests.settle();
        assertEquals(Arrays.asList("birthday.mp4"), names(list));
        assertTrue(main.findViewById(R.id.tabs).isEnabled());
    }

    /** Taps the first row and returns the tile of the sheet it opens, checking the tile's label. */
    private static View tile(MainActivity main, int id, String label) {
        VideosFragment page = TabTests.page(main, VideosFragment.class);
        tap(list(main).findViewHolderForAdapterPosition(0).itemView);
        // The first child fragment is cast to VideoSheet, so the test fails if another child comes
        // first.
        VideoSheet sheet = (VideoSheet) page.getChildFragmentManager().getFragments().get(0);
        View view = sheet.getView();
        // By these asserts, the sheet's video_date field shows the duration, "1:02:05". The tile's
        // text is checked against its label, because the ids differ from what the tiles do.
        assertEquals(Arrays.asList("birthday.mp4", "16 KB", "1:02:05", label),
                Arrays.asList(text(view, R.id.video_name), text(view, R.id.size), text(view, R.id.video_date), text(view, id)));
        return view.findViewById(id);
    }

    @Test
    public void eachSheetTileDoesWhatItSays() {
        MainActivity main = startWithAccess();
        tap(tile(main, R.id.share, "Play"));
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(birthday, play.getData());
        assertEquals("video/*", play.getType());

        tap(tile(main, R.id.sheet_copy, "Send"));
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(birthday, send.getParcelableExtra(Intent.EXTRA_STREAM));

        tap(tile(main, R.id.delete, "Back up"));
        // With a null projection the column order is the provider's; indices 1 to 4 are read as
        // name, relative path, MIME type and size.
        try (Cursor saved = main.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertTrue(saved.moveToFirst());
            assertEquals(Arrays.asList("birthday.mp4", "Download/Share Apps", "video/mp4", "16384"), Arrays.asList(
                    saved.getString(1), saved.getString(2), saved.getString(3), saved.getString(4)));
        }

        tap(tile(main, R.id.info, "Lift the limit"));
        // The "Lift the limit" tile logs the large_size premium offer.
        assertTrue(ShadowLog.getLogsForTag("PremiumHelperStandIn").stream().anyMatch(l -> l.msg.equals("premium offer: large_size")));

        tap(tile(main, R.id.move, "Delete"));
        // Once the request is accepted, only Holiday is left; the list is fetched again for the
        // check.
        MediaProvider.answerDeleteRequest(main, shadowOf(main).getLastIntentSenderRequest().requestCode, true);
        TabTests.settle();
        assertEquals(Arrays.asList("Holiday.mp4"), names(list(main)));
    }
}
