/*
 * Pins down helper rules that screens rely on. These cover KeyValueStore persistence across
 * instances, DateUtils parsing and formatting, PinyinComparator ordering, and which fields
 * FieldCopyUtils copies. They also cover AppSettings' daily counters, de-duplicated history,
 * one-shot message mark and new-user state. Each test first removes the looper guard.
 */
package com.tormelin.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tormelin.bookread.common.PinyinComparator;
import com.tormelin.common.FieldCopyUtils;
import com.tormelin.commonlib.utils.AppSettings;
import com.tormelin.reader.utils.DateUtils;
import com.tormelin.testing.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/** Rules of the L8 storage and utility helpers that the app's screens rely on. */
@RunWith(RobolectricTestRunner.class)
public class StorageAndUtilsTest {

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
    }

    @Test
    public void keyValueStorePersistsAcrossInstances() throws Exception {
        KeyValueStore.getInstance().putString("KEY_WEB_USER_AGENT_STRING", "UA/1");
        KeyValueStore.getInstance().putInt("n", 7);
        // A new instance rather than getInstance(), so the values must come back from storage
        // rather than from the singleton's memory.
        KeyValueStore fresh = new KeyValueStore();
        assertEquals("UA/1", fresh.getString("KEY_WEB_USER_AGENT_STRING", null));
        assertEquals(7, fresh.getInt("n", 0));
        assertTrue(fresh.contains("n"));
        // GuideActivity builds the user agent only while this reads null.
        assertNull(fresh.getString("missing", null));
        assertEquals("d", fresh.getString("missing", "d"));
    }

    @Test
    public void dateUtilsTellsTodayAndParsesServerTimes() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        assertTrue(DateUtils.isToday(new Date()));
        assertFalse(DateUtils.isToday(yesterday.getTime()));

        // The text is parsed with DATE_TIME_PATTERN and formatted back with DATE_TIME_FORMAT, and
        // must round-trip unchanged.
        long t = DateUtils.parseMillis("2023-05-06 07:08:09", DateUtils.DATE_TIME_PATTERN);
        assertEquals("2023-05-06 07:08:09", DateUtils.DATE_TIME_FORMAT.format(new Date(t)));
        // Unparseable input gives 0 rather than an exception.
        assertEquals(0, DateUtils.parseMillis("garbage", DateUtils.DATE_TIME_PATTERN));
        // formatDateString drops the year and the seconds, so 2023-05-06 07:08:09 becomes 05-06
        // 07:08.
        assertEquals("05-06 07:08", DateUtils.formatDateString("2023-05-06 07:08:09"));
    }

    @Test
    public void pinyinComparatorOrdersMixedNames() {
        com.tormelin.reader.common.ReaderInit.init(); // as the start does: the table is a raw resource of the reader
        String[] names = {"中文", "b.txt", "阿", "A.txt", "10"};
        Arrays.sort(names, new PinyinComparator());
        // Non-CJK by code (letters case-insensitively), CJK after them by pinyin: a (阿) before zh (中).
        assertEquals(Arrays.asList("10", "A.txt", "b.txt", "阿", "中文"), Arrays.asList(names));
    }

    /**
     * Two public fields and one private, to show which ones copyFields takes.
     */
    public static class Bean {
        public int id;
        public String name;
        private String hidden;
    }

    @Test
    public void fieldCopyUtilsCopiesPublicFields() {
        Bean src = new Bean();
        src.id = 3;
        src.name = "n";
        src.hidden = "h";
        Bean target = new Bean();
        FieldCopyUtils.copyFields(src, target);
        assertEquals(3, target.id);
        assertEquals("n", target.name);
        // The private field stays null in the target although the source set it to h.
        assertNull(target.hidden);
    }

    @Test
    public void appSettingsCountsPerDayAndConsumesOnce() throws Exception {
        AppSettings s = AppSettings.getInstance();
        // Two pops today give a count of 2.
        s.incrementAdPopTimes();
        s.incrementAdPopTimes();
        assertEquals(2, s.getAdPopTimesToday());
        s.recordAdPopId(42);
        // hasAdPopped returns an int, 1 for an id recorded today and 0 otherwise.
        assertEquals(1, s.hasAdPopped(42));
        // Ad 4 was not shown, although "<date>-4" is a prefix of "<date>-42".
        assertEquals(0, s.hasAdPopped(4));

        // x added again moves to the end instead of appearing twice, so x, y, x gives y,x.
        s.addHistory("x");
        s.addHistory("y");
        s.addHistory("x");
        assertEquals("y,x", s.getHistory());

        s.markFromMessage();
        // consumeFromMessage reads and clears the mark: true once, then false.
        assertTrue(s.consumeFromMessage());
        assertFalse(s.consumeFromMessage());

        // First launch stays "new user" for the whole run, but not after a restart.
        assertTrue(s.isFirstLaunch());
        s.resetSexSelection();
        assertFalse(s.isFirstLaunch());
        assertTrue(s.isNewUser());
        // Clearing the private static instance by reflection makes getInstance build a new object,
        // as a restart would.
        Field f = AppSettings.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        assertFalse(AppSettings.getInstance().isNewUser());
    }
}
