/*
 * Robolectric tests of ConfinHimsel, the screen that lists verses flagged as favourites. Each test
 * builds the test data with ListScreens.db() and changes flags through toggleBisFlag to shape the
 * list. It then opens the screen, finds rows by their verse text with ListScreens.row, and drives
 * them through ListScreens.menu. ListScreens.reset runs after every test. The tests cover row
 * contents, opening the reader, unfavouriting, marking, copying and sharing, the empty message,
 * options menu navigation, and the row menu when a row view has been reused for another verse.
 */
package the.catholic.bible.offline.fmsreprofi;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import adapters.VerseAdapter.VerseHolder;
import app.bible.database.BibleDatabaseHelper;
import the.catholic.bible.offline.ListScreens;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.TestSupport;
import the.catholic.bible.offline.activities.VersesActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    /**
     * Genesis 1:3 is listed as a favourite without any toggle, so the test data already flags it.
     */
    static final String GEN_1_3 = "Birds rose from the reeds and circled over the bend in the river.";
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() throws Exception {
        ListScreens.reset();
    }

    private ConfinHimsel open() {
        ConfinHimsel screen = Robolectric.buildActivity(ConfinHimsel.class).setup().get();
        TestSupport.settle();
        return screen;
    }

    @Test
    public void listsFavouritesOpensTheReaderAndUnfavourites() {
        BibleDatabaseHelper db = ListScreens.db();
        // The toggle turns the flag of id "1" (Genesis 1:1) on; removing it later leaves
        // isBisFlagged("1") false.
        db.toggleBisFlag("1");
        ConfinHimsel screen = open();
        View row = ListScreens.row(screen, ListScreens.GEN_1_1);
        VerseHolder h = (VerseHolder) row.getTag();
        // The three fields joined this way read "Genesis 1:1", so the chapter text itself carries
        // the colon.
        assertEquals("Genesis 1:1", h.bookNameText.getText() + " " + h.chapterText.getText() + h.numberText.getText());
        assertEquals(ListScreens.COMMENTARY, h.commentaryText.getText().toString());
        // Genesis 1:1 has a note in the test data, so the note field is visible and holds
        // ListScreens.NOTE.
        assertTrue(h.noteText.isShown());
        assertEquals(ListScreens.NOTE, h.noteText.getText().toString());
        assertNotNull(ListScreens.row(screen, GEN_1_3));

        row.performClick();
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(VersesActivity.class.getName(), reader.getComponent().getClassName());
        // The reader gets Book 1, Chap 1 and Ver 1 for the tapped row.
        assertEquals("1 1 1", reader.getIntExtra("Book", 0) + " " + reader.getIntExtra("Chap", 0) + " " + reader.getIntExtra("Ver", 0));

        ListScreens.menu(row, "Remove from favorites");
        assertTrue(ListScreens.shows(screen, "Removed from favorites"));
        // The list reloads only after settling, and only then is the Genesis 1:1 row gone.
        TestSupport.settle();
        assertNull(ListScreens.row(screen, ListScreens.GEN_1_1));
        assertFalse(db.isBisFlagged("1"));
        // The row that showed the note now shows Genesis 1:3, which has none.
        ListScreens.menu(ListScreens.row(screen, GEN_1_3), "Add note");
    }

    @Test
    public void rowMenuMarksCopiesSharesAndOpensTheNote() {
        BibleDatabaseHelper db = ListScreens.db();
        db.toggleBisFlag("1");
        ConfinHimsel screen = open();
        ListScreens.menu(ListScreens.row(screen, ListScreens.GEN_1_1), "Mark verse");
        TestSupport.settle();
        // Blue is picked in the colour dialog, and it is stored as mark 2 in column 6 of the verse
        // row.
        ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();
        assertTrue(ListScreens.shows(screen, "Verse marked"));
        assertEquals(2, db.getVerseRow(1, 1, 1).getInt(6));
        TestSupport.settle();
        ListScreens.menu(ListScreens.row(screen, ListScreens.GEN_1_1), "Unmark");
        assertTrue(ListScreens.shows(screen, "Mark removed"));
        // Unmark sets column 6 back to 0.
        assertEquals(0, db.getVerseRow(1, 1, 1).getInt(6));
        TestSupport.settle();

        ListScreens.checkCopyAndShare(ListScreens.row(screen, ListScreens.GEN_1_1));
    }

    @Test
    public void emptyListShowsItsMessageAndTheOptionsMenuOpensTheScreens() {
        BibleDatabaseHelper db = ListScreens.db();
        // These four ids are the favourites the test data starts with; toggling them off empties
        // the list.
        for (String id : new String[] {"3", "25", "33", "44"}) db.toggleBisFlag(id);
        // The screen is built without settling, so the empty message is checked straight away.
        ConfinHimsel screen = Robolectric.buildActivity(ConfinHimsel.class).setup().get();
        assertTrue(ListScreens.shows(screen, "You have no favorite verses yet."));
        TestSupport.settle();
        ListScreens.checkOptionsMenu(screen);
    }

    @Test
    public void rowActionsReadThePressedRowBelowTheHeader() {
        // No flags are toggled here, so the list holds only the favourites already in the data.
        ListScreens.db();
        ConfinHimsel screen = open();
        // Genesis 1:3 is unmarked and the row after it (Ruth 2:2) is marked: the sheet opens.
        ListScreens.menu(ListScreens.row(screen, GEN_1_3), "Mark verse");
        TestSupport.settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // Matthew (book 4) is followed by John (book 6).
        ListScreens.menu(ListScreens.row(screen, "The last line was left blank, waiting for someone to finish it."), "Share as image");
        // Share as image passes b_id 4, the book of the pressed row, and not 6, the book of the
        // row after it.
        assertEquals(4, shadowOf(app).getNextStartedActivity().getIntExtra("b_id", 0));
    }

    @Test
    public void rowMenuOffersANoteOnlyForAVerseWithOne() {
        BibleDatabaseHelper db = ListScreens.db();
        // Four more favourites make the list long enough for the scroll below to reuse the view of
        // Genesis 1:1.
        for (String id : new String[] {"1", "2", "4", "5"}) db.toggleBisFlag(id);
        ConfinHimsel screen = open();
        View noted = ListScreens.row(screen, ListScreens.GEN_1_1);
        // Scrolling hands the row view of Genesis 1:1 to a verse further down that has no note.
        for (int i = 0; i < 4; i++) ((ListView) screen.findViewById(R.id.umastersWhereu)).scrollListBy(150);
        // The menu is opened on the view kept from before the scroll, which now shows a verse that
        // has no note.
        ListScreens.menu(noted, "Add note");
    }
}
