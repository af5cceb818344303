package the.catholic.bible.offline.fmsreprofi;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.Menu;

import com.facebook.share.widget.ShareDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import adapters.VerseAdapter.VerseHolder;
import app.bible.database.BibleDatabaseHelper;
import the.catholic.bible.offline.KingdoAvenge;
import the.catholic.bible.offline.ListScreens;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.TestSupport;
import the.catholic.bible.offline.activities.VersesActivity;
import the.catholic.bible.offline.intercalve.SyriansLearnin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    static final String GEN_1_1 = "A wide valley lay open under a pale morning sky.";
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

    private String clip() {
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void listsFavouritesOpensTheReaderAndUnfavourites() {
        BibleDatabaseHelper db = ListScreens.db();
        db.toggleBisFlag("1");
        ConfinHimsel screen = open();
        View row = ListScreens.row(screen, GEN_1_1);
        VerseHolder h = (VerseHolder) row.getTag();
        assertEquals("Genesis 1:1", h.bookNameText.getText() + " " + h.chapterText.getText() + h.numberText.getText());
        assertEquals("The opening line sets the scene for the whole chapter.", h.commentaryText.getText().toString());
        assertTrue(h.noteText.isShown());
        assertEquals("Read this again on Sunday.", h.noteText.getText().toString());
        assertTrue(ListScreens.shows(screen, "Birds rose from the reeds and circled over the bend in the river."));

        row.performClick();
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(VersesActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("Book", 0));
        assertEquals(1, reader.getIntExtra("Chap", 0));
        assertEquals(1, reader.getIntExtra("Ver", 0));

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
        View row = ListScreens.row(screen, GEN_1_1);

        ListScreens.menu(row, "Mark verse");
        TestSupport.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();
        assertTrue(ListScreens.shows(screen, "Verse marked"));
        assertEquals(2, mark(db, 1));
        TestSupport.settle();
        ListScreens.menu(ListScreens.row(screen, GEN_1_1), "Unmark");
        assertTrue(ListScreens.shows(screen, "Mark removed"));
        assertEquals(0, mark(db, 1));
        TestSupport.settle();
        row = ListScreens.row(screen, GEN_1_1);

        ListScreens.menu(row, "Copy");
        assertTrue(clip().startsWith("\"" + GEN_1_1 + "\"\nGenesis 1:1"));
        ListScreens.menu(row, "Copy commentary");
        assertEquals("The opening line sets the scene for the whole chapter.", clip());
        ListScreens.menu(row, "Copy note");
        assertEquals("Read this again on Sunday.", clip());

        ListScreens.menu(row, "Share");
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Genesis 1:1"));
        ListScreens.menu(row, "Share on Facebook");
        assertEquals("\"" + GEN_1_1 + "\" Genesis 1:1", ShareDialog.SHOWN.get(ShareDialog.SHOWN.size() - 1).getQuote());
        ListScreens.menu(row, "Share as image");
        Intent image = shadowOf(app).getNextStartedActivity();
        assertEquals(RegarChariot.class.getName(), image.getComponent().getClassName());
        assertEquals(GEN_1_1, image.getStringExtra("v_text"));
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        ListScreens.menu(row, "Share on WhatsApp");
        assertEquals("com.whatsapp", shadowOf(app).getNextStartedActivity().getPackage());

        ListScreens.menu(row, "Edit note");
        TestSupport.settle();
        assertTrue(ListScreens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Read this again on Sunday.") != null);
    }

    private static int mark(BibleDatabaseHelper db, int id) {
        android.database.Cursor c = db.getMarkedVerses();
        int mark = 0;
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) if (c.getInt(0) == id) mark = c.getInt(c.getColumnIndexOrThrow("mark"));
        c.close();
        return mark;
    }
}
