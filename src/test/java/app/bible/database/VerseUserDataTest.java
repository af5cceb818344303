/*
 * Checks the database rules behind the favourites, highlighted and notes lists, using the fixture
 * database that ListScreens.db() returns.
 */
package app.bible.database;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import the.catholic.bible.offline.ListScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the favourites, highlighted and notes lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class VerseUserDataTest {
    /**
     * Restores the shared fixture, so each test starts from the same favourites, marks and notes.
     */
    @After
    public void reset() throws Exception {
        ListScreens.reset();
    }

    @Test
    public void favouriteAndMarkToggleBothWays() {
        BibleDatabaseHelper db = ListScreens.db();
        assertTrue(db.toggleBisFlag("2"));
        // The fixture has four favourites, so flagging verse 2 gives five.
        assertEquals(5, db.getBisVerses().getCount());
        assertFalse(db.toggleBisFlag("2"));
        assertFalse(db.isBisFlagged("2"));
        assertEquals(4, db.getBisVerses().getCount());

        assertTrue(db.toggleMark("2", 5));
        assertEquals(5, db.getVerseRow(1, 1, 2).getInt(6));
        // The same colour again clears it; clearing works for the first colour (mark 1, John 3:1) too.
        assertFalse(db.toggleMark("2", 5));
        db.toggleMark("52", 0);
        // The sum is 0 only if both verse 2 and John 3:1 are cleared.
        assertEquals(0, db.getVerseRow(1, 1, 2).getInt(6) + db.getVerseRow(50, 3, 1).getInt(6));
        assertEquals(4, db.getMarkedVerses().getCount());
    }

    @Test
    public void notesAreSavedUpdatedAndDeletedByVerse() {
        BibleDatabaseHelper db = ListScreens.db();
        db.saveNote(1, 1, 2, "First");
        // Saving again on the same verse replaces the text rather than adding a second note, so
        // the count stays at the fixture's four plus one.
        db.saveNote(1, 1, 2, "Second");
        assertTrue(db.getNote(1, 1, 2).startsWith("Second|"));
        assertEquals(5, db.getNotesWithVerses().getCount());
        db.deleteNote(db.findNoteId(1, 1, 2));
        assertNull(db.getNote(1, 1, 2));
        // The note of the verse before it is untouched: text|date|id.
        assertEquals(ListScreens.NOTE + "|2024-03-10 09:15:00|1", db.getNote(1, 1, 1));
    }
}
