/*
 * Exposes the Bible database read-only through a content provider. query matches the URI path to a
 * numeric code and hands it to one BibleDatabaseHelper method, while insert, update, delete and
 * getType do nothing and return null or 0. Each query re-reads the book count from resources into
 * the static bookCount and reopens the database if it is closed. The database is only set in
 * onCreate, so query returns null until the framework has run it.
 */
package the.catholic.bible.offline.intercalve;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import app.bible.database.BibleDatabaseHelper;

import the.catholic.bible.offline.ChaananThirt;
import the.catholic.bible.offline.R;

public class BibleContentProvider extends ContentProvider {
    private final UriMatcher uriMatcher;
    /**
     * Static and overwritten on each query; it is the boundary between the books_old and books_new
     * ranges.
     */
    public static int bookCount;
    /**
     * Each of these URIs matches one path registered in the constructor.
     */
    public final Uri booksUri = Uri.parse("content://the.catholic.bible.offline/books");
    public final Uri chapsUri = Uri.parse("content://the.catholic.bible.offline/chaps");
    public final Uri versUri = Uri.parse("content://the.catholic.bible.offline/vers");
    public final Uri favsUri = Uri.parse("content://the.catholic.bible.offline/favs");
    public final Uri notsUri = Uri.parse("content://the.catholic.bible.offline/nots");
    public final Uri highUri = Uri.parse("content://the.catholic.bible.offline/high");
    public final Uri booksOldUri = Uri.parse("content://the.catholic.bible.offline/books_old");
    public final Uri booksNewUri = Uri.parse("content://the.catholic.bible.offline/books_new");
    BibleDatabaseHelper database;
    private static BibleContentProvider instance;

    public BibleContentProvider() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Codes must agree with the cases in query; high uses 8 while books_old and books_new use
        // 6 and 7.
        uriMatcher.addURI("the.catholic.bible.offline", "books", 1);
        uriMatcher.addURI("the.catholic.bible.offline", "chaps", 2);
        uriMatcher.addURI("the.catholic.bible.offline", "vers", 3);
        uriMatcher.addURI("the.catholic.bible.offline", "favs", 4);
        uriMatcher.addURI("the.catholic.bible.offline", "nots", 5);
        uriMatcher.addURI("the.catholic.bible.offline", "high", 8);
        uriMatcher.addURI("the.catholic.bible.offline", "books_old", 6);
        uriMatcher.addURI("the.catholic.bible.offline", "books_new", 7);
    }

    /**
     * Creates an object through the constructor; the framework does not call onCreate on it, so
     * its database stays null and its query returns null.
     */
    public static synchronized BibleContentProvider getInstance() {
        if (instance == null) {
            instance = new BibleContentProvider();
        }
        return instance;
    }

    @Override
    public boolean onCreate() {
        database = BibleDatabaseHelper.getInstance(getContext());
        return true;

    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int uriType = uriMatcher.match(uri);
        // Integer.parseInt throws NumberFormatException if the resource is not a whole number, and
        // this runs before the null database check.
        bookCount = Integer.parseInt(ChaananThirt.getAppContext().getString(R.string.jtabernBrought));
        if (database != null) {
            if (!database.isDatabaseOpen()) {
                database.openDatabase();
            }
            // The book id arrives in sortOrder and the chapter number in selection
            switch (uriType) {
                case 1:
                    return database.getBooksInRange(0, 100);
                case 2:
                    // A null or non-numeric sortOrder throws NumberFormatException out of query.
                    return database.getChapterList(Integer.parseInt(sortOrder));
                case 6:
                    // With bookCount 10, books_old requests (0, 10) and books_new requests (11,
                    // 100), while books requests (0, 100).
                    return database.getBooksInRange(0, bookCount);
                case 7:
                    return database.getBooksInRange(bookCount + 1, 100);
                case 3:
                    return database.getChapterVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection));
                case 4:
                    return database.getBisVerses();
                case 5:
                    return database.getNotesWithVerses();
                case 8:
                    return database.getMarkedVerses();
                default:
                    // Unmatched URIs return null rather than throwing.
                    return null;
            }
        } else {
            return null;
        }
    }
}
