package app.bible.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import the.catholic.bible.offline.ChaananThirt;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.intercalve.AnalyticsTracker;
import the.catholic.bible.offline.intercalve.AppUtils;

public class BibleDatabaseHelper extends SQLiteOpenHelper {

    private final AppUtils cipher = AppUtils.INSTANCE;
    private SQLiteDatabase db;
    private final AnalyticsTracker logger = AnalyticsTracker.INSTANCE;
    private boolean upgraded;
    // Context used for assets and preferences
    private Context context;
    private AtomicInteger openCount = new AtomicInteger();
    // Singleton instance
    private static BibleDatabaseHelper instance;
    // Reuse SharedPreferences instance
    private SharedPreferences prefs;
    // Full path of the database file
    private String databasePath;

    public BibleDatabaseHelper(Context context) {
        super(context, "bible.db", null, 1);
        this.context = context;

        prefs = cipher.getPreferences(context);
        upgraded = prefs.getBoolean("isUpgraded", false);

        ChaananThirt.mode = prefs.getString("kxatcnBulloc", "DEFAULT");

        File dbPath = context.getDatabasePath("bible.db");
        if (dbPath != null) {
            databasePath = dbPath.toString();
        }
    }

    private boolean databaseExists() {
        SQLiteDatabase chkDB = null;
        try {
            // Check if the database file exists
            File dbFile = new File(databasePath);
            // The database counts as existing only if it is a regular file.
            if (dbFile.exists() && !dbFile.isDirectory()) {
                // Opening read-write proves the file is a usable database and not just present.
                chkDB = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
                // Default locale, locking enabled and version 1
                chkDB.setLocale(java.util.Locale.getDefault());
                chkDB.setLockingEnabled(true);
                // The version is written as 1 to match the version passed to the superclass.
                chkDB.setVersion(1);
            } else {
                return false;
            }

        } catch (SQLiteException e) {
            logger.logEvent(context, "DB Helper", "Db exists?", "Error: " + e);
        }

        if (chkDB != null) {
            chkDB.close();
        }
        // Return true if the database object is not null
        return chkDB != null;
    }

    private void upgradeDatabase() {
        // The flag is read again from the preferences, because the background task may have
        // written it after this helper was built.
        upgraded = prefs.getBoolean("isUpgraded", false);
        if (!upgraded) {
            try {
                openDatabase();

                // The bless rows from the script go in as one transaction, so they are committed
                // together.
                db.beginTransactionNonExclusive();

                // Only create if it doesn't exist
                db.execSQL("CREATE TABLE IF NOT EXISTS bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);");

                String script = readStreamToString(context.getResources().getAssets().open("bless.sql"));
                Scanner scanner = new Scanner(script);

                // Execute the script one line at a time
                while (scanner.hasNextLine()) {
                    db.execSQL(scanner.nextLine());
                }
                scanner.close();
            } catch (IOException e) {
                logger.logEvent(context, "DB Helper", "Add update", "Error: " + e);
                e.printStackTrace();
            } finally {
                // The transaction is always marked successful and ended before the database is
                // released. The flag is written last, so this block runs once per install.
                db.setTransactionSuccessful();
                db.endTransaction();
                releaseDatabase();
                prefs.edit().putBoolean("isUpgraded", true).apply();
            }
        }
    }

    // Copies the bundled database from the assets into the databases folder
    private void copyDatabaseFromAssets() {
        try {
            // Open the database in the assets folder as the input stream
            InputStream myInput = context.getAssets().open("bible.db");

            // Path of the database file
            String outputFileName = databasePath;

            // Open the database file as the output stream
            OutputStream myOutput = new FileOutputStream(outputFileName);

            // Transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop. A 0-byte read would
            // also end it early.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (IOException e) {
            logger.logEvent(context, "DB Helper", "Copy db file", "Error: " + e);
            // An Error is thrown instead of returning normally, so startup stops and does not
            // carry on with a partial or missing file.
            throw new Error("Problem copying database from resource file: " + e.getMessage());
        }
    }

    private static String readStreamToString(InputStream in) throws IOException {
        StringWriter writer = new StringWriter();

        char[] buffer = new char[2048];
        try {
            // The asset is decoded as UTF-8. The input stream is closed in finally, even if
            // reading fails.
            Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }

        } finally {
            in.close();
        }

        return writer.toString();
    }
    // Returns the number of chapters of a book, cached in the preferences

    public int getChapterCount(int book_number) {
        // Load the cached chapter count from the prefs
        int chapterSize = prefs.getInt("eyvfsmBcfid_" + book_number, 0);
        if (chapterSize == 0) {
            if (db == null || !db.isOpen()) {
                openDatabase();
            }
            // Only query when the database is open
            if (db != null && db.isOpen()) {
                // Count the distinct chapters of the book
                String chapterSizeQuery = "SELECT count(DISTINCT capitulo) FROM versiculos WHERE libro = " + book_number;
                Cursor chapterCursor = db.rawQuery(chapterSizeQuery, null);
                if (chapterCursor != null && chapterCursor.moveToFirst()) {
                    // Get the number of chapters returned
                    chapterSize = chapterCursor.getInt(0);
                    prefs.edit().putInt("eyvfsmBcfid_" + book_number, chapterSize).apply();
                }
                if (chapterCursor != null) {
                    chapterCursor.close();
                }
            }
        }
        return chapterSize;
    }

    public String getBookName(int book_number) {
        // A missing key returns null, which means the name was never looked up. A book with no row
        // in libros is queried again on every call.
        String retVal = prefs.getString("fdesertSerpen_" + book_number, null);
        if (retVal == null) {
            if (db == null || !db.isOpen()) {
                openDatabase();
            }
            // Only query when the database is open
            if (db != null && db.isOpen()) {
                String bookNameQuery = "SELECT nombre FROM libros WHERE book_number = " + book_number;
                Cursor chapterCursor = db.rawQuery(bookNameQuery, null);
                if (chapterCursor != null && chapterCursor.moveToFirst()) {
                    // Names are stored encoded and are decoded with the current ChaananThirt.mode
                    // before caching. The cache therefore holds plain text for whatever key was
                    // active at that moment.
                    retVal = cipher.decode(chapterCursor.getString(0), ChaananThirt.mode);
                    prefs.edit().putString("fdesertSerpen_" + book_number, retVal).apply();
                }
                if (chapterCursor != null) {
                    chapterCursor.close();
                }
            }
        }
        return retVal;
    }

    // Method for getting a random blessing
    public ArrayList<String> getRandomBlessing() {
        ArrayList<String> data = new ArrayList<>();
        upgraded = prefs.getBoolean("isUpgraded", false);
        Cursor cursor, verseCursor = null;
        // This method does not open the database. It returns an empty list until db has been set
        // by an earlier openDatabase.
        if (db != null) {
            if (upgraded && tableExists(db, "bless")) {
                try {
                    // Get a random blessing among the least sent ones
                    cursor = db.rawQuery("SELECT * FROM bless ORDER BY sent ASC, RANDOM() ASC LIMIT 1", null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // The bless columns are read by position: 1 book, 2 chapter, 3 verse, 4
                        // sent, 0 id. This follows the CREATE TABLE order in upgradeDatabase.
                        verseCursor = getVerseRow(cursor.getInt(1), cursor.getInt(2), cursor.getInt(3));

                        if (verseCursor != null && verseCursor.moveToFirst()) {
                            data.add(0, verseCursor.getString(verseCursor.getColumnIndexOrThrow("numero")));
                            data.add(1, verseCursor.getString(verseCursor.getColumnIndexOrThrow("libro")));
                            data.add(2, verseCursor.getString(verseCursor.getColumnIndexOrThrow("capitulo")));
                            // libro holds the book _id, not the book number, so the name is looked
                            // up by id.
                            data.add(3, getBookNameById(Integer.parseInt(verseCursor.getString(verseCursor.getColumnIndexOrThrow("libro")))));
                            data.add(4, cipher.decode(verseCursor.getString(verseCursor.getColumnIndexOrThrow("texto")), ChaananThirt.mode));

                            // Update the blessing row so that it is not used again until the rest have been used
                            ContentValues values = new ContentValues();
                            // The counter goes up by one. For example, a row with sent 3 is stored
                            // as 4, which moves it behind every row still at 3.
                            int mark = cursor.getInt(4);
                            values.put("sent", ++mark);

                            String whereArgs[] = {String.valueOf(cursor.getInt(0))};
                            try {
                                db.beginTransaction();
                                db.update("bless", values, "id" + "=?", whereArgs);
                                db.setTransactionSuccessful();
                            } finally {
                                db.endTransaction();
                            }
                        }
                    }
                    if (verseCursor != null) {
                        verseCursor.close();
                    }
                    if(cursor != null) {
                        cursor.close();
                    }
                } catch (IllegalArgumentException iae) {
                    iae.printStackTrace();
                }

                // Retry a limited number of times when nothing was found
                if ((data.isEmpty()) && (++ChaananThirt.blessingRetryCount < 10))
                    data = getRandomBlessing();


            } else if (!tableExists(db, "bless")) {
                // Add update
                upgradeDatabase();
            }
        }
        return data;
    }

    public Cursor getChapterList(int bookID) {
        String[] columns = {"_id", "capitulo"};
        String whereClause;
        Cursor chapterCursor;
        whereClause = "libro = " + bookID;
        // Get the chapters for the selected book from the preloaded database
        chapterCursor = db.query("versiculos", columns, whereClause, null, "capitulo", null, null, null);
        if (chapterCursor != null)
            chapterCursor.moveToFirst();

        return chapterCursor;
    }

    public Cursor getBooksInRange(int startID, int endID) {
        // Create the query to get the books to display for this page from the preloaded database
        Cursor bookCursor;
        String[] columns = {"_id", "nombre"};

        if (db == null || !db.isOpen()) {
            openDatabase();
        }
        // Only query when the database is open
        if (db != null && db.isOpen()) {
            // Populate the array with the books from the db
            bookCursor = db.query("libros", columns, "_id BETWEEN " + startID + " AND " + endID, null, null, null, null);
            if (bookCursor != null)
                bookCursor.moveToFirst();
        } else {
            bookCursor = null;
        }
        return bookCursor;

    }

    public int getBookId(int book_number) {
        // As with the other caches, 0 is the "not cached" sentinel.
        int result = prefs.getInt("vhasarCentu_" + book_number, 0);
        if (result == 0) {
            if (db == null || !db.isOpen()) {
                openDatabase();
            }
            // Only query when the database is open
            if (db != null && db.isOpen()) {
                Cursor chapterCursor;
                String bookIDquery = "SELECT _id FROM libros WHERE book_number = " + book_number;
                chapterCursor = db.rawQuery(bookIDquery, null);
                if (chapterCursor != null && chapterCursor.moveToFirst()) {
                    // Get the id of the book selected
                    result = chapterCursor.getInt(0);
                    prefs.edit().putInt("vhasarCentu_" + book_number, result).apply();
                }
                if (chapterCursor != null) {
                    chapterCursor.close();
                }
            }
        }
        return result;
    }

    // Method that returns all the verses for a specific book and chapter with decoded text
    public Cursor getChapterVerses(int book, int chapter) {
        // Reload the preferences
        prefs = cipher.getPreferences(context);
        Cursor verseCursor;
        String whereClause;
        // The column order must match the values passed to addRow below.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"});
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};

        whereClause = "libro = " + book + " AND capitulo = " + chapter;
        verseCursor = db.query("versiculos", columns, whereClause, null, null, null, null);
        if (verseCursor != null) {
            verseCursor.moveToFirst();
            String chapterText;
            int id, number, chapterNumber, bookNumber, bis, markNum;
            while (!verseCursor.isAfterLast()) {
                // Only texto is decoded. The numeric columns are copied unchanged.
                chapterText = cipher.decode(verseCursor.getString(verseCursor.getColumnIndexOrThrow("texto")), ChaananThirt.mode);
                id = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("_id"));
                number = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("numero"));
                chapterNumber = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("capitulo"));
                bookNumber = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("libro"));
                bis = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("bis"));
                markNum = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("mark"));
                // Add the data to the cursor
                cursor.addRow(new Object[]{id, number, chapterNumber, bookNumber, chapterText, bis, markNum});
                verseCursor.moveToNext();
            }
            verseCursor.close();
        }
        return cursor;
    }

    public String getBookNameById(int _id) {
        // Load the cached book name from the prefs
        String retVal = prefs.getString("zshameleWhethe_" + _id, null);
        if (retVal == null) {
            if (db == null || !db.isOpen()) {
                openDatabase();
            }
            // Only query when the database is open
            if (db != null && db.isOpen()) {
                // Get the book name from the preloaded database
                String bookNameQuery = "SELECT nombre FROM libros WHERE _id = " + _id;
                Cursor chapterCursor = db.rawQuery(bookNameQuery, null);
                if (chapterCursor != null && chapterCursor.moveToFirst()) {
                    // Get the book name from the db results
                    retVal = cipher.decode(chapterCursor.getString(0), ChaananThirt.mode);
                    prefs.edit().putString("zshameleWhethe_" + _id, retVal).apply();
                }
                if (chapterCursor != null) {
                    chapterCursor.close();
                }
            }
        }
        return retVal;
    }

    public int getBookNumber(int _id) {
        // Load the cached book number from the prefs
        int retVal = prefs.getInt("iappeaMysur_" + _id, 0);
        if (retVal == 0) {
            if (db == null || !db.isOpen()) {
                openDatabase();
            }
            // Only query when the database is open
            if (db != null && db.isOpen()) {
                // Get the book number from the preloaded database
                String bookNumberQuery = "SELECT book_number FROM libros WHERE _id = " + _id;
                Cursor chapterCursor = db.rawQuery(bookNumberQuery, null);
                if (chapterCursor != null && chapterCursor.moveToFirst()) {
                    // Get the book number from the db results
                    retVal = chapterCursor.getInt(0);
                    prefs.edit().putInt("iappeaMysur_" + _id, retVal).apply();
                }
                if (chapterCursor != null) {
                    chapterCursor.close();
                }
            }
        }
        return retVal;
    }

    public int getBookCount() {
        // This count is taken without opening the database, so it returns 0 when db is null.
        int retVal = 0;
        Cursor chapterCursor = null;
        if (db != null) {
            String bookCountQuery = "SELECT count(DISTINCT _id) FROM libros";
            chapterCursor = db.rawQuery(bookCountQuery, null);
            if (chapterCursor != null && chapterCursor.moveToFirst()) {
                // Get the book count from the db results
                retVal = chapterCursor.getInt(0);
            }
        }
        if (chapterCursor != null) {
            chapterCursor.close();
        }
        return retVal;
    }

    public Cursor getVerseRow(int book_number, int chapter, int verse) {
        Cursor verseCursor;
        // Get the book id that goes with the book number
        int book_id = getBookId(book_number);
        // Create the WHERE clause using the book id, chapter, and verse numbers to
        // retrieve the scripture text from the preloaded database
        String whereClause = "libro = " + book_id + " AND capitulo = " + chapter + " AND numero = " + verse;
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        verseCursor = db.query("versiculos", columns, whereClause, null, null, null, null);
        if (verseCursor != null)
            verseCursor.moveToFirst();

        return verseCursor;
    }

    // Method that returns the verse row for a given _id
    public Cursor getVerseById(int _id) {
        Cursor verseCursor;
        // Create the WHERE clause using the passed _id
        // to retrieve the scripture text from the preloaded database
        String whereClause = "_id = " + _id;
        // This projection leaves out mark, unlike getVerseRow, so callers cannot read mark from
        // this cursor.
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis"};
        verseCursor = db.query("versiculos", columns, whereClause, null, null, null, null);
        if (verseCursor != null)
            verseCursor.moveToFirst();

        return verseCursor;
    }

    // Check whether the verse with the passed id has a mark (any value but "0")
    public boolean isMarked(String _id) {
        Cursor markCursor;
        // Query the mark column of the verse
        String markQuery = "mark";
        String whereClause = "_id = ?";
        String whereArgs[] = {_id};
        markCursor = db.query("versiculos", new String[]{markQuery}, whereClause, whereArgs, null, null, null);

        boolean retVal;
        // True if the mark column holds any colour code, not "0"
        retVal = (markCursor != null && markCursor.moveToFirst() && !markCursor.getString(0).equals("0"));
        if (markCursor != null) {
            markCursor.close();
        }
        return retVal;
    }

    // Toggle the mark flag

    // Sets the passed mark on the verse, or clears it if the verse is already marked
    public boolean toggleMark(String verseID, int iconNum) {
        boolean retVal;
        ContentValues values = new ContentValues();
        // Check the mark on the verse
        if (!isMarked(verseID)) {
            values.put("mark", iconNum);
            retVal = true;
        } else {
            values.put("mark", "0");
            retVal = false;
        }

        String whereArgs[] = {verseID};
        try {
            db.beginTransaction();
            db.update("versiculos", values, "_id = ?", whereArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // true if the mark was set
        return retVal;
    }

    // Check whether the verse with the passed id has the bis flag set
    public boolean isBisFlagged(String verseID) {
        Cursor markCursor;
        // Query the bis column of the verse
        String markQuery = "bis";
        String whereClause = "_id = ?";
        String whereArgs[] = {verseID};
        markCursor = db.query("versiculos", new String[]{markQuery}, whereClause, whereArgs, null, null, null);
        boolean retVal;
        // True only if the bis column holds "1"
        retVal = (markCursor != null && markCursor.moveToFirst() && markCursor.getString(0).equals("1"));
        if (markCursor != null) {
            markCursor.close();
        }
        return retVal;
    }

    public boolean toggleBisFlag(String verseID) {
        boolean retVal;
        ContentValues values = new ContentValues();
        // Check the bis flag on the verse
        if (!isBisFlagged(verseID)) {
            values.put("bis", "1");
            retVal = true;
        } else {
            values.put("bis", "0");
            retVal = false;
        }

        String whereArgs[] = {verseID};

        try {
            db.beginTransaction();
            db.update("versiculos", values, "_id = ?", whereArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // true if the flag was set
        return retVal;
    }

    // Method that creates and returns a cursor with the marked verses
    public Cursor getMarkedVerses() {
        Cursor notesCursor;
        // Return all the marked verses
        String whereClause = "mark != 0";
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};

        notesCursor = db.query("versiculos", columns, whereClause, null, null, null, null);
        if (notesCursor != null)
            notesCursor.moveToFirst();

        return notesCursor;
    }

    // Method that creates and returns a cursor with the bis flagged verses
    public Cursor getBisVerses() {
        Cursor notesCursor;
        // Return all the flagged verses
        String whereClause = "bis = 1";
        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};
        // Get the verses from the db matching the bis flag
        notesCursor = db.query("versiculos", columns, whereClause, null, null, null, null);
        if (notesCursor != null)
            notesCursor.moveToFirst();

        return notesCursor;
    }

    // Method that creates and returns a cursor with the notes
    public Cursor getNotesWithVerses() {
        // Create the matrix cursor with the columns of the verses table to hold all the data
        MatrixCursor cursor;
        int id, number, chapter, book, bis, mark;
        String text, notes;
        cursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark", "notas", "date"});

        Cursor noteCursor, verseCursor = null;

        // Get the scripture notes data ordered by id
        String[] columns = {"_id", "book_number", "chapter", "verse", "text", "date"};
        // Notes are returned in _id order, which is the order they were inserted.
        noteCursor = db.query("notas", columns, null, null, null, null, "_id");
        if (noteCursor != null)
        {
            noteCursor.moveToFirst();
            while (!noteCursor.isAfterLast()) {
                // Each note is joined to its verse through getVerseRow. The note stores the book
                // number, while the verse row stores the book id.
                verseCursor = getVerseRow(
                        noteCursor.getInt(noteCursor.getColumnIndexOrThrow("book_number")),
                        noteCursor.getInt(noteCursor.getColumnIndexOrThrow("chapter")),
                        noteCursor.getInt(noteCursor.getColumnIndexOrThrow("verse")));

                // Format the date for the notes
                String noteDate = "(" + cipher.formatDate(noteCursor.getString(noteCursor.getColumnIndexOrThrow("date"))) + ")";
                id = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("_id"));
                number = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("numero"));
                chapter = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("capitulo"));
                book = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("libro"));
                // Unlike getChapterVerses, texto is copied here still encoded.
                text = verseCursor.getString(verseCursor.getColumnIndexOrThrow("texto"));
                bis = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("bis"));
                mark = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("mark"));
                notes = noteCursor.getString(noteCursor.getColumnIndexOrThrow("text"));
                // Add the data to the cursor
                cursor.addRow(new Object[]{id, number, chapter, book, text, bis, mark, notes, noteDate});
                verseCursor.close();

                noteCursor.moveToNext();
            }
            noteCursor.close();
        }
        if (verseCursor != null) {
            verseCursor.close();
        }
        return cursor;
    }

    // Method that creates a cursor holding the search results within one chapter
    public Cursor searchVerses(int book_number, int chapter, String searchString) {
        // The mask drops the alpha byte and keeps only the RGB digits for the HTML colour. For
        // example, 0xFF112233 becomes "112233".
        String textColor = Integer.toHexString(ContextCompat.getColor(context, R.color.search_highlight_text) & 0xffffff);
        String backgroundColor = Integer.toHexString(ContextCompat.getColor(context, R.color.search_highlight_background) & 0xffffff);
        // Define the cursor that will hold the search results
        MatrixCursor cursor;
        int id, number, chapterNumber, bookNumber, bis, mark;
        String chapterText, newChapterText;
        cursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"});

        // Search only the verses of the given chapter
        Cursor verseCursor = getChapterVerses(book_number, chapter);
        if (verseCursor != null) {
            verseCursor.moveToFirst();
            int count = 0;
            while (!verseCursor.isAfterLast()) {
                chapterText = verseCursor.getString(verseCursor.getColumnIndexOrThrow("texto"));
                // Pattern.quote makes the search text match literally, so characters such as '.'
                // or '(' in user input are not treated as regex syntax. (?i) makes the match
                // case-insensitive, and $0 puts back the text as it was found, keeping its
                // original case.
                newChapterText = chapterText.replaceAll("(?i)" + Pattern.quote(searchString), "<span style='background-color: #" + backgroundColor + "'><font color='#" + textColor + "'>$0</font></span>");
                id = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("_id"));
                number = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("numero"));
                chapterNumber = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("capitulo"));
                bookNumber = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("libro"));
                bis = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("bis"));
                mark = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("mark"));

                // Keep the verse only if the search text was found in it
                if (!newChapterText.equals(chapterText)) {
                    cursor.addRow(new Object[]{id, number, chapterNumber, bookNumber, newChapterText, bis, mark});
                    ++count;
                }
                verseCursor.moveToNext();
            }
            if (count == 0)
                cursor.close();  // No results
        }
        return cursor;
    }

    // Method for retrieving the note connected to a passed in bookNumber, chapter, and verse
    public String getNote(int book_number, int chapter, int verse) {
        Cursor noteCursor;
        String noteString = null;
        String whereArgs = "SELECT _id,text,date FROM notas" +
                " WHERE book_number = " + book_number +
                " AND chapter = " + chapter +
                " AND verse = " + verse;
        // execute the passed in selection statement and get the result
        noteCursor = db.rawQuery(whereArgs, null);

        if (noteCursor != null && noteCursor.moveToFirst()) {    // found a note
            // The result has the form text|date|id. Callers split it on '|', so the order must
            // stay the same.
            noteString = noteCursor.getString(1) + "|" + noteCursor.getString(2) + "|" + noteCursor.getString(0);
        }
        if (noteCursor != null) {
            noteCursor.close();
        }
        return noteString;
    }

    // Method that either adds a new note or updates the selected note then updates
    // the database
    public void saveNote(int book_number, int chapter, int verse, String note) {
        // Create the date format for the notes table and get the current datetime
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        // findNoteId returns 0 when no note exists, so 0 means insert and any other value means
        // update that row.
        int noteID = findNoteId(book_number, chapter, verse);
        // set the content values for the insert
        ContentValues cvn = new ContentValues();
        cvn.put("book_number", book_number);
        cvn.put("chapter", chapter);
        cvn.put("verse", verse);
        cvn.put("text", note);
        // The date uses the same yyyy-MM-dd HH:mm:ss form that getNotesWithVerses passes to
        // formatDate.
        cvn.put("date", dateFormat.format(date));

        if (noteID == 0) {
            try {
                db.beginTransaction();
                db.insert("notas", null, cvn);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } else {
            try {
                db.beginTransaction();
                db.update("notas", cvn, "_id = " + noteID, null);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public void deleteNote(int noteId) {
        // Delete all the entries for the note passed
        try {
            db.beginTransaction();
            db.delete("notas", "_id = " + noteId, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int findNoteId(int book_number, int chapter, int verse) {
        int noteId = 0;
        String getNote = "SELECT _id FROM notas" +
                " WHERE book_number = " + book_number +
                " AND chapter = " + chapter +
                " AND verse = " + verse;
        Cursor cursor = db.rawQuery(getNote, null);
        // execute the passed in selection statement and get the result
        if (cursor != null && cursor.moveToFirst()) {    // found a note
            noteId = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return noteId;
    }

    // Boolean method to check if a table in the database exists
    public boolean tableExists(SQLiteDatabase database, String tableName) {
        int count;
        boolean result = false;
        // The check matches on table name in sqlite_master. Any row for that table counts, so a
        // count above zero means the table exists.
        Cursor cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'", null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
            if (count > 0) {
                result = true;
            }
        }
        return result;
    }

    public void openDatabase() {
        // Reference-counted open: only the caller that raises the count from 0 to 1 opens the
        // file, and every later caller reuses the same handle. Each call must be paired with
        // releaseDatabase, or the handle stays open for the life of the helper.
        if (openCount.incrementAndGet() == 1) {
            try {
                // The absolute path is used instead of the helper's own open logic, so onCreate
                // and onUpgrade never run for this file.
                db = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
                // Write-ahead logging lets readers keep working while a write transaction is in
                // progress on the same file.
                db.execSQL("PRAGMA journal_mode=WAL;");
            } catch (SQLiteException e) {
                logger.logEvent(context, "DB Helper", "Open db", "Error: " + e);
            }
        }
    }

    public void releaseDatabase() {
        // The handle is closed only when the count drops back to zero. A release without a
        // matching open pushes the count below zero, and later opens then never reach 1.
        if (openCount.decrementAndGet() == 0 && db != null) {
            db.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public boolean isDatabaseOpen() {
        return db != null && db.isOpen();
    }

    @Override
    public synchronized void close() {
        // The handle from openDatabase is closed directly, whatever the open count, before the
        // superclass closes its own handle.
        if (db != null) db.close();
        super.close();
    }

    private class DatabaseCopyTask extends AsyncTask<Void, Void, Void> {

        DatabaseCopyTask(BibleDatabaseHelper helper) {
            WeakReference<BibleDatabaseHelper> activityReference = new WeakReference<>(helper);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A fresh copy of the bundled database is marked upgraded without running bless.sql.
            // An existing file gets the script once.
            if (!databaseExists()) {
                // If the database does not exist, copy it from the assets
                copyDatabaseFromAssets();
                // Mark the database as upgraded
                prefs.edit().putBoolean("isUpgraded", true).apply();
            } else {
                // Database exists, perform upgrades
                upgradeDatabase();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Flag the database as ready
            prefs.edit().putBoolean("rcrumbsLappe", true).apply();
            ChaananThirt.databaseReady = true;
            // The book total is computed only once and then kept in the preferences. This call
            // opens and releases the database itself, so the count stays balanced.
            if (prefs.getInt("bookTotal", 0) == 0) {
                // Cache the book count
                openDatabase();
                prefs.edit().putInt("bookTotal", getBookCount()).apply();
                releaseDatabase();
            }
        }
    }

    // Flags the database as ready when it exists and is upgraded, otherwise
    // copies or upgrades it in a background task
    public void initialize() {
        // The fast path applies only when the file opens and the upgrade flag was already set when
        // the helper was built. Every other case is handled in the background task.
        if (databaseExists()) {
            if (upgraded) {
                prefs.edit().putBoolean("rcrumbsLappe", true).apply();
                ChaananThirt.databaseReady = true;
            } else {
                // If the database exists and is not upgraded, execute the task in the background
                DatabaseCopyTask task = new DatabaseCopyTask(this);
                task.execute();
            }
        } else {
            // If the database does not exist, execute the task in the background
            DatabaseCopyTask task = new DatabaseCopyTask(this);
            task.execute();
        }
    }
    // Singleton accessor
    public static synchronized BibleDatabaseHelper getInstance(Context context) {
        // Lazy creation under a class lock means only one helper, and one open counter, exists per
        // process.
        if (instance == null) {
            instance = new BibleDatabaseHelper(context);
        }
        return instance;
    }

    public String getSubheading(int book_number, int chapter, int verse) {
        String result = null;
        // Create the cabezales table if it doesn't exist
        String sqlCreate = "CREATE TABLE IF NOT EXISTS cabezales (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " book_number int(11) NOT NULL, chapter int(11) NOT NULL," +
                " verse int(11) NOT NULL, subheading text NOT NULL);";
        // The table is created on demand, so the query below returns no row instead of failing on
        // a missing table.
        db.execSQL(sqlCreate);

        // Get the subheading for the passed book number, chapter and verse
        String whereArgs = "SELECT subheading FROM cabezales" +
                " WHERE book_number = " + book_number +
                " AND chapter = " + chapter +
                " AND verse = " + verse;

        Cursor cursor = db.rawQuery(whereArgs, null);
        // execute the passed in selection statement and get the result
        if (cursor != null && cursor.moveToFirst()) {    // found a cabezal
            // Return the string contents of the first column
            result = cipher.decode(cursor.getString(0), ChaananThirt.mode);
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    public String getCommentary(int b, int c, int v) {
        Cursor cursor;
        String results = null;
        // This checks for the table first, because the commentary table may not be there. When it
        // is absent, the result is null.
        if (tableExists(db, "comentarios")) {
            // Create the where clause matching the book number, chapter and verse
            String queryString = "SELECT text FROM comentarios WHERE book_number = " + b +
                    " AND chapter_number_from = " + c +
                    " AND verse_number_from = " + v;
            cursor = db.rawQuery(queryString, null);

            if (cursor != null && cursor.moveToFirst()) {
                results = cipher.decode(cursor.getString(0), ChaananThirt.mode);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        // return the results of the query
        return results;
    }

}
