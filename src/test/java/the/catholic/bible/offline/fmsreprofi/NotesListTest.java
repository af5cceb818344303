/*
 * Robolectric tests of JosephTestim, the notes list, built on the ListScreens test data. One test
 * checks a row's reference, verse text and date, and checks that a tap opens an editor dialog
 * showing the reference and the note. The other deletes every note, then checks the empty message
 * and the options menu.
 */
package the.catholic.bible.offline.fmsreprofi;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import adapters.VerseAdapter.VerseHolder;
import app.bible.database.BibleDatabaseHelper;
import the.catholic.bible.offline.ListScreens;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotesListTest {
    @After
    public void reset() throws Exception {
        ListScreens.reset();
    }

    @Test
    public void listsNotesWithTheirDatesAndATapOpensTheEditor() {
        ListScreens.db();
        JosephTestim screen = Robolectric.buildActivity(JosephTestim.class).setup().get();
        TestSupport.settle();
        // The row is found by its note text, and the holder's verse field shows the verse the note
        // belongs to.
        View row = ListScreens.row(screen, ListScreens.NOTE);
        VerseHolder h = (VerseHolder) row.getTag();
        assertEquals("Genesis 1:1", h.bookNameText.getText() + " " + h.chapterText.getText() + h.numberText.getText());
        assertEquals(ListScreens.GEN_1_1, h.verseText.getText().toString());
        // Only the start of the date text is compared.
        assertTrue(((TextView) row.findViewById(R.id.note_date)).getText().toString().startsWith("(Mar 10, 2024"));
        assertNotNull(ListScreens.row(screen, "Remember the water jar."));

        ListScreens.tap(screen, ListScreens.NOTE);
        // The editor is a dialog, so its content is searched from its window's decor view.
        View editor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(ListScreens.find(editor, "Genesis 1:1"));
        assertNotNull(ListScreens.find(editor, ListScreens.NOTE));
    }

    @Test
    public void emptyListShowsItsMessageAndTheOptionsMenuOpensTheScreens() {
        BibleDatabaseHelper db = ListScreens.db();
        // Each triple is book, chapter and verse. findNoteId turns a triple into the id that
        // deleteNote needs, and removing these four notes leaves the list empty.
        int[][] notes = {{1, 1, 1}, {2, 2, 2}, {8, 1, 2}, {50, 1, 2}};
        for (int[] n : notes) db.deleteNote(db.findNoteId(n[0], n[1], n[2]));
        // The screen is built without settling, so the empty message is checked straight away.
        JosephTestim screen = Robolectric.buildActivity(JosephTestim.class).setup().get();
        assertTrue(ListScreens.shows(screen, "You have no notes yet. Tap a verse in the reader to add one."));
        TestSupport.settle();
        ListScreens.checkOptionsMenu(screen);
    }
}
