/*
 * Tests call DeskUpdater.refreshAll and read the dynamic shortcuts back from ShortcutManager. Each
 * shortcut is expected to target GuideActivity and carry its action link under
 * DeskConstants.URI_KEY. The search, sign-in and last-read shortcuts must be present, and a
 * shortcut added beforehand with another id is expected to be gone after the refresh.
 */
package com.tormelin.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.tormelin.reader.activity.GuideActivity;
import com.tormelin.testing.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The launcher shortcuts that MainActivity sets up through DeskUpdater.refreshAll. */
@RunWith(RobolectricTestRunner.class)
public class ChangduShortcutsManagerTest {
    private Application app;
    private ShortcutManager shortcuts;

    @Before
    public void setUp() throws Exception {
        Main.dropLooperGuard();
        app = RuntimeEnvironment.getApplication();
        shortcuts = app.getSystemService(ShortcutManager.class);
    }

    @Test
    public void refreshAllAddsSearchSigninAndLastReadShortcutsIntoGuide() throws Exception {
        // The refresh completes asynchronously, so the looper is polled until exactly 3 shortcuts
        // exist.
        DeskUpdater.INSTANCE.refreshAll(app);
        assertTrue(Main.idleUntil(() -> shortcuts.getDynamicShortcuts().size() == 3, 5000));

        // Keyed by shortcut id; a duplicate id would overwrite an earlier entry, and the asserted
        // ids would then fail.
        Map<String, String> uriById = new HashMap<>();
        for (ShortcutInfo info : shortcuts.getDynamicShortcuts()) {
            Intent intent = info.getIntent();
            assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
            uriById.put(info.getId(), intent.getStringExtra(DeskConstants.URI_KEY));
        }
        assertEquals("ndaction:tosearch()", uriById.get(DeskConstants.SHORTCUT_SEARCH_ID));
        assertEquals("ndaction:towelfarecenter()", uriById.get(DeskConstants.SHORTCUT_SIGNIN_ID));
        assertEquals("ndaction:lastread()", uriById.get(DeskConstants.SHORTCUT_LAST_READ_ID));
    }

    @Test
    public void shortcutsFromAnOlderVersionAreReplaced() throws Exception {
        // The id "old_one" lacks the "shortcut_" prefix, so if it survived the refresh the loop
        // below would fail.
        shortcuts.addDynamicShortcuts(Arrays.asList(new ShortcutInfo.Builder(app, "old_one")
                .setShortLabel("old").setIntent(new Intent(Intent.ACTION_MAIN).setClass(app, GuideActivity.class)).build()));

        DeskUpdater.INSTANCE.refreshAll(app);
        assertTrue(Main.idleUntil(() -> shortcuts.getDynamicShortcuts().size() == 3, 5000));
        List<ShortcutInfo> now = shortcuts.getDynamicShortcuts();
        for (ShortcutInfo info : now) {
            // The count of 3 together with the prefix check shows the old shortcut was replaced
            // rather than kept alongside the new ones.
            assertTrue(info.getId().startsWith("shortcut_"));
        }
    }
}
