/*
 * Robolectric tests of CaptivSongs, the screen that lists marked verses, using the same
 * ListScreens helpers and test data as FavouritesTest. toggleMark sets a verse's mark number. That
 * number picks the row's background colour, and 0 takes the verse off the list. The italic helper
 * tells which rows are also favourites. The tests cover row contents and colour, opening the
 * reader, unmarking, adding to favourites, copying and sharing, the empty message, and the row
 * menu on a reused row view.
 */
package the.catholic.bible.offline.fmsreprofi;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adapters.VerseAdapter.VerseHolder;
import app.bible.database.BibleDatabaseHelper;
import the.catholic.bible.offline.ListScreens;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HighlightedTest {
    static final String GEN_2_2 = "They followed the stream toward the blue line of the hills.";
    static final String RUTH_2_2 = "A kind merchant gave them a fair price for their wool.";
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() throws Exception {
        ListScreens.reset();
    }

    private CaptivSongs open() {
        CaptivSongs screen = Robolectric.buildActivity(CaptivSongs.class).setup().get();
        TestSupport.settle();
        return screen;
    }

    /**
     * A favourite is shown in italic verse text, as the assertions on Ruth 2:2 and on Genesis 1:1
     * after it is added show. A null typeface counts as not italic.
     */
    private static boolean italic(View row) {
        Typeface typeface = ((VerseHolder) row.getTag()).verseText.getTypeface();
        return typeface != null && typeface.getStyle() == Typeface.ITALIC;
    }

    @Test
    public void listsMarkedVersesInTheirColoursOpensTheReaderAndUnmarks() {
        BibleDatabaseHelper db = ListScreens.db();
        CaptivSongs screen = open();
        View row = ListScreens.row(screen, GEN_2_2);
        VerseHolder h = (VerseHolder) row.getTag();
        assertEquals("Genesis 2:2", h.bookNameText.getText() + " " + h.chapterText.getText() + h.numberText.getText());
        // mark 3 is the third colour, SoftPink
        assertEquals(0xFFF8BBD0, ((ColorDrawable) row.getBackground()).getColor());
        assertFalse(italic(row));
        View favourite = ListScreens.row(screen, RUTH_2_2);
        // Ruth 2:2 is marked and is also a favourite, so its text is italic.
        assertTrue(italic(favourite));

        favourite.performClick();
        Intent reader = shadowOf(app).getNextStartedActivity();
        // The reader opens at book 3, chapter 2, verse 2.
        assertEquals("3 2 2", reader.getIntExtra("Book", 0) + " " + reader.getIntExtra("Chap", 0) + " " + reader.getIntExtra("Ver", 0));

        ListScreens.menu(row, "Unmark");
        assertTrue(ListScreens.shows(screen, "Mark removed"));
        TestSupport.settle();
        assertNull(ListScreens.row(screen, GEN_2_2));
        assertEquals(0, db.getVerseRow(1, 2, 2).getInt(6));
    }

    @Test
    public void rowMenuFavouritesNotesCopiesAndShares() {
        BibleDatabaseHelper db = ListScreens.db();
        // Giving Genesis 1:1 mark 3 puts it on the list, since it is not marked in the data.
        db.toggleMark("1", 3);
        CaptivSongs screen = open();
        ListScreens.menu(ListScreens.row(screen, ListScreens.GEN_1_1), "Add to favorites");
        assertTrue(ListScreens.shows(screen, "Added to favorites"));
        assertTrue(db.isBisFlagged("1"));
        TestSupport.settle();

        // The row is looked up again after settling, because the list reloads after the favourite
        // is added.
        View row = ListScreens.row(screen, ListScreens.GEN_1_1);
        assertTrue(italic(row));
        ListScreens.checkCopyAndShare(row);
        // Share as image reads the book from the pressed row (Exodus), not the one after it (Ruth).
        ListScreens.menu(ListScreens.row(screen, "Still, the children played in the lanes each evening."), "Share as image");
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("b_id", 0));
    }

    @Test
    public void emptyListShowsItsMessageAndTheOptionsMenuOpensTheScreens() {
        BibleDatabaseHelper db = ListScreens.db();
        // Mark 0 clears the five verses marked in the test data, which leaves the list empty.
        for (String id : new String[] {"7", "16", "25", "40", "52"}) db.toggleMark(id, 0);
        // The screen is built without settling, so the empty message is checked straight away.
        CaptivSongs screen = Robolectric.buildActivity(CaptivSongs.class).setup().get();
        assertTrue(ListScreens.shows(screen, "You have no highlighted verses yet."));
        TestSupport.settle();
        ListScreens.checkOptionsMenu(screen);
    }

    @Test
    public void rowMenuOffersANoteOnlyForAVerseWithOne() {
        BibleDatabaseHelper db = ListScreens.db();
        // Mark 4 is given to four more verses, so the list is long enough to scroll past Genesis
        // 1:1.
        for (String id : new String[] {"1", "2", "4", "5"}) db.toggleMark(id, 4);
        CaptivSongs screen = open();
        View noted = ListScreens.row(screen, ListScreens.GEN_1_1);
        // Scrolling hands the row view of Genesis 1:1 to a verse further down that has no note.
        for (int i = 0; i < 4; i++) ((ListView) screen.findViewById(R.id.umastersWhereu)).scrollListBy(150);
        ListScreens.menu(noted, "Add note");
    }
}
