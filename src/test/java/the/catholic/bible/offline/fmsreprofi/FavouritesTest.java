package the.catholic.bible.offline.fmsreprofi;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.facebook.share.widget.ShareDialog;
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
    static final String GEN_1_1 = "A wide valley lay open under a pale morning sky.";
    static final String COMMENTARY = "The opening line sets the scene for the whole chapter.";
    static final String NOTE = "Read this again on Sunday.";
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
        db.toggleBisFlag("1");
        ConfinHimsel screen = open();
        View row = ListScreens.row(screen, GEN_1_1);
        VerseHolder h = (VerseHolder) row.getTag();
        assertEquals("Genesis 1:1", h.bookNameText.getText() + " " + h.chapterText.getText() + h.numberText.getText());
        assertEquals(COMMENTARY, h.commentaryText.getText().toString());
        assertTrue(h.noteText.isShown());
        assertEquals(NOTE, h.noteText.getText().toString());
        assertNotNull(ListScreens.row(screen, "Birds rose from the reeds and circled over the bend in the river."));

        row.performClick();
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(VersesActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("1 1 1", reader.getIntExtra("Book", 0) + " " + reader.getIntExtra("Chap", 0) + " " + reader.getIntExtra("Ver", 0));

        ListScreens.menu(row, "Remove from favorites");
        assertTrue(ListScreens.shows(screen, "Removed from favorites"));
        TestSupport.settle();
        assertNull(ListScreens.row(screen, GEN_1_1));
        assertFalse(db.isBisFlagged("1"));
    }

    @Test
    public void rowMenuMarksNotesCopiesAndShares() {
        BibleDatabaseHelper db = ListScreens.db();
        db.toggleBisFlag("1");
        ConfinHimsel screen = open();
        ListScreens.menu(ListScreens.row(screen, GEN_1_1), "Mark verse");
        TestSupport.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();
        assertTrue(ListScreens.shows(screen, "Verse marked"));
        assertEquals(2, db.getVerseRow(1, 1, 1).getInt(6));
        TestSupport.settle();
        ListScreens.menu(ListScreens.row(screen, GEN_1_1), "Unmark");
        assertTrue(ListScreens.shows(screen, "Mark removed"));
        assertEquals(0, db.getVerseRow(1, 1, 1).getInt(6));
        TestSupport.settle();

        View row = ListScreens.row(screen, GEN_1_1);
        ListScreens.menu(row, "Copy");
        assertTrue(ListScreens.clip().startsWith("\"" + GEN_1_1 + "\"\nGenesis 1:1"));
        ListScreens.menu(row, "Copy commentary");
        assertEquals(COMMENTARY, ListScreens.clip());
        ListScreens.menu(row, "Copy note");
        assertEquals(NOTE, ListScreens.clip());
        ListScreens.menu(row, "Share");
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Genesis 1:1"));
        ListScreens.menu(row, "Share on Facebook");
        assertEquals("\"" + GEN_1_1 + "\" Genesis 1:1", ShareDialog.SHOWN.get(ShareDialog.SHOWN.size() - 1).getQuote());
        ListScreens.menu(row, "Share as image");
        assertEquals(GEN_1_1, shadowOf(app).getNextStartedActivity().getStringExtra("v_text"));
        ListScreens.installWhatsApp();
        ListScreens.menu(row, "Share on WhatsApp");
        assertEquals("com.whatsapp", shadowOf(app).getNextStartedActivity().getPackage());
        ListScreens.menu(row, "Edit note");
        TestSupport.settle();
        assertNotNull(ListScreens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NOTE));
    }

    @Test
    public void emptyListShowsItsMessageAndTheOptionsMenuOpensTheScreens() {
        BibleDatabaseHelper db = ListScreens.db();
        for (String id : new String[] {"3", "25", "33", "44"}) db.toggleBisFlag(id);
        ConfinHimsel screen = Robolectric.buildActivity(ConfinHimsel.class).setup().get();
        assertTrue(ListScreens.shows(screen, "You have no favorite verses yet."));
        TestSupport.settle();
        ListScreens.checkOptionsMenu(screen);
    }

    @Test
    public void rowActionsReadThePressedRowBelowTheHeader() {
        ListScreens.db();
        ConfinHimsel screen = open();
        // Genesis 1:3 is unmarked and the row after it (Ruth 2:2) is marked: the sheet opens.
        ListScreens.menu(ListScreens.row(screen, "Birds rose from the reeds and circled over the bend in the river."), "Mark verse");
        TestSupport.settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // Matthew (book 4) is followed by John (book 6).
        ListScreens.menu(ListScreens.row(screen, "The last line was left blank, waiting for someone to finish it."), "Share as image");
        assertEquals(4, shadowOf(app).getNextStartedActivity().getIntExtra("b_id", 0));
    }
}
