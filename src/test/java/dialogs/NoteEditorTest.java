/*
 * Drives the note editor dialog from the reader, the favourites list and the notes list under
 * Robolectric. Each step finds rows by their visible text, types into the dialog's EditText, taps
 * a dialog button and checks the result. In the reader, save and delete start VersesActivity again
 * with "From" set, and the test delivers that intent back through newIntent. From the lists, the
 * toast and the reloaded list show the outcome instead.
 */
package dialogs;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.bible.database.BibleDatabaseHelper;
import the.catholic.bible.offline.ListScreens;
import the.catholic.bible.offline.TestSupport;
import the.catholic.bible.offline.activities.VersesActivity;
import the.catholic.bible.offline.fmsreprofi.ConfinHimsel;
import the.catholic.bible.offline.fmsreprofi.JosephTestim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class NoteEditorTest {
    /**
     * The fixture text of Genesis 1:2, used to find that verse's row in the reader.
     */
    static final String GEN_1_2 = "Cattle grazed slowly near a clear pool at the edge of the valley.";
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() throws Exception {
        ListScreens.reset();
    }

    /**
     * The editor is taken to be the most recently shown dialog.
     */
    private static AlertDialog editor() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search of the view tree; returns the first EditText found, or null if there is
     * none.
     */
    private static EditText input(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = input(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Types the text into the open editor and taps the button; returns what the editor started. */
    private Intent write(String text, int button) {
        input(editor().getWindow().getDecorView()).setText(text);
        editor().getButton(button).performClick();
        // Null when the button started nothing, as when the editor refuses the text.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Taps the note shown under a verse in the reader. */
    private static void tapNote(VersesActivity reader, String note) {
        ListScreens.find(reader.getWindow().getDecorView(), note).performClick();
        TestSupport.settle();
    }

    @Test
    public void addsEditsAndDeletesANoteFromTheReader() {
        BibleDatabaseHelper db = ListScreens.db();
        Intent open = new Intent(app, VersesActivity.class).putExtra("Book", 1).putExtra("Chap", 1).putExtra("Ver", 2)
                .putExtra("ChapQuant", 3).putExtra("BookName", "Genesis");
        ActivityController<VersesActivity> reader = Robolectric.buildActivity(VersesActivity.class, open).setup();
        TestSupport.settle();
        ListScreens.menu(ListScreens.row(reader.get(), GEN_1_2), "Add note");
        TestSupport.settle();
        // The editor heads itself with the verse reference built from the book name, chapter and
        // verse.
        assertEquals("Genesis 1:2", ListScreens.find(editor().getWindow().getDecorView(), "Genesis 1:2").getText().toString());
        Intent back = write("Look at the pool.", AlertDialog.BUTTON_POSITIVE);
        assertEquals(VersesActivity.class.getName(), back.getComponent().getClassName());
        // "From" 1 marks a save, and 2 marks a delete.
        assertEquals(1, back.getIntExtra("From", 0));
        // Delivering the intent lets the reader show its toast and reload the verse with its note.
        reader.newIntent(back);
        assertTrue(ListScreens.shows(reader.get(), "Note saved"));
        assertTrue(ListScreens.shows(reader.get(), "Look at the pool."));

        tapNote(reader.get(), "Look at the pool.");
        reader.newIntent(write("Look at the clear pool.", AlertDialog.BUTTON_POSITIVE));
        assertTrue(ListScreens.shows(reader.get(), "Look at the clear pool."));
        assertTrue(db.getNote(1, 1, 2).startsWith("Look at the clear pool.|"));
        // The notes list reads the same database, so the edited text shows there too.
        JosephTestim notes = Robolectric.buildActivity(JosephTestim.class).setup().get();
        assertTrue(ListScreens.shows(notes, "Look at the clear pool."));

        tapNote(reader.get(), "Look at the clear pool.");
        // The neutral button deletes the note.
        editor().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.settle();
        back = shadowOf(app).getNextStartedActivity();
        assertEquals(2, back.getIntExtra("From", 0));
        reader.newIntent(back);
        assertTrue(ListScreens.shows(reader.get(), "Note deleted"));
        assertNull(db.getNote(1, 1, 2));
        TestSupport.settle();
        // With the note gone, the row's menu offers "Add note" again; this call only works if that
        // item is there.
        ListScreens.menu(ListScreens.row(reader.get(), GEN_1_2), "Add note");
    }

    @Test
    public void anEmptyNoteIsRefusedOrDeletesTheNoteAndTheListReloads() {
        BibleDatabaseHelper db = ListScreens.db();
        ConfinHimsel favourites = Robolectric.buildActivity(ConfinHimsel.class).setup().get();
        TestSupport.settle();
        ListScreens.menu(ListScreens.row(favourites, "Birds rose from the reeds and circled over the bend in the river."), "Add note");
        TestSupport.settle();
        // Whitespace only counts as empty for a new note: a toast appears, the dialog stays open
        // and nothing is saved.
        write(" ", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Write something before saving.", ShadowToast.getTextOfLatestToast());
        assertTrue(editor().isShowing());
        assertNull(db.getNote(1, 1, 3));

        ActivityController<JosephTestim> notes = Robolectric.buildActivity(JosephTestim.class).setup();
        TestSupport.settle();
        ListScreens.tap(notes.get(), ListScreens.NOTE);
        // An empty text on an existing note deletes it instead of refusing.
        write("", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Note deleted", ShadowToast.getTextOfLatestToast());
        assertNull(db.getNote(1, 1, 1));
        TestSupport.settle();
        // The notes list reloads: John 3:1's row is gone and the other note remains.
        assertNull(ListScreens.row(notes.get(), ListScreens.NOTE));
        assertTrue(ListScreens.shows(notes.get(), "Remember the water jar."));
    }
}
