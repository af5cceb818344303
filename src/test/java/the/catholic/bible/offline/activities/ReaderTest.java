/*
 * Robolectric tests for the chapter reader, VersesActivity. Before each test the database is
 * rebuilt through TestSupport.freshDatabase, the content provider is registered, and the static
 * back-press count is reset. Each test opens a reader with the Book, Chap, ChapQuant and BookName
 * extras. It then drives buttons, menus, swipes, row context menus, search and text-to-speech, and
 * checks rows, preferences, database marks, the clipboard and started intents. The open helper
 * settles after setup so rows are loaded before any assertion. Started intents are taken one at a
 * time from the shadow application's queue, so every expected start must be consumed in order.
 */
package the.catholic.bible.offline.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.facebook.share.widget.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import adapters.VerseAdapter;
import app.bible.database.BibleDatabaseHelper;
import the.catholic.bible.offline.ChaananThirt;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.TestSupport;
import the.catholic.bible.offline.fmsreprofi.RegarChariot;
import the.catholic.bible.offline.intercalve.BibleContentProvider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The chapter reader, opened with the extras the chapters screen gives it (a tall screen shows every row). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ReaderTest {
    /**
     * This is the store address that the copy and messenger texts end with; it is compared as part
     * of whole expected strings.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=the.catholic.bible.offline";
    private static final String VERSE1 = "A wide valley lay open under a pale morning sky.";
    /**
     * app, prefs and db are reassigned in freshDatabase before every test, so no test sees another
     * test's helper.
     */
    private Application app;
    private SharedPreferences prefs;
    private BibleDatabaseHelper db;

    /** Each test has a fresh app and files, so the database singleton and its provider start anew. */
    @Before
    public void freshDatabase() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The name must match the preferences file the app writes. Mode 0 is MODE_PRIVATE.
        prefs = app.getSharedPreferences("BiblePreferences", 0);
        db = TestSupport.freshDatabase();
        // The reader's queries go through this provider, so it is registered under the app's
        // authority before any reader is built.
        Robolectric.setupContentProvider(BibleContentProvider.class, "the.catholic.bible.offline");
        // The count is static and drives the exit dialog in webBannerExitDialogAndNightMode, so
        // every test starts from zero.
        ChaananThirt.backPressCount = 0;
    }

    @After
    public void dropHelper() throws Exception {
        // Closes and clears the helper so the next test's freshDatabase starts from the copied
        // assets again.
        TestSupport.dropDatabase();
    }

    private VersesActivity open(int book, int chapter, int chapters, String name) {
        return open(chapter(book, chapter, chapters, name));
    }

    /**
     * These are the extras the chapters screen passes. ChapQuant is the book's chapter count,
     * which the reader uses to decide whether next stays in the book or crosses into the next one.
     */
    private Intent chapter(int book, int chapter, int chapters, String name) {
        return new Intent(app, VersesActivity.class).putExtra("Book", book).putExtra("Chap", chapter)
                .putExtra("ChapQuant", chapters).putExtra("BookName", name);
    }

    private static VersesActivity open(Intent intent) {
        // setup() runs create, start and resume. The settle afterwards lets the chapter load and
        // fill the list.
        VersesActivity reader = Robolectric.buildActivity(VersesActivity.class, intent).setup().get();
        TestSupport.settle();
        return reader;
    }

    private Intent started() {
        // Each call removes the oldest started intent and returns null when nothing was started,
        // which the edge tests rely on.
        return shadowOf(app).getNextStartedActivity();
    }

    private static ListView list(VersesActivity reader) {
        return reader.findViewById(android.R.id.list);
    }

    private static VerseAdapter.VerseHolder row(VersesActivity reader, int position) {
        // getChildAt indexes visible children. The tall screen qualifier lays out every row, so
        // the index equals the adapter position.
        return (VerseAdapter.VerseHolder) list(reader).getChildAt(position).getTag();
    }

    private static String shown(TextView view) {
        // GONE and INVISIBLE both read as null, so assertions treat hidden text the same way in
        // either case.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static TextView title(VersesActivity reader) {
        // The title lives in the action bar's custom view, not in its standard title.
        return reader.getSupportActionBar().getCustomView().findViewById(R.id.toolbar_title);
    }

    private int mark(int book, int chapter, int position) {
        // The mark column of the row at that cursor position holds the colour code stored by the
        // sheet, with 0 meaning unmarked.
        Cursor verses = db.getChapterVerses(book, chapter);
        verses.moveToPosition(position);
        return verses.getInt(verses.getColumnIndexOrThrow("mark"));
    }

    private static View find(View root, Predicate<View> wanted) {
        // The root is tested before its children, so the outermost match wins.
        if (wanted.test(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), wanted);
            if (found != null) return found;
        }
        return null;
    }

    private static <T extends View> T first(View root, Class<T> type) {
        // When nothing matches, casting null yields null instead of throwing.
        return type.cast(find(root, type::isInstance));
    }

    /** The options menu, as the action bar holds it. */
    private static Menu menu(VersesActivity reader) {
        return first(reader.getWindow().getDecorView(), Toolbar.class).getMenu();
    }

    /** Whether the screen shows a snackbar with the text; then lets its time and the reload pass. */
    private static boolean snackbar(VersesActivity reader, String text) {
        // idle runs posted tasks so the snackbar is attached before the search. The settle after
        // the search lets its timeout and the reload run, so later assertions see the refreshed
        // list.
        shadowOf(Looper.getMainLooper()).idle();
        boolean shown = find(reader.getWindow().getDecorView(),
                v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())) != null;
        TestSupport.settle();
        return shown;
    }

    /** Long-presses a row and picks an item of its context menu; false when the menu does not offer it. */
    private static boolean contextAction(VersesActivity reader, int position, int itemId) {
        // Context-menu items are MenuItem adapter entries and are matched by id. The click passes
        // a null view, which is enough for the dialog's listener.
        list(reader).showContextMenuForChild(list(reader).getChildAt(position));
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
                TestSupport.settle();
                return true;
            }
        }
        // When the item is absent, the menu is dismissed so that it does not stay open and get
        // picked up as the latest dialog in the next step.
        ShadowDialog.getLatestDialog().dismiss();
        return false;
    }

    /** The engine answers its start; returns what it was asked to say. */
    private static List<String> ttsStarted() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine does not report readiness by itself. Calling onInit with SUCCESS lets
        // the activity set its language and queue the utterances, which the settle then flushes.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        TestSupport.settle();
        return shadowOf(tts).getSpokenTextList();
    }

    /**
     * Genesis chapter 1 of the fixture has five verses. Row 0 carries a heading, a commentary and
     * a note, row 1 has neither heading nor commentary, and row 3 has its own commentary.
     */
    @Test
    public void readerJob() {
        VersesActivity reader = open(1, 1, 3, "Genesis");
        assertEquals("Genesis 1", title(reader).getText().toString());
        assertEquals(5, list(reader).getCount());
        assertEquals(VERSE1, row(reader, 0).verseText.getText().toString());
        assertEquals("The Valley at Morning", shown(row(reader, 0).headingText));
        assertEquals("The opening line sets the scene for the whole chapter.", shown(row(reader, 0).commentaryText));
        assertEquals("Read this again on Sunday.", shown(row(reader, 0).noteText));
        assertNull(shown(row(reader, 1).headingText));
        assertNull(shown(row(reader, 1).commentaryText));
        assertEquals("Midday marks the turning point of the first chapter.", shown(row(reader, 3).commentaryText));

        // Next starts chapter 2 and stores the last chapter read as the string "2" under
        // lastGenesis.
        reader.findViewById(R.id.next).performClick();
        Intent next = started();
        assertEquals(2, next.getIntExtra("Chap", 0));
        assertEquals("2", prefs.getString("lastGenesis", null));
        // Opening the started intent checks that the extras produce a working reader; chapter 2
        // has four verses.
        VersesActivity second = open(next);
        assertEquals("Genesis 2", title(second).getText().toString());
        assertEquals(4, list(second).getCount());

        // Both the chapters menu item and a tap on the title open a chapter picker. In the grid,
        // position 2 is chapter 3, since positions count from 0.
        shadowOf(second).clickMenuItem(R.id.chapters);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        title(second).performClick();
        GridView chapters = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
        chapters.performItemClick(null, 2, 2);
        assertEquals(3, started().getIntExtra("Chap", 0));
        assertEquals("3", prefs.getString("lastGenesis", null));

        // The text button offers font sizes. Picking position 3 stores 3, finishes the reader and
        // restarts it, and the restarted reader runs at font scale 1.3.
        second.findViewById(R.id.text).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        assertEquals(3, prefs.getInt("fontSize", 0));
        assertTrue(second.isFinishing());
        assertEquals(1.3f, open(started()).getResources().getConfiguration().fontScale, 0.001f);
    }

    /** Previous/next stop at the first and last chapter of the Bible and cross book ends otherwise. */
    @Test
    public void navigationAtBookEdges() {
        // Book 1 chapter 1 and book 6 chapter 3 are the first and last chapters of the fixture, so
        // previous and next start nothing.
        open(1, 1, 3, "Genesis").findViewById(R.id.prev).performClick();
        assertNull(started());
        open(6, 3, 3, "John").findViewById(R.id.next).performClick();
        assertNull(started());

        // Next from the last chapter of Genesis opens Exodus chapter 1, with Exodus's chapter
        // count 2, and records it under lastExodus.
        open(1, 3, 3, "Genesis").findViewById(R.id.next).performClick();
        Intent next = started();
        assertEquals(2, next.getIntExtra("Book", 0));
        assertEquals(1, next.getIntExtra("Chap", 0));
        assertEquals(2, next.getIntExtra("ChapQuant", 0));
        assertEquals("Exodus", next.getStringExtra("BookName"));
        assertEquals("1", prefs.getString("lastExodus", null));

        // Previous from the first chapter of Exodus lands on the last chapter of Genesis, whose
        // number equals its chapter count, 3.
        open(2, 1, 2, "Exodus").findViewById(R.id.prev).performClick();
        Intent prev = started();
        assertEquals(1, prev.getIntExtra("Book", 0));
        assertEquals(3, prev.getIntExtra("Chap", 0));
        assertEquals(3, prev.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", prev.getStringExtra("BookName"));
        assertEquals("3", prefs.getString("lastGenesis", null));

        // From chapter 2, a leftward swipe (x 300 to 50) starts chapter 3 and a rightward swipe
        // starts chapter 1.
        ListView list = list(open(1, 2, 3, "Genesis"));
        swipe(list, 300, 50);
        assertEquals(3, started().getIntExtra("Chap", 0));
        swipe(list, 50, 300);
        assertEquals(1, started().getIntExtra("Chap", 0));
    }

    /** Listen reads the chapter, and starts a new engine when another chapter released the shared one; while
     * searching it refuses. One letter keeps the whole chapter, two or more keep and highlight the matches, also
     * after a display switch; clearing the search restores the chapter. */
    @Test
    public void listenAndSearch() {
        // The controller is kept so the test can pause, stop and restart this same reader later.
        ActivityController<VersesActivity> shown = Robolectric.buildActivity(VersesActivity.class, chapter(1, 2, 3, "Genesis")).setup();
        VersesActivity reader = shown.get();
        TestSupport.settle();
        shadowOf(reader).clickMenuItem(R.id.listen);
        List<String> spoken = ttsStarted();
        assertEquals(Locale.US, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
        // The reader speaks the chapter title first, then the section heading, then the verses,
        // six utterances in all for this chapter.
        assertEquals("Genesis 2", spoken.get(0));
        assertEquals("Setting Out", spoken.get(1));
        assertEquals("The travellers packed their tents before the sun was up.", spoken.get(2));
        assertEquals(6, spoken.size());
        // The first engine is remembered. Backing out of another reader releases the shared
        // engine, so after this reader restarts Listen has to create a new instance.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shown.pause().stop();
        open(1, 3, 3, "Genesis").onBackPressed();
        shown.restart().start().resume();
        shadowOf(reader).clickMenuItem(R.id.listen);
        assertNotSame(engine, ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("Genesis 2", ttsStarted().get(0));

        // Numbers are switched off before searching, so the search is also checked after a display
        // switch.
        reader.findViewById(R.id.numbers).performClick();
        TestSupport.settle();
        MenuItem search = menu(reader).findItem(R.id.action_search);
        search.expandActionView();
        SearchView query = (SearchView) search.getActionView();
        TestSupport.settle();
        // A single letter does not filter, so all four verses stay. "BRead" matches regardless of
        // case, keeps one verse and highlights exactly "bread" as written in the verse.
        query.setQuery("k", false);
        TestSupport.settle();
        assertEquals(4, list(reader).getCount());
        query.setQuery("BRead", false);
        TestSupport.settle();
        assertEquals(1, list(reader).getCount());
        Spanned found = (Spanned) row(reader, 0).verseText.getText();
        BackgroundColorSpan[] spans = found.getSpans(0, found.length(), BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("bread", found.subSequence(found.getSpanStart(spans[0]), found.getSpanEnd(spans[0])).toString());
        // While a search is active, the sound button refuses with a toast instead of speaking.
        reader.findViewById(R.id.sound).performClick();
        assertEquals("Text to speech is not available right now.", ShadowToast.getTextOfLatestToast());

        // An empty query restores all four rows, and a restored row carries no highlight spans.
        query.setQuery("", false);
        TestSupport.settle();
        assertEquals(4, list(reader).getCount());
        assertEquals(0, ((Spanned) row(reader, 3).verseText.getText()).getSpans(0, 5, BackgroundColorSpan.class).length);
    }

    /** Tapping an unmarked verse (or Mark on it) opens the colour sheet; a colour stores its code and paints the
     * row; tapping or Mark on a marked verse clears it. The sheet's actions act on the verse. */
    @Test
    public void marksAndSheet() {
        // Tapping unmarked row 1 opens the colour sheet. Blue stores code 2, paints the row
        // background 0xFFBBDEFB, shows a snackbar and closes the sheet.
        VersesActivity reader = open(1, 1, 3, "Genesis");
        ListView list = list(reader);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.blue).performClick();
        assertTrue(snackbar(reader, "Verse marked"));
        assertFalse(sheet.isShowing());
        assertEquals(2, mark(1, 1, 1));
        assertEquals(0xFFBBDEFB, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());

        // Tapping the same row again clears the mark instead of opening the sheet.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertTrue(snackbar(reader, "Mark removed"));
        assertEquals(0, mark(1, 1, 1));

        // Mark from the context menu opens the same sheet. Brown stores code 10, and Mark on the
        // now-marked row clears it without a sheet.
        assertTrue(contextAction(reader, 2, R.id.mark));
        ShadowDialog.getLatestDialog().findViewById(R.id.brown).performClick();
        TestSupport.settle();
        assertEquals(10, mark(1, 1, 2));
        assertEquals(0xFFD7CCC8, ((ColorDrawable) list.getChildAt(2).getBackground()).getColor());
        assertTrue(contextAction(reader, 2, R.id.mark));
        assertEquals(0, mark(1, 1, 2));

        // The sheet's favourites action flags verse "1". Its share-image action starts
        // RegarChariot with the verse text, verse number, chapter and book name as extras.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_favorites).performClick();
        assertTrue(db.isBisFlagged("1"));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.img_share_image).performClick();
        Intent image = started();
        assertEquals(RegarChariot.class.getName(), image.getComponent().getClassName());
        assertEquals(VERSE1, image.getStringExtra("v_text"));
        assertEquals(1, image.getIntExtra("v_number", 0));
        assertEquals(1, image.getIntExtra("c_number", 0));
        assertEquals("Genesis", image.getStringExtra("b_name"));
    }

    /** The commentaries, notes and numbers switches (buttons and menu) are kept; notes refuse while there are none. */
    @Test
    public void togglesAndTheNotesRefusal() {
        // The comments button hides the commentary, stores false, and flips the menu title. The
        // menu item then shows the commentary again.
        VersesActivity reader = open(1, 1, 3, "Genesis");
        reader.findViewById(R.id.comments).performClick();
        TestSupport.settle();
        assertNull(shown(row(reader, 0).commentaryText));
        assertFalse(prefs.getBoolean("showComments", true));
        assertEquals("Show commentaries", menu(reader).findItem(R.id.comen).getTitle().toString());
        shadowOf(reader).clickMenuItem(R.id.comen);
        TestSupport.settle();
        assertEquals("The opening line sets the scene for the whole chapter.", shown(row(reader, 0).commentaryText));

        // Numbers are made INVISIBLE, not GONE, so the row keeps their space.
        reader.findViewById(R.id.numbers).performClick();
        TestSupport.settle();
        assertEquals(View.INVISIBLE, row(reader, 0).numberText.getVisibility());
        assertFalse(prefs.getBoolean("showNumbers", true));

        // The notes menu item hides the notes. After notes 1 to 4 are deleted, the notes button
        // only shows a snackbar and the preference stays false.
        shadowOf(reader).clickMenuItem(R.id.note);
        TestSupport.settle();
        assertNull(shown(row(reader, 0).noteText));
        assertFalse(prefs.getBoolean("showNotes", true));
        for (int note = 1; note <= 4; note++) db.deleteNote(note);
        reader.findViewById(R.id.notes).performClick();
        assertTrue(snackbar(reader, "You have no notes yet."));
        assertFalse(prefs.getBoolean("showNotes", true));
        assertEquals("Show notes", menu(reader).findItem(R.id.note).getTitle().toString());
    }

    /** The verse context menu: favourite, copy, copy commentary, share per channel, verse image, note, listen. */
    @Test
    public void verseContextActions() {
        VersesActivity reader = open(1, 1, 3, "Genesis");
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // Favourite toggles: a second pick on the same row removes the flag.
        assertTrue(contextAction(reader, 0, R.id.fav));
        assertTrue(db.isBisFlagged("1"));
        assertTrue(contextAction(reader, 0, R.id.fav));
        assertFalse(db.isBisFlagged("1"));

        // The expected copy and share text is the quoted verse, the reference on the next line, a
        // blank line, then the app name and store address.
        String other = "\"" + VERSE1 + "\"\nGenesis 1:1\n\nCatholic Bible: " + STORE;
        assertTrue(contextAction(reader, 0, R.id.copy));
        assertEquals(other, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(contextAction(reader, 0, R.id.copycom));
        assertEquals("The opening line sets the scene for the whole chapter.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Row 1 has no commentary, so its menu does not offer Copy commentary.
        assertFalse(contextAction(reader, 1, R.id.copycom));
        assertTrue(contextAction(reader, 0, R.id.share));
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(other, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("A verse for you", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(contextAction(reader, 0, R.id.face));
        assertEquals("\"" + VERSE1 + "\" Genesis 1:1", ShareDialog.SHOWN.get(ShareDialog.SHOWN.size() - 1).getQuote());

        // The WhatsApp entry is offered only once its package is installed. It then targets that
        // package with the reference in asterisks, the verse, a blank line and the store address.
        assertFalse(contextAction(reader, 0, R.id.whats));
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        assertTrue(contextAction(reader, 0, R.id.whats));
        Intent wa = started();
        assertEquals("com.whatsapp", wa.getPackage());
        assertEquals("*Genesis 1:1*\n" + VERSE1 + "\n\n" + STORE, wa.getStringExtra(Intent.EXTRA_TEXT));

        // The share-as-image action on row 2 carries verse number 3 and that verse's text.
        assertTrue(contextAction(reader, 2, R.id.share_as_img));
        Intent image = started();
        assertEquals(RegarChariot.class.getName(), image.getComponent().getClassName());
        assertEquals(3, image.getIntExtra("v_number", 0));
        assertEquals("Birds rose from the reeds and circled over the bend in the river.", image.getStringExtra("v_text"));

        // The note action opens the editor already filled with the stored note.
        assertTrue(contextAction(reader, 0, R.id.note));
        Dialog editor = ShadowDialog.getLatestDialog();
        assertTrue(editor.isShowing());
        assertEquals("Read this again on Sunday.", first(editor.getWindow().getDecorView(), EditText.class).getText().toString());
        editor.dismiss();

        // Listen on row 3 first speaks the reference with book, chapter and verse number, then the
        // verse text.
        assertTrue(contextAction(reader, 3, R.id.listen));
        List<String> spoken = ttsStarted();
        assertEquals("Genesis 1 4", spoken.get(0));
        assertEquals("By noon the shadows had grown short beside the old stones.", spoken.get(1));
    }

    /** With every ad failing the web banner shows; the tenth Back asks before leaving; night mode is kept. */
    @Test
    public void webBannerExitDialogAndNightMode() {
        // With every ad failing in the test run, the web banner is shown and loads the app's
        // banner page from the local test server.
        VersesActivity reader = open(1, 1, 3, "Genesis");
        WebView banner = reader.findViewById(R.id.web_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("https://127.0.0.1:8443/a/the.catholic.bible.offline.banner.html", shadowOf(banner).getLastLoadedUrl());

        // Nine Back presses finish the reader without a dialog. The count is static, so the next
        // Back, in a new reader, is the tenth and shows the exit dialog. Answering no resets the
        // count to 0 and finishes that reader.
        for (int back = 1; back <= 9; back++) reader.onBackPressed();
        assertTrue(reader.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        VersesActivity again = open(1, 2, 3, "Genesis");
        again.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(again.isFinishing());
        exit.findViewById(R.id.no).performClick();
        assertEquals(0, ChaananThirt.backPressCount);
        assertTrue(again.isFinishing());

        // The day colours of row 0 are recorded first. The night item then stores modType 2 and
        // sets night mode globally, so a newly opened reader offers "Day mode" and draws the row
        // in different colours.
        VersesActivity night = open(1, 3, 3, "Genesis");
        int dayText = row(night, 0).verseText.getCurrentTextColor();
        int dayBackground = ((ColorDrawable) list(night).getChildAt(0).getBackground()).getColor();
        shadowOf(night).clickMenuItem(R.id.menu_night);
        assertEquals(2, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        VersesActivity dark = open(1, 3, 3, "Genesis");
        assertEquals("Day mode", menu(dark).findItem(R.id.menu_night).getTitle().toString());
        assertNotEquals(dayText, row(dark, 0).verseText.getCurrentTextColor());
        assertNotEquals(dayBackground, ((ColorDrawable) list(dark).getChildAt(0).getBackground()).getColor());
    }

    /**
     * Three events 20 ms apart at y 200 make a horizontal swipe, and the move sits at the
     * midpoint. For example, from 300 to 50 the move is at x 175, a leftward swipe.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
    }
}
