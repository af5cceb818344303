/*
 * Loads every noted verse through a CursorLoader on the content provider's notes URI and shows the
 * rows through a VerseAdapter subclass. The subclass adds the book name, a colon after the
 * chapter, and the decoded verse as HTML. onCreate builds the screen, covers it with a loading
 * overlay and starts the loader. onLoadFinished hides the overlay, hands the cursor to the adapter
 * and warns when there are no notes. After a save or delete the shared NoteManager editor
 * recreates this activity, which reloads the list. The options menu leads to the app's other
 * screens.
 */
package the.catholic.bible.offline.fmsreprofi;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapters.VerseAdapter;
import dialogs.NoteManager;

import the.catholic.bible.offline.BaseActivity;
import the.catholic.bible.offline.ChaananThirt;
import the.catholic.bible.offline.KingdoAvenge;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.intercalve.BibleContentProvider;
import the.catholic.bible.offline.intercalve.SyriansLearnin;

/**
 * Notes list: every verse with a note (the provider's nots URI), showing book, chapter:verse, the
 * verse, the note and its date. Tapping a row opens the note editor for that verse.
 */
public class JosephTestim extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    // Source the note editor is told it was opened from (the notes list)
    private static final int NOTE_SOURCE = 2;
    /**
     * The stored font size step, read once in onCreate and turned into a font scale on each
     * resume.
     */
    private int fontSize;
    private ListView listView;
    private VerseAdapter adapter;
    private ViewGroup rootView;
    private TextView titleView;
    private RelativeLayout loadingOverlay;
    /**
     * Set once a row has opened the note editor, so onDestroy knows there may be an editor to
     * close.
     */
    private boolean noteOpened;
    /**
     * The two arrays are paired by index: each provider column in columnNames is shown in the view
     * at the same index of viewIds. VerseAdapter finds the verse, number and chapter views through
     * the "texto", "numero" and "capitulo" entries.
     */
    String[] columnNames = {"texto", "numero", "capitulo", "notas", "date"};
    int[] viewIds = {R.id.vvisitaLightni, R.id.ubeheldBetraye, R.id.xunleavConsum, R.id.verse_note, R.id.note_date};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity's onCreate sets appUtils, prefs, bibleDb, context and the analytics handles
        // this method uses, so it must run first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.joseph_testim);
        appUtils.applyWindowStyle(context, getWindow());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // The custom view takes the place of the hidden action bar title; titleView is
            // assigned only here and is filled below.
            View view = LayoutInflater.from(this).inflate(R.layout.paths_thereo, null);
            titleView = view.findViewById(R.id.cunfaithWhole);
            actionBar.setCustomView(view);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        if (analyticsTracker != null) { analyticsTracker.logScreenView(this, "Notes"); }
        titleView.setText(getResources().getString(R.string.notes_title));
        // When no size has been stored, the default comes from a string resource parsed as an int.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.mjemaiWherea)));
        // The text key is refreshed here because the adapter's getView decodes every verse with
        // it.
        ChaananThirt.mode = prefs.getString("kxatcnBulloc", "DEFAULT");
        rootView = findViewById(android.R.id.content);
        listView = findViewById(R.id.umastersWhereu);

        // Loading overlay until the first load finishes
        loadingOverlay = new RelativeLayout(this);
        loadingOverlay.setBackgroundColor(getResources().getColor(R.color.rvtgcwInfer));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
        // The progress bar is 100 by 100 raw pixels, not dp.
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(100, 100);
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingOverlay.addView(progressBar, progressBarParams);
        // Added last to the content frame, so it draws over the list until onLoadFinished hides
        // it.
        rootView.addView(loadingOverlay);

        TextView headerView = new TextView(this);
        headerView.setText(getResources().getString(R.string.notes_title));
        // The value 34 is in sp, the default unit of setTextSize.
        headerView.setTextSize(34);
        headerView.setTextColor(getResources().getColor(R.color.cdanieDrawin));
        headerView.setPadding(appUtils.dpToPx(context, 15), appUtils.dpToPx(context, 15), 0, appUtils.dpToPx(context, 15));
        headerView.setGravity(Gravity.START);
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The header is not selectable, so a tap on it reaches no click listener. It also shifts
        // list positions by one, which is why the click handler uses the row id rather than the
        // position.
        listView.addHeaderView(headerView, null, false);

        adapter = new VerseAdapter(this, R.layout.notes_row, null, columnNames, viewIds, 0, 2) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView moves the cursor to this position and binds all five columns, so
                // getCursor below reads this row and the holder's texts hold freshly bound values.
                View v = super.getView(position, convertView, parent);
                VerseAdapter.VerseHolder holder = (VerseAdapter.VerseHolder) v.getTag();
                Cursor cursor = getCursor();
                int bookId = cursor.getInt(cursor.getColumnIndexOrThrow("libro"));
                holder.bookNameText.setText(bibleDb.getBookNameById(bookId));
                // A colon is added after each bind: chapter 5 shows as "5:". The bind above resets
                // the text every time, so a recycled row never collects extra colons.
                holder.chapterText.setText(String.format("%s:", holder.chapterText.getText()));
                // The verse text comes from the provider as stored, so it is decoded for display
                String verse = appUtils.decode(holder.verseText.getText().toString(), ChaananThirt.mode);
                // Html.fromHtml turns any markup in the decoded text into styled text.
                holder.verseText.setText(Html.fromHtml(verse));
                return v;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is the verse _id the note belongs to
                if (analyticsTracker != null) { analyticsTracker.logEvent(context, "Notes", "Click", "Edit note"); }
                // The long row id is narrowed to int. With NOTE_SOURCE the editor does not send
                // the reader an intent; it shows a toast and recreates this screen.
                NoteManager.INSTANCE.show(context, (int) id, NOTE_SOURCE);
                noteOpened = true;
            }
        });
        // forceLoad reloads a loader kept from before a recreate (the note editor recreates this
        // screen after a save or delete)
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Dividers are drawn between the menu's groups.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.declare_cupbea, menu);
        MenuItem notesMenuItem = menu.findItem(R.id.menu_notes);
        MenuItem storeMenuItem = menu.findItem(R.id.menu_store);
        MenuItem videoMenuItem = menu.findItem(R.id.menu_video);
        // The store and video entries appear only when their features are enabled.
        if (!appUtils.isFeatureEnabled(context, "str")) { storeMenuItem.setVisible(false); }
        if (!appUtils.isFeatureEnabled(context, "vid")) { videoMenuItem.setVisible(false); }
        // This screen's own entry is always hidden.
        notesMenuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Branches that open a screen set intent and fall through to the single startActivity at
        // the end; the other branches return on their own.
        Intent intent;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_fav) {
            if (analyticsTracker != null) { analyticsTracker.logEvent(context, "Notes menu", "Click", "Favorites"); }
            intent = new Intent(this, ConfinHimsel.class);
        } else if (itemId == R.id.menu_high) {
            if (analyticsTracker != null) { analyticsTracker.logEvent(context, "Notes menu", "Click", "Marked"); }
            intent = new Intent(this, CaptivSongs.class);
        } else if (itemId == R.id.menu_feedback) {
            if (analyticsTracker != null) { analyticsTracker.logEvent(context, "Notes menu", "Click", "Feedback"); }
            // An ACTION_SEND intent with the message/rfc822 type, shown through a chooser. The
            // recipient and subject come from resources, and the subject ends with the package
            // name.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ getResources().getString(R.string.dinstrucHandm) });
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.rrejoiceRiche) + ": " + getPackageName());
            emailIntent.setType("message/rfc822");
            intent = Intent.createChooser(emailIntent, getResources().getString(R.string.bfountaLearn));
        } else if (itemId == R.id.menu_home) {
            if (analyticsTracker != null) { analyticsTracker.logEvent(context, "Notes menu", "Click", "Home"); }
            intent = new Intent(this, KingdoAvenge.class);
        } else if (itemId == R.id.menu_settings) {
            if (analyticsTracker != null) { analyticsTracker.logEvent(context, "Notes menu", "Click", "Settings"); }
            intent = new Intent(this, SyriansLearnin.class);
        } else if (itemId == R.id.menu_store) {
            if (analyticsTracker != null) { analyticsTracker.logEvent(context, "Notes menu", "Click", "Store"); }
            appUtils.openFeature(context, "str");
            return true;
        } else if (itemId == R.id.menu_video) {
            if (analyticsTracker != null) { analyticsTracker.logEvent(context, "Notes menu", "Click", "Video"); }
            appUtils.openFeature(context, "vid");
            return true;
        } else if (itemId == R.id.menu_ads) {
            if (analyticsTracker != null) { analyticsTracker.logEvent(context, "Notes menu", "Click", "Remove ads"); }
            // The item opens its screen only when both string resources are non-empty; otherwise
            // the tap is consumed and nothing happens.
            if (getResources().getString(R.string.fiqckHigh).equals("")) return true;
            if (getResources().getString(R.string.tcontendDesires).equals("")) return true;
            intent = new Intent(this, ThitherLatche.class);
        } else if (itemId == android.R.id.home) {
            // Up behaves like back and returns to whichever screen opened this one.
            onBackPressed();
            return true;
        } else {
            // Items this screen does not handle go to the superclass.
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    /**
     * The scale is applied on every resume. With fontSize 3 the string "1.3f" parses to 1.3,
     * because parseFloat accepts the f suffix. The steps 0 to 9 that TextSizeDialog stores give
     * scales from 1.0 to 1.9.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Same font scale as the other lists
        appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat("1." + fontSize + "f"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader owns the cursor and closes it
        if (adapter != null) { adapter.swapCursor(null); }
        if (listView != null) { listView.setAdapter(null); }
        // After a save or delete the editor has already dismissed itself, and this call then does
        // nothing. Otherwise it closes an editor still open on the activity being destroyed.
        if (noteOpened) { NoteManager.INSTANCE.dismiss(); }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Projection, selection and sort order are all null, so the provider decides the columns.
        // The cursor must include _id, libro and every name in columnNames, because the adapter
        // and getView read them.
        Uri uri = BibleContentProvider.getInstance().notsUri;
        return new CursorLoader(context, uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The overlay is hidden even when no usable cursor arrives, so the screen does not stay
        // covered.
        loadingOverlay.setVisibility(View.INVISIBLE);
        if (cursor != null && !cursor.isClosed()) {
            // swapCursor, unlike changeCursor, does not close the previous cursor, leaving that to
            // the loader that owns it.
            adapter.swapCursor(cursor);
            if (cursor.getCount() == 0) {
                // With no notes, the list shows only its header, and a long snackbar explains why.
                appUtils.showSnackbar(context, rootView, getResources().getString(R.string.notes_empty), "LONG", 0);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // swapCursor returns the cursor the adapter held, or null, and that cursor is closed
            // here.
            Cursor c = adapter.swapCursor(null);
            if (c != null) { c.close(); }
        }
    }
}
