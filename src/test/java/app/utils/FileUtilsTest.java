/*
 * Checks FileUtils.formatFileSizeDetailed against fixed byte counts under Robolectric, which
 * supplies a real application Context for its string resources.
 */
package app.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void formatsSizesWithTheAppStrings() {
        Context context = ApplicationProvider.getApplicationContext();
        assertEquals("512 B", FileUtils.formatFileSizeDetailed(context, 512, true));
        // 1536 bytes is 1.5 KB, yet the detailed output is expected as "2 KB".
        assertEquals("2 KB", FileUtils.formatFileSizeDetailed(context, 1536, true));
        assertEquals("1.5 MB", FileUtils.formatFileSizeDetailed(context, 1572864, true));
        // The same 1572864 bytes (1.5 MB) with detailed set to false is expected as a whole "2
        // MB".
        assertEquals("2 MB", FileUtils.formatFileSizeDetailed(context, 1572864, false));
        assertEquals("1.50 GB", FileUtils.formatFileSizeDetailed(context, 1610612736L, true));
    }
}
