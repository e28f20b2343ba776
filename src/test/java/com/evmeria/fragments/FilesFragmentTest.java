/*
 * Exercises the Files tab inside MainActivity against a real folder tree on Robolectric's shared
 * storage. The root holds Docs, Empty and A.txt, and Docs holds sub plus three files whose name,
 * size and date orders all differ. Helpers lay the RecyclerView out at a fixed size, read row
 * titles, tap or long-press rows by title, fire items of the selection bar and confirm dialogs,
 * settling after each step. The tests cover navigation, search, sorting, sending, the free size
 * limit, backup into Downloads, deletion, the per-file sheet and the all-files permission prompt.
 */
package com.evmeria.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.android.providers.media.MediaProvider;
import com.evmeria.R;
import com.evmeria.TabTests;
import com.evmeria.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The Files tab as MainActivity hosts it, on a folder tree made on the shared storage. */
@RunWith(RobolectricTestRunner.class)
public class FilesFragmentTest {

    /**
     * URIs handed to other apps are expected to be this prefix plus the path under the storage
     * root, as PROVIDER + "Docs/a.txt".
     */
    private static final String PROVIDER = "content://com.evmeria.shrethis.appshare.fileprovider/external/";
    private final Application app = ApplicationProvider.getApplicationContext();
    private final File root = Environment.getExternalStorageDirectory();
    private final File docs = new File(root, "Docs");
    private MainActivity main;
    /**
     * Both are set by start(), and most helpers read through them, so start or openDocs must run
     * first.
     */
    private FilesFragment files;

    /** Docs holds a subfolder and three files whose names, sizes and dates sort differently. */
    @Before
    public void seed() throws Exception {
        // FileProvider keeps the first test's storage paths in a static cache; each test has its own
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // The files hold 3, 1 and 2 bytes, and their dates order them B, a, c. Each key therefore
        // gives its own order: by name a, B, c ignoring case; by size B, c, a; by date B, a, c.
        write("a.txt", "aaa", 2_000_000_000_000L);
        write("B.txt", "b", 1_000_000_000_000L);
        write("c.txt", "cc", 3_000_000_000_000L);
        new File(docs, "sub").mkdirs();
        // Empty lets a test see the no-data text; A.txt at the root lists after the folders.
        new File(root, "Empty").mkdirs();
        Files.write(new File(root, "A.txt").toPath(), new byte[1]);
        // All-files access is allowed by default; mediaAccessAloneAsksForAllFiles turns it off.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // Needed so backed-up files can be read back from Downloads.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    private void write(String name, String text, long date) throws IOException {
        File file = new File(docs, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        // The modified time is set after writing and drives the date sort.
        file.setLastModified(date);
    }

    private void allFilesAccess(int mode) {
        // Sets the MANAGE_EXTERNAL_STORAGE app-op for this app's uid and package through the
        // AppOpsManager shadow.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private void start() {
        // Tab 1 of MainActivity hosts the Files page.
        main = TabTests.start(1);
        files = TabTests.page(main, FilesFragment.class);
    }

    private void openDocs() {
        start();
        tap("Docs");
    }

    private RecyclerView list() {
        RecyclerView list = files.getView().findViewById(R.id.list);
        // RecyclerView creates its child views during layout. Measuring 480 by 4000 px and laying
        // out binds every row of these small folders, so getChildAt follows list order.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private List<String> rows() {
        RecyclerView list = list();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    private void tap(String name) {
        // The row is found by its title. A title not on show gives index -1, getChildAt returns
        // null and the click throws.
        list().getChildAt(rows().indexOf(name)).performClick();
        TabTests.settle();
    }

    private void longPress(String name) {
        list().getChildAt(rows().indexOf(name)).performLongClick();
        TabTests.settle();
    }

    /** Taps an item of the selection bar (on the bar or in its overflow). */
    private void action(int id) {
        ViewGroup bar = main.findViewById(R.id.action_mode_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // performIdentifierAction on the menu reaches overflow items as well as those on the
            // bar, so no popup has to be opened.
            if (bar.getChildAt(i) instanceof ActionMenuView) {
                ((ActionMenuView) bar.getChildAt(i)).getMenu().performIdentifierAction(id, 0);
            }
        }
        TabTests.settle();
    }

    private String title() {
        // During a selection, the title is the count of selected rows, as "1" or "2".
        return ((TextView) main.findViewById(R.id.action_bar_title)).getText().toString();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TabTests.settle();
    }

    private Intent sent() {
        // Consumes the next started activity, which must be a chooser, and returns the intent it
        // wraps.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private String lastPremiumLog() {
        // Reads the last message logged under that tag; with no such log, get(-1) throws.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PremiumHelperStandIn");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void entersAndLeavesFolders() {
        start();
        // At the root, folders come before files.
        assertEquals(Arrays.asList("Docs", "Empty", "A.txt"), rows());
        tap("Docs");
        // Inside a folder, the "..." row that leads back up comes first, then folders, then files
        // in name order ignoring case.
        assertEquals(Arrays.asList("...", "sub", "a.txt", "B.txt", "c.txt"), rows());
        tap("...");
        assertEquals(Arrays.asList("Docs", "Empty", "A.txt"), rows());
        tap("Empty");
        // An empty folder still lists "...", yet the no-data text shows.
        assertEquals(Arrays.asList("..."), rows());
        assertEquals(View.VISIBLE, files.getView().findViewById(R.id.no_data_text).getVisibility());
    }

    @Test
    public void searchIgnoresCase() {
        start();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The search item is expanded before its SearchView gets the query. "dOC" still matches
        // Docs, so matching ignores case.
        toolbar.getMenu().findItem(R.id.action_search).expandActionView();
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("dOC", false);
        TabTests.settle();
        assertEquals(Arrays.asList("Docs"), rows());
        // entering a folder ends the search
        tap("Docs");
        assertEquals(Arrays.asList("...", "sub", "a.txt", "B.txt", "c.txt"), rows());
    }

    @Test
    public void sortsByEachKeyInEitherOrder() {
        openDocs();
        // Each step picks a key and an order. Expected rows follow from the seeded sizes and
        // dates: size ascending gives B.txt c.txt a.txt, and date descending gives c.txt a.txt
        // B.txt.
        int[][] choices = {{R.id.name_button, R.id.reverse_order_button}, {R.id.size_button, R.id.default_order_button},
                {R.id.size_button, R.id.reverse_order_button}, {R.id.date_button, R.id.default_order_button},
                {R.id.date_button, R.id.reverse_order_button}, {R.id.name_button, R.id.default_order_button}};
        String[] sorted = {"c.txt B.txt a.txt", "B.txt c.txt a.txt", "a.txt c.txt B.txt", "B.txt a.txt c.txt",
                "c.txt a.txt B.txt", "a.txt B.txt c.txt"};
        // The first dialog opens on name ascending. After each step, saved becomes that step's
        // choice, and the next dialog must show it checked.
        int[] saved = {R.id.name_button, R.id.default_order_button};
        for (int i = 0; i < choices.length; i++) {
            shadowOf(main).clickMenuItem(R.id.action_sort);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // the dialog opens on the saved choice
            for (int id : saved) {
                assertTrue(((RadioButton) dialog.findViewById(id)).isChecked());
            }
            for (int id : choices[i]) {
                ((RadioButton) dialog.findViewById(id)).setChecked(true);
            }
            confirm();
            // "..." and sub stay on top whatever key or order is chosen.
            assertEquals("... sub " + sorted[i], String.join(" ", rows()));
            saved = choices[i];
        }
    }

    @Test
    public void sendsOneFileThenTwo() {
        openDocs();
        longPress("sub");
        // A long press on a folder starts no selection, so the bar is absent.
        assertNull("folders can't be selected", main.findViewById(R.id.action_mode_bar));
        longPress("a.txt");
        assertEquals("1", title());
        // Tabs are disabled while a selection lasts and are enabled again once it ends, which here
        // follows the share.
        assertFalse(main.findViewById(R.id.tabs).isEnabled());
        action(R.id.action_share);
        Intent send = sent();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(PROVIDER + "Docs/a.txt"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The read grant lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(main.findViewById(R.id.tabs).isEnabled());

        longPress("a.txt");
        tap("c.txt");
        assertEquals("2", title());
        action(R.id.action_share);
        send = sent();
        // Two files use ACTION_SEND_MULTIPLE, with the URIs in list order.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Arrays.asList(Uri.parse(PROVIDER + "Docs/a.txt"), Uri.parse(PROVIDER + "Docs/c.txt")),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void freeUsersMeetTheLimitAt100MiB() throws IOException {
        try (RandomAccessFile big = new RandomAccessFile(new File(docs, "big.bin"), "rw")) {
            // setLength makes a file of exactly 100 MiB (104,857,600 bytes) without writing data.
            // The limit marker shows at this size, so the limit counts as reached at 100 MiB.
            big.setLength(100L << 20);
        }
        openDocs();
        assertEquals(View.VISIBLE, sheet("big.bin").findViewById(R.id.limit).getVisibility());
        ((DialogFragment) files.getChildFragmentManager().getFragments().get(0)).dismiss();
        // Tapping the file opened its sheet as the first child fragment; the sheet was dismissed
        // before this long press.
        longPress("big.bin");
        action(R.id.action_share);
        // Premium is not set here, so sharing starts nothing and logs the offer with source
        // large_size.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("premium offer: large_size", lastPremiumLog());
    }

    /** Name and size of each file that the back up wrote into the MediaStore's Downloads. */
    private List<String> backedUp() {
        List<String> names = new ArrayList<>();
        // Only display name and size are queried, and each row becomes "name size".
        try (Cursor rows = app.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE}, null, null, null)) {
            while (rows.moveToNext()) {
                names.add(rows.getString(0) + " " + rows.getLong(1));
            }
        }
        return names;
    }

    @Test
    public void backsUpTheSelection() {
        openDocs();
        longPress("a.txt");
        tap("c.txt");
        action(R.id.action_copy);
        // action_copy writes each selected file into Downloads, one row each with its byte size.
        assertEquals(Arrays.asList("a.txt 3", "c.txt 2"), backedUp());
        assertTrue("the selection ends", main.findViewById(R.id.tabs).isEnabled());
    }

    @Test
    public void deletesTwoFiles() {
        openDocs();
        longPress("a.txt");
        tap("c.txt");
        action(R.id.action_delete);
        // Deletion waits for the confirmation dialog; afterwards both files are gone from disk and
        // from the list.
        confirm();
        assertEquals(Arrays.asList("...", "sub", "B.txt"), rows());
        assertFalse(new File(docs, "a.txt").exists() || new File(docs, "c.txt").exists());
    }

    @Test
    public void deleteStopsAtTheFirstFailure() {
        openDocs();
        longPress("a.txt");
        tap("c.txt");
        action(R.id.action_delete);
        // another app removes the first file meanwhile
        new File(docs, "a.txt").delete();
        // a.txt was removed between the dialog and the confirm, so deleting it fails.
        confirm();
        // The toast names the first file that failed, and c.txt after it is left in place. The
        // list reloads without a.txt because that file is gone from disk.
        assertEquals("Could not delete a.txt", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(docs, "c.txt").exists());
        assertEquals(Arrays.asList("...", "sub", "B.txt", "c.txt"), rows());
    }

    private View sheet(String name) {
        tap(name);
        // Tapping a file opens its sheet as the page's first child fragment.
        return ((DialogFragment) files.getChildFragmentManager().getFragments().get(0)).getView();
    }

    @Test
    public void sheetTilesReachTheirActions() {
        openDocs();
        View sheet = sheet("a.txt");
        assertEquals("a.txt", ((TextView) sheet.findViewById(R.id.file_name)).getText().toString());
        // The size reads "3 B" for the 3-byte a.txt, and the limit marker stays hidden.
        assertEquals("3 B", ((TextView) sheet.findViewById(R.id.size)).getText().toString());
        assertEquals(View.GONE, sheet.findViewById(R.id.limit).getVisibility());

        // Each tile is checked by the action it triggers. share opens the file with ACTION_VIEW,
        // delete sends it through the chooser and sheet_copy backs it up. info logs a premium
        // offer, and move deletes the file after a confirmation.
        sheet.findViewById(R.id.share).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(PROVIDER + "Docs/a.txt"), open.getData());

        // Each sheet call taps the file again to open a sheet for the next tile.
        sheet("a.txt").findViewById(R.id.delete).performClick();
        TabTests.settle();
        assertEquals(Uri.parse(PROVIDER + "Docs/a.txt"), sent().getParcelableExtra(Intent.EXTRA_STREAM));

        sheet("a.txt").findViewById(R.id.sheet_copy).performClick();
        TabTests.settle();
        assertEquals(Arrays.asList("a.txt 3"), backedUp());

        sheet("a.txt").findViewById(R.id.info).performClick();
        assertEquals("premium offer: large_size", lastPremiumLog());

        sheet("a.txt").findViewById(R.id.move).performClick();
        confirm();
        assertFalse(new File(docs, "a.txt").exists());
    }

    @Test
    public void mediaAccessAloneAsksForAllFiles() {
        // All-files access is denied while image access is granted; the page still shows the
        // permission prompt and hides the list.
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        start();
        assertEquals(View.VISIBLE, files.getView().findViewById(R.id.no_storage_permission).getVisibility());
        assertEquals(View.INVISIBLE, list().getVisibility());
        // The give_permission button opens the system setting for all-files access.
        files.getView().findViewById(R.id.give_permission).performClick();
        // lets ButterKnife's click debouncer re-arm for the tests that follow
        TabTests.settle();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(main).getNextStartedActivity().getAction());
    }
}
