package the.catholic.bible.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.bible.database.BibleDatabaseHelper;
import the.catholic.bible.offline.intercalve.AnalyticsTracker;
import the.catholic.bible.offline.intercalve.AppUtils;

/**
 * Base of the app's screens: the handles they use, under every name they use, set before the
 * subclass's onCreate body runs. It adds no content view.
 */
public class BaseActivity extends AppCompatActivity {

    public AppUtils appUtils, utils, settings;
    public AnalyticsTracker analytics, analyticsTracker, tracker;
    /** The "BiblePreferences" file. */
    public SharedPreferences prefs, sharedPreferences;
    /** The activity itself. */
    public Context context, appContext;
    /** The BibleDatabaseHelper singleton, opened once the database file is in place. */
    public BibleDatabaseHelper db, bibleDb, bibleData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything is set before super.onCreate, so code run there, such as restored fragments,
        // can already use these handles.
        appUtils = utils = settings = AppUtils.INSTANCE;
        analytics = analyticsTracker = tracker = AnalyticsTracker.INSTANCE;
        context = appContext = this;
        prefs = sharedPreferences = appUtils.getPreferences(this);
        db = bibleDb = bibleData = BibleDatabaseHelper.getInstance(getApplicationContext());
        // Opened only once the file exists. On the first run the copy creates it, and the launcher
        // waits for that.
        if (!db.isDatabaseOpen() && getDatabasePath("bible.db").exists()) {
            db.openDatabase();
        }
        super.onCreate(savedInstanceState);
    }
}
