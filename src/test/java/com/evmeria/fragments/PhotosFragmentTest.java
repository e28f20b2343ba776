/*
 * Robolectric tests for the Photos page. Each test seeds the media provider with four photos,
 * starts the activity on that page through TabTests, and drives it with clicks, long presses, menu
 * picks and dialog buttons. It then checks the grid, the started intents, the delete request and
 * the rows written to Downloads. The grid is read by reflection from the fragment's private items
 * list, and rows() turns it into strings, with each day header shown as its offset from the today
 * field. Every step is followed by settle() so that background loading and regrouping finish and
 * the views update before anything is asserted.
 */
package com.evmeria.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.evmeria.R;
import com.evmeria.TabTests;
import com.evmeria.activities.MainActivity;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Predicate;

import app.utils.AppPreferences;
import app.utils.DateUtils;
import app.utils.FileUtils;
import models.Photo;
import models.PhotoAlbum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * findViewHolderForAdapterPosition returns holders only for rows that are laid out. The tests
 * therefore rely on this tall screen showing every position they touch, which goes up to 6.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class PhotosFragmentTest {

    /**
     * Start of the current day in ms. rows() measures each day header from it, and the
     * clock-change test moves it.
     */
    private long today;
    /**
     * Uris the provider returned for three of the seeded photos, compared later with intent data
     * and streams.
     */
    private Uri noon, evening, morning;

    /** Four photos on three calendar days: today 12:00, yesterday 20:00 and 08:00, two days ago 12:00. */
    @Before
    public void seed() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Calendar calendar = Calendar.getInstance();
        DateUtils.startOfDay(calendar);
        today = calendar.getTimeInMillis();
        long hour = 3600000L;
        // The sizes 100, 200, 300 and 400 bytes are all different, so a header's sum shows which
        // photos its day holds; yesterday's 200 + 300 reads as 500 B.
        noon = MediaProvider.addImage("noon.png", today + 12 * hour, new byte[100]);
        evening = MediaProvider.addImage("evening.png", today - 4 * hour, new byte[200]);
        morning = MediaProvider.addImage("morning.png", today - 16 * hour, new byte[300]);
        MediaProvider.addImage("old.png", today - 36 * hour, new byte[400]);
        // The permission is granted up front so most tests open straight onto the list.
        // asksForAccessThenLists takes it back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    @Test
    public void groupsByDayInBothOrdersChosenInTheSortDialog() {
        MainActivity main = start();
        PhotosFragment photos = TabTests.page(main, PhotosFragment.class);
        // Newest first by default. Position 0 is today's header, 1 noon, 2 yesterday's header, 3
        // evening, 4 morning, 5 the older header and 6 old; the other tests click these positions
        // by number.
        assertEquals(Arrays.asList("day 0: 1, 100 B", "noon.png", "day -1: 2, 500 B", "evening.png", "morning.png",
                "day -2: 1, 400 B", "old.png"), rows(photos));
        RecyclerView list = list(main);
        // Position 2 is yesterday's header. Its width equals the list's, so it spans the whole
        // grid row instead of one cell.
        View header = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(list.getWidth(), header.getWidth());
        // The expected title is the full date of the instant 86400000 ms before today's start,
        // which falls on yesterday.
        assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(today - 86400000L),
                ((TextView) header.findViewById(R.id.title)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.action_sort);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Descending is preselected, matching the default order just checked.
        assertTrue(((RadioButton) dialog.findViewById(R.id.sort_by_date_desc)).isChecked());
        dialog.findViewById(R.id.sort_by_date_asc).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // Ascending reverses both the days and the photos inside a day, so morning (08:00) now
        // comes before evening (20:00).
        assertEquals(Arrays.asList("day -2: 1, 400 B", "old.png", "day -1: 2, 500 B", "morning.png", "evening.png",
                "day 0: 1, 100 B", "noon.png"), rows(photos));
        // Reopening the dialog shows ascending checked, so the choice is stored and not only
        // applied.
        shadowOf(main).clickMenuItem(R.id.action_sort);
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.sort_by_date_asc)).isChecked());
    }

    /** Oldest first, in a zone with summer time: the days the clocks change are one group each. */
    @Test
    public void groupsOldestFirstByCalendarDayAcrossClockChanges() {
        // The default zone is JVM-wide, so it is saved here and restored in finally to keep it
        // from leaking into later tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // The calendar is created after setDefault, so it works in the summer-time zone.
            Calendar calendar = Calendar.getInstance();
            // today becomes midnight of the spring clock-change day, a 23-hour day. rows()
            // measures offsets from it.
            calendar.set(2024, Calendar.MARCH, 31, 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            today = calendar.getTimeInMillis();
            // 12 hours after that midnight is still the same calendar day, even though the local
            // clock reads an hour later.
            MediaProvider.addImage("march31.png", today + 12 * 3600000L, new byte[1]);
            // set(year, month, day, hour, minute) leaves seconds and ms as set earlier, which is
            // zero.
            calendar.set(2024, Calendar.APRIL, 1, 0, 30);
            MediaProvider.addImage("april1.png", calendar.getTimeInMillis(), new byte[2]);
            // Both of these photos fall on the autumn clock-change day, a 25-hour day, at 01:00
            // and 23:30, and must form one group.
            calendar.set(2024, Calendar.OCTOBER, 27, 1, 0);
            MediaProvider.addImage("october27.png", calendar.getTimeInMillis(), new byte[3]);
            calendar.set(2024, Calendar.OCTOBER, 27, 23, 30);
            MediaProvider.addImage("october27late.png", calendar.getTimeInMillis(), new byte[4]);
            // The sort preference is written before start() so the page loads with it; the
            // expected rows are oldest first.
            AppPreferences.setPhotosSortBy(6);

            // rows() rounds each gap to whole days. The next day's header is 23 h after today:
            // 0.958 rounds to 1. The autumn day is 210 calendar days on but one summer hour short:
            // 209.96 rounds to 210, holding 3 + 4 = 7 B. subList(0, 7) leaves out the four photos
            // from seed(), which sort after these.
            List<String> rows = rows(TabTests.page(start(), PhotosFragment.class));
            assertEquals(Arrays.asList("day 0: 1, 1 B", "march31.png", "day 1: 1, 2 B", "april1.png",
                    "day 210: 2, 7 B", "october27.png", "october27late.png"), rows.subList(0, 7));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void asksForAccessThenLists() {
        Application app = RuntimeEnvironment.getApplication();
        // The media permission is denied, and the app-op line below also turns off all-files
        // access, so the page has no way to read photos.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Robolectric allows all-files access unless told otherwise
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        MainActivity main = start();
        // The prompt shows and the list is INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, view(main, R.id.no_storage_permission).getVisibility());
        assertEquals(View.INVISIBLE, view(main, R.id.list).getVisibility());

        view(main, R.id.button_permission).performClick();
        settle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_MEDIA_IMAGES), Arrays.asList(request.requestedPermissions));
        // The shadow grant comes first so the permission reads as granted when the result arrives.
        // 0 in the result array is PackageManager.PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        settle();
        assertEquals(View.VISIBLE, view(main, R.id.list).getVisibility());
        // Seven rows are the three day headers plus the four photos.
        assertEquals(7, rows(TabTests.page(main, PhotosFragment.class)).size());
    }

    @Test
    public void sendsALongPressedPhoto() {
        MainActivity main = start();
        // Position 1 is noon; the long press starts a selection holding just that photo.
        longClick(main, 1);
        assertEquals("1", actionBar(main).getSubtitle().toString());
        action(main, R.id.action_share);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        // With one photo selected, the chooser title names it.
        assertEquals("Send noon.png to", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(noon, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The fragment's actionMode, read by reflection, is null after sharing, so sharing ends
        // the selection.
        assertNull(field(TabTests.page(main, PhotosFragment.class), "actionMode", Object.class));
    }

    @Test
    public void selectsDaysByTheirHeadersAndDeletesThemThroughTheRequest() {
        MainActivity main = start();
        // A long press on yesterday's header selects both of its photos, so the subtitle reads 2.
        longClick(main, 2);
        assertEquals("2", actionBar(main).getSubtitle().toString());
        // Tapping today's header (0) adds noon and tapping the older header (5) adds old: 2 + 1 +
        // 1 = 4, every photo.
        click(main, 0);
        click(main, 5);
        assertEquals("4", actionBar(main).getSubtitle().toString());
        action(main, R.id.action_delete);

        // Deletion goes through an IntentSender request. answerDeleteRequest answers it as
        // accepted and delivers the result to the activity.
        MediaProvider.answerDeleteRequest(main, shadowOf(main).getLastIntentSenderRequest().requestCode, true);
        settle();
        assertEquals(Arrays.asList(), rows(TabTests.page(main, PhotosFragment.class)));
        assertEquals(View.VISIBLE, view(main, R.id.no_data_text).getVisibility());
        // The provider has no images left, so the delete reached the store and not only the grid.
        try (Cursor cursor = main.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void photoSheetShowsThePhotoAndItsTilesReachTheTab() {
        MainActivity main = start();
        PhotosFragment photos = TabTests.page(main, PhotosFragment.class);
        // Position 3 is evening.
        click(main, 3);
        View sheet = sheet(photos).requireView();
        assertEquals("evening.png", text(sheet, R.id.photo_name));
        // The expected size and date come from the same formatter calls at run time, so these
        // checks hold in any locale.
        assertEquals(FileUtils.formatFileSizeDetailed(main, 200, false), text(sheet, R.id.size));
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(today - 4 * 3600000L), text(sheet, R.id.photo_date));
        // The limit view is GONE for this 200-byte photo.
        assertEquals(View.GONE, sheet.findViewById(R.id.limit).getVisibility());

        // Each tile() call reopens the sheet on position 3. The asserts show that share opens the
        // photo with ACTION_VIEW, sheet_copy sends it, delete backs it up to Downloads, info logs
        // a premium offer for large_size, and move asks to delete it.
        tile(main, photos, 3, R.id.share);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(evening, open.getData());
        tile(main, photos, 3, R.id.sheet_copy);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(evening, send.getParcelableExtra(Intent.EXTRA_STREAM));
        tile(main, photos, 3, R.id.delete);
        assertEquals(Arrays.asList("evening.png 200"), downloads(main));
        tile(main, photos, 3, R.id.info);
        assertTrue(ShadowLog.getLogsForTag("PremiumHelperStandIn").stream().anyMatch(log -> log.msg.contains("large_size")));
        tile(main, photos, 3, R.id.move);
        // Once the request is accepted, yesterday shrinks to morning alone: 1 photo, 300 B.
        MediaProvider.answerDeleteRequest(main, shadowOf(main).getLastIntentSenderRequest().requestCode, true);
        settle();
        assertEquals(Arrays.asList("day 0: 1, 100 B", "noon.png", "day -1: 1, 300 B", "morning.png",
                "day -2: 1, 400 B", "old.png"), rows(photos));
    }

    @Test
    public void albumSheetSendsBacksUpAndDeletesItsDay() {
        MainActivity main = start();
        PhotosFragment photos = TabTests.page(main, PhotosFragment.class);
        // An id of 0 only opens yesterday's album sheet so its fields can be read.
        View sheet = albumTile(main, photos, 0);
        assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(today - 86400000L), text(sheet, R.id.album_title));
        assertEquals("2 photos", text(sheet, R.id.album_count));
        // 500 is 200 + 300, the sizes of evening and morning.
        assertEquals(FileUtils.formatFileSizeDetailed(main, 500, false), text(sheet, R.id.size));

        albumTile(main, photos, R.id.album_share);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The streams follow grid order, with evening before morning under the default newest
        // first.
        assertEquals(Arrays.asList(evening, morning), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        albumTile(main, photos, R.id.album_export);
        // Export writes each photo of the day into Downloads with its own size.
        assertEquals(Arrays.asList("evening.png 200", "morning.png 300"), downloads(main));
        albumTile(main, photos, R.id.album_delete);
        MediaProvider.answerDeleteRequest(main, shadowOf(main).getLastIntentSenderRequest().requestCode, true);
        settle();
        // Yesterday's header and both of its photos are gone; the other days are untouched.
        assertEquals(Arrays.asList("day 0: 1, 100 B", "noon.png", "day -2: 1, 400 B", "old.png"), rows(photos));
    }

    /**
     * Settling before returning makes the list loaded before a test's first assertion.
     */
    private static MainActivity start() {
        MainActivity main = TabTests.start(2);
        settle();
        return main;
    }

    /** Background work done, then a frame drawn. */
    private static void settle() {
        TabTests.settle();
        // idleFor advances the main looper's clock by 50 ms, so tasks posted with short delays
        // also run, not only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** What the back up wrote to the MediaStore's Downloads: name and size. */
    private static List<String> downloads(MainActivity main) {
        List<String> rows = new ArrayList<>();
        // Only these two columns are requested, so cursor indices 0 and 1 are the name and the
        // size.
        String[] columns = {MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE};
        try (Cursor cursor = main.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, columns, null, null, null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0) + " " + cursor.getLong(1));
            }
        }
        return rows;
    }

    private static RecyclerView list(MainActivity main) {
        return view(main, R.id.list);
    }

    /** A view of the Photos page (the pager keeps the pages beside it, with the same ids). */
    private static <T extends View> T view(MainActivity main, int id) {
        return TabTests.page(main, PhotosFragment.class).requireView().findViewById(id);
    }

    private static void click(MainActivity main, int position) {
        list(main).findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    private static void longClick(MainActivity main, int position) {
        list(main).findViewHolderForAdapterPosition(position).itemView.performLongClick();
        settle();
    }

    private static ActionBarContextView actionBar(MainActivity main) {
        // The predicate accepts anything, so the result is the first ActionBarContextView found
        // under the decor view.
        return find(main.getWindow().getDecorView(), ActionBarContextView.class, view -> true);
    }

    /** Taps the action mode's item. */
    private static void action(MainActivity main, int id) {
        // Only ActionMenuItemView children are searched, so this reaches actions shown on the bar
        // itself and not those in its overflow.
        find(actionBar(main), ActionMenuItemView.class, view -> view.getItemData().getItemId() == id).performClick();
        settle();
    }

    /**
     * Depth-first in pre-order: a view is tested before its children, and the first match wins.
     * null means nothing in the tree matched.
     */
    private static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        if (type.isInstance(view) && test.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Fragment sheet(PhotosFragment photos) {
        // The sheet is taken as the last child fragment, the one most recently added.
        List<Fragment> shown = photos.getChildFragmentManager().getFragments();
        return shown.get(shown.size() - 1);
    }

    /** Opens the photo sheet of the photo at position and taps one of its tiles. */
    private static void tile(MainActivity main, PhotosFragment photos, int position, int id) {
        // The row is tapped again on every call, so calls can be chained whatever the previous
        // tile did to the sheet.
        click(main, position);
        sheet(photos).requireView().findViewById(id).performClick();
        settle();
    }

    /** Opens yesterday's album sheet from its header's "more" and taps a tile (0: none). */
    private static View albumTile(MainActivity main, PhotosFragment photos, int id) {
        // Position 2 is yesterday's header under the default order; its more button opens that
        // day's album sheet.
        list(main).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.more).performClick();
        settle();
        View sheet = sheet(photos).requireView();
        // 0 is not used as a view id here; it means open the sheet only.
        if (id != 0) {
            sheet.findViewById(id).performClick();
            settle();
        }
        return sheet;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The grid's rows: a day as its offset from today with its count and size, a photo as its name. */
    private List<String> rows(PhotosFragment photos) {
        List<String> rows = new ArrayList<>();
        // Items that are not PhotoAlbum headers are cast to Photo, so any other item type fails
        // the test with a ClassCastException.
        for (Object item : field(photos, "items", List.class)) {
            if (item instanceof PhotoAlbum) {
                PhotoAlbum album = (PhotoAlbum) item;
                // An album dated 86400000 ms before today gives -1.0, read as "day -1". Math.round
                // absorbs the hour that clock-change days add or lose.
                rows.add("day " + Math.round((album.getDate() - today) / 86400000.0) + ": " + album.getCount() + ", " + album.getSize() + " B");
            } else {
                rows.add(((Photo) item).getName());
            }
        }
        return rows;
    }

    private static <T> T field(Object owner, String name, Class<T> type) {
        try {
            // getDeclaredField searches only the runtime class itself, so a field declared in a
            // superclass raises NoSuchFieldException.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return type.cast(field.get(owner));
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown as AssertionError, so the test fails with the cause
            // attached.
            throw new AssertionError(e);
        }
    }
}
