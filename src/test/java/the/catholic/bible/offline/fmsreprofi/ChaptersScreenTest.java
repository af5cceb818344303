/*
 * Robolectric tests that open GreecCoven with a Book and BookName extra and check it against a
 * database that is made fresh before each test and dropped after it. The shared open() helper
 * always opens Genesis as book 1. One test checks the chapter grid, the stored last chapter, the
 * start of the reader, the info dialog and the favourites menu item. The other writes several
 * numRun values and checks when the rate prompt and the pinned shortcut appear. The screen and the
 * test share the "BiblePreferences" file, so values the test writes there steer the screen, and
 * values the screen writes can be read back.
 */
package the.catholic.bible.offline.fmsreprofi;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import the.catholic.bible.offline.R;
import the.catholic.bible.offline.TestSupport;
import the.catholic.bible.offline.activities.VersesActivity;
import the.catholic.bible.offline.intercalve.BibleContentProvider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The chapters screen of a book, opened from home with the extras home gives it. */
@RunWith(RobolectricTestRunner.class)
public class ChaptersScreenTest {
    private Application app;
    private SharedPreferences prefs;

    /** Each test has a fresh app and files, so the database singleton and its provider start anew. */
    @Before
    public void freshDatabase() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("BiblePreferences", 0);
        TestSupport.freshDatabase();
        // The provider is set up only after freshDatabase, so it is created against the database
        // that call has just prepared.
        Robolectric.setupContentProvider(BibleContentProvider.class, "the.catholic.bible.offline");
    }

    @After
    public void dropHelper() throws Exception {
        // Pairs with freshDatabase so that each test starts from its own database.
        TestSupport.dropDatabase();
    }

    /**
     * The screen is settled before it is returned, so assertions see the state after the work it
     * queued has run.
     */
    private GreecCoven open() {
        Intent intent = new Intent(app, GreecCoven.class).putExtra("Book", 1).putExtra("BookName", "Genesis");
        GreecCoven screen = Robolectric.buildActivity(GreecCoven.class, intent).setup().get();
        TestSupport.settle();
        return screen;
    }

    @Test
    public void chaptersJob() {
        // The stored "2" is the last chapter read, so the grid selects position 1 (chapter 2,
        // counting from zero) and paints that chapter white while the other chapters get a
        // different colour.
        prefs.edit().putString("lastGenesis", "2").apply();
        GreecCoven screen = open();
        GridView grid = screen.findViewById(R.id.bgraceChald);
        // Genesis has three chapters in the test data, so the grid has exactly three children.
        assertEquals(3, grid.getChildCount());
        assertEquals(1, grid.getSelectedItemPosition());
        TextView second = grid.getChildAt(1).findViewById(R.id.ttribuSbtzu);
        TextView third = grid.getChildAt(2).findViewById(R.id.ttribuSbtzu);
        assertEquals("2", second.getText().toString());
        assertEquals(0xFFFFFFFF, second.getCurrentTextColor());
        assertNotEquals(0xFFFFFFFF, third.getCurrentTextColor());

        // Clicking position 2 (chapter 3) stores "3" as the last chapter and starts the reader
        // with Book 1, Chap 3 and ChapQuant 3, the chapter count.
        grid.performItemClick(grid.getChildAt(2), 2, grid.getItemIdAtPosition(2));
        assertEquals("3", prefs.getString("lastGenesis", null));
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(VersesActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("Book", 0));
        assertEquals(3, reader.getIntExtra("Chap", 0));
        assertEquals(3, reader.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", reader.getStringExtra("BookName"));

        // The button sits in the action bar's custom view, not in the layout, so it is looked up
        // there; its dialog states the chapter count.
        screen.getSupportActionBar().getCustomView().findViewById(R.id.cunfaithWhole).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        assertEquals("Chapters: 3", ((TextView) panel.findViewById(android.R.id.message)).getText().toString());

        // The favourites item starts ConfinHimsel, the screen that FavouritesTest covers.
        shadowOf(screen).clickMenuItem(R.id.menu_fav);
        assertEquals(ConfinHimsel.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** From the second run: even runs offer the rate prompt until answered, odd runs pin the shortcut once. */
    @Test
    public void ratePromptAndShortcutFollowTheRunCount() {
        // With numRun set to 1, no dialog appears and the shortcut flag stays 0.
        prefs.edit().putInt("numRun", 1).apply();
        open();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, prefs.getInt("ShorcutInstalled", 0));

        // With numRun set to 2, the rate prompt shows and no shortcut is pinned yet.
        prefs.edit().putInt("numRun", 2).apply();
        open();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals(0, prefs.getInt("ShorcutInstalled", 0));
        ((androidx.appcompat.app.AlertDialog) rate).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        TestSupport.settle();
        // The negative answer sets rateMeCall to 1.
        assertEquals(1, prefs.getInt("rateMeCall", 0));

        // The dialog record is cleared so that the null check below only sees dialogs from the
        // next open.
        ShadowDialog.reset();
        // With numRun set to 4 and rateMeCall already set, no prompt appears, the flag becomes 1,
        // and exactly one shortcut is pinned.
        prefs.edit().putInt("numRun", 4).apply();
        open();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, prefs.getInt("ShorcutInstalled", 0));
        assertEquals(1, app.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());
    }
}
