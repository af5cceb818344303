/*
 * Helpers for Robolectric tests of the list and note screens. db() opens the bundled database once
 * per helper instance, and reset() undoes that process-wide state between tests. Rows are located
 * by their exact verse text through find, which other helpers build on to tap rows, pick row menu
 * items and wait for messages. The check methods compare started intents, the clipboard and shared
 * text against the fixture strings. Most actions end with TestSupport.settle() so that background
 * work and the tasks it posts finish before the next assertion.
 */
package the.catholic.bible.offline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.facebook.share.widget.ShareDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.bible.database.BibleDatabaseHelper;
import dialogs.NoteManager;
import the.catholic.bible.offline.fmsreprofi.CaptivSongs;
import the.catholic.bible.offline.fmsreprofi.ConfinHimsel;
import the.catholic.bible.offline.fmsreprofi.JosephTestim;
import the.catholic.bible.offline.fmsreprofi.RejoiChrist;
import the.catholic.bible.offline.fmsreprofi.ThitherLatche;
import the.catholic.bible.offline.intercalve.AppUtils;
import the.catholic.bible.offline.intercalve.SyriansLearnin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the list and note tests share: the database as the launcher prepares it, rows, menus and messages. */
public final class ListScreens {
    /**
     * ITEMS and SCREENS are parallel arrays: index i pairs a menu item id with the activity class
     * it must open, for example menu_fav with ConfinHimsel. checkOptionsMenu walks both by the
     * same index, so they must keep the same length and order.
     */
    private static final int[] ITEMS = {R.id.menu_fav, R.id.menu_high, R.id.menu_notes, R.id.menu_home, R.id.menu_settings, R.id.menu_store, R.id.menu_ads};
    private static final Class<?>[] SCREENS = {ConfinHimsel.class, CaptivSongs.class, JosephTestim.class, KingdoAvenge.class, SyriansLearnin.class, RejoiChrist.class, ThitherLatche.class};

    /**
     * These must equal the bundled fixture's Genesis 1:1 text, its commentary and its note
     * exactly, because find and the clipboard checks compare whole strings.
     */
    public static final String GEN_1_1 = "A wide valley lay open under a pale morning sky.";
    public static final String COMMENTARY = "The opening line sets the scene for the whole chapter.";
    public static final String NOTE = "Read this again on Sunday.";

    private ListScreens() {
    }

    /** The database as the launcher prepares it (copied from assets), opened. */
    public static BibleDatabaseHelper db() {
        // getInstance hands back the process-wide helper, so initialization runs only when it is
        // not yet open, and later calls in the same test reuse the open database.
        BibleDatabaseHelper db = BibleDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        if (!db.isDatabaseOpen()) {
            db.initialize();
            // The copy from assets finishes in the background. The loop settles at most 20 times,
            // each about three seconds of looper time, while AppUtils still reports startup as
            // required. The database is then opened whether or not the wait succeeded.
            for (int i = 0; i < 20 && AppUtils.INSTANCE.isStartupRequired(RuntimeEnvironment.getApplication()); i++) TestSupport.settle();
            db.openDatabase();
        }
        return db;
    }

    /** The helper and the note editor are process-wide: drop them so the next test starts afresh. */
    public static void reset() throws Exception {
        // The note editor and the helper both outlive a single test. Dismissing the editor first
        // keeps its dialog out of the next test, and dropDatabase closes the helper, clears it and
        // resets the ready flag.
        NoteManager.INSTANCE.dismiss();
        TestSupport.dropDatabase();
    }

    /** The list row showing the given verse text, null if none. */
    public static View row(Activity activity, String verseText) {
        // find returns the TextView whose whole text matches. The loop then climbs parents until
        // the next parent is a ListView, which gives the row view the adapter produced. If the
        // text lies outside any list, the climb runs out of View parents and yields null.
        View view = find(activity.getWindow().getDecorView(), verseText);
        while (view != null && !(view.getParent() instanceof ListView)) view = view.getParent() instanceof View ? (View) view.getParent() : null;
        return view;
    }

    /** Taps a list row as a user does (the list's item click). */
    public static void tap(Activity activity, String text) {
        ListView list = activity.findViewById(R.id.umastersWhereu);
        // getChildAt counts only the visible children, so the first visible position is
        // subtracted. For example, adapter position 7 with first visible position 5 is child 2.
        int position = list.getPositionForView(row(activity, text));
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        TestSupport.settle();
    }

    /** Taps the row's menu icon and picks the item with that title from the context menu. */
    public static void menu(View row, String title) {
        // The icon shows the row menu as an AlertDialog. After settling, the newest dialog is
        // taken to be that menu.
        row.findViewById(R.id.verse_menu).performClick();
        TestSupport.settle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Titles are compared exactly, and only the first match is clicked. Nothing is settled
            // after the click, so callers read clipboard or intent results straight away.
            if (items.getItemAtPosition(i).toString().equals(title)) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                return;
            }
        }
        // An AssertionError makes a missing item fail the test instead of silently doing nothing.
        throw new AssertionError("no menu item " + title);
    }

    /** Each item of the lists' options menu opens its screen; the screen's own item is hidden. */
    public static void checkOptionsMenu(Activity screen) {
        Application app = RuntimeEnvironment.getApplication();
        // The options menu is read from the toolbar that appcompat registers under its action_bar
        // id.
        Menu menu = ((Toolbar) screen.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        for (int i = 0; i < ITEMS.length; i++) {
            // The screen's own entry must be hidden rather than clicked. For every other entry,
            // one click must start exactly one activity, which getNextStartedActivity removes from
            // the shadow application's queue.
            if (SCREENS[i] == screen.getClass()) {
                assertFalse(menu.findItem(ITEMS[i]).isVisible());
            } else {
                shadowOf(screen).clickMenuItem(ITEMS[i]);
                assertEquals(SCREENS[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            }
        }
        // Feedback sits outside the parallel arrays and is expected to start a chooser rather than
        // a screen.
        shadowOf(screen).clickMenuItem(R.id.menu_feedback);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
    }

    private static String clip() {
        // The first item of the primary clip holds the text that the most recent copy action
        // placed there.
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The row menu of Genesis 1:1 copies it, its commentary and note, and shares it (WhatsApp once installed). */
    public static void checkCopyAndShare(View row) {
        Application app = RuntimeEnvironment.getApplication();
        // Copy and share texts wrap the verse in double quotes, and the reference follows on the
        // next line.
        String quote = "\"" + GEN_1_1 + "\"";
        menu(row, "Copy");
        // Only the prefix is checked, so any text appended after the reference does not affect
        // this assertion.
        assertTrue(clip().startsWith(quote + "\nGenesis 1:1"));
        menu(row, "Copy commentary");
        assertEquals(COMMENTARY, clip());
        menu(row, "Copy note");
        assertEquals(NOTE, clip());
        menu(row, "Share");
        // Share goes through a chooser, so the verse intent is read from the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(quote + "\nGenesis 1:1"));
        assertEquals("A verse for you", share.getStringExtra(Intent.EXTRA_SUBJECT));
        menu(row, "Share on Facebook");
        // SHOWN collects the share dialogs shown so far, and its last entry comes from this tap.
        // Its quote joins the quoted verse and the reference with a space instead of a newline.
        assertEquals(quote + " Genesis 1:1", ShareDialog.SHOWN.get(ShareDialog.SHOWN.size() - 1).getQuote());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // The package is installed first, and the WhatsApp item is then expected to target that
        // package directly, with the reference in asterisks at the start of the text.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        menu(row, "Share on WhatsApp");
        Intent wa = shadowOf(app).getNextStartedActivity();
        assertEquals("com.whatsapp", wa.getPackage());
        assertTrue(wa.getStringExtra(Intent.EXTRA_TEXT).startsWith("*Genesis 1:1*"));
        menu(row, "Edit note");
        TestSupport.settle();
        // The editor dialog is checked for the stored note text, then dismissed so that it is not
        // mistaken for a later dialog.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NOTE));
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Lets loads finish until a shown view (a snackbar, a row) has the text; false if none within 2 s. */
    public static boolean shows(Activity activity, String text) {
        // Forty rounds of 50 ms give two seconds of looper time. The 10 ms real sleep lets
        // background threads progress between rounds, and an interrupt ends the wait with false.
        for (int i = 0; i < 40; i++) {
            TextView view = find(activity.getWindow().getDecorView(), text);
            // isShown also requires every ancestor to be visible, so text in a hidden row or a
            // dismissed snackbar does not count.
            if (view != null && view.isShown()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * The search is depth first in child order and returns the first TextView whose whole text
     * equals the given text, so a partial match is not found. It returns null when there is none.
     */
    public static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
