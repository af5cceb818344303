package the.catholic.bible.offline.intercalve;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import the.catholic.bible.offline.KingdoAvenge;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.TestSupport;
import the.catholic.bible.offline.activities.VersesActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The content provider as the app's loaders and a ContentResolver reach it, over the sample database. */
@RunWith(RobolectricTestRunner.class)
public class BibleContentProviderTest {
    private final BibleContentProvider uris = BibleContentProvider.getInstance();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The helper is a process-wide singleton: drop the previous test's, copy this app's database, and give
        // the resolver a provider that opens it.
        TestSupport.freshDatabase();
        // Registered after the fresh database, so resolver queries open this test's copy.
        Robolectric.buildContentProvider(BibleContentProvider.class).create();
    }

    /** Column col of every row, joined with spaces. */
    private static String column(Cursor cursor, String col) {
        StringBuilder out = new StringBuilder();
        // Rewinds first so a cursor read before is read in full; an empty cursor gives an empty
        // string.
        for (cursor.moveToPosition(-1); cursor.moveToNext(); )
            out.append(out.length() > 0 ? " " : "").append(cursor.getString(cursor.getColumnIndexOrThrow(col)));
        return out.toString();
    }

    /** Home lists all books, then each testament by its tab; the reader lists a chapter's verses. */
    @Test
    public void homeAndReaderLoadThroughTheProvider() {
        KingdoAvenge home = Robolectric.buildActivity(KingdoAvenge.class).setup().get();
        TestSupport.settle();
        CursorAdapter grid = (CursorAdapter) ((GridView) home.findViewById(R.id.aturniUnjus)).getAdapter();
        // The sample holds six books. The first tab shows the first three, the second tab the last
        // three.
        assertEquals("Genesis Exodus Ruth Matthew Mark John", column(grid.getCursor(), "nombre"));
        home.findViewById(R.id.kprayedAppoint).performClick();
        TestSupport.settle();
        assertEquals("Genesis Exodus Ruth", column(grid.getCursor(), "nombre"));
        home.findViewById(R.id.uholocauOutside).performClick();
        TestSupport.settle();
        assertEquals("Matthew Mark John", column(grid.getCursor(), "nombre"));

        // Book 4 is Matthew in the sample; its chapter 2 lists three verses.
        Intent open = new Intent(app, VersesActivity.class).putExtra("Book", 4).putExtra("Chap", 2)
                .putExtra("ChapQuant", 2).putExtra("BookName", "Matthew");
        VersesActivity reader = Robolectric.buildActivity(VersesActivity.class, open).setup().get();
        TestSupport.settle();
        assertEquals(3, ((ListView) reader.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    /** Each path answers its query; old and new split at R.string.jtabernBrought (3); an unknown path gives null. */
    @Test
    public void uriCodesAndTheBookSplit() {
        ContentResolver resolver = app.getContentResolver();
        // Ids 1 to 6; old ends at 3 and new starts at 4.
        assertEquals("1 2 3 4 5 6", column(resolver.query(uris.booksUri, null, null, null, null), "_id"));
        assertEquals("1 2 3", column(resolver.query(uris.booksOldUri, null, null, null, null), "_id"));
        assertEquals("4 5 6", column(resolver.query(uris.booksNewUri, null, null, null, null), "_id"));
        // chapters: book id in sortOrder; verses: chapter in selection, book id in sortOrder
        assertEquals("1 2 3", column(resolver.query(uris.chapsUri, null, null, null, "1"), "capitulo"));
        // Chapter 2 of book 1 has verses 1 to 4.
        assertEquals("1 2 3 4", column(resolver.query(uris.versUri, null, "2", null, "1"), "numero"));
        // One libro value per row, so books with several entries would show repeated numbers.
        assertEquals("1 3 4 6", column(resolver.query(uris.favsUri, null, null, null, null), "libro"));
        assertEquals("1 2 3 6", column(resolver.query(uris.notsUri, null, null, null, null), "libro"));
        assertEquals("1 2 3 5 6", column(resolver.query(uris.highUri, null, null, null, null), "libro"));
        // An unknown path gives a null cursor, not an exception.
        assertNull(resolver.query(Uri.parse("content://the.catholic.bible.offline/other"), null, null, null, null));
    }
}
