/*
 * Shows a scrollable list of verses queried by a CursorLoader from the content provider's favsUri,
 * with a title header, a loading overlay, and per-row highlight colours, commentary and notes.
 * Rows are bound in an anonymous VerseAdapter subclass that decodes the text and queries bibleDb
 * for each row. Long-pressing a row, or tapping its menu icon, opens a context menu that shares,
 * copies, toggles the flag or marks the verse. Marking an unmarked verse stores its details in
 * SharedPreferences and opens a bottom sheet, whose buttons call ubaltasEkcy, which reads those
 * preferences back. Flag and mark changes, item clicks and every sheet button restart loader 112
 * so the list reloads.
 */
package the.catholic.bible.offline.fmsreprofi;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapters.VerseAdapter;
import dialogs.NoteManager;

import the.catholic.bible.offline.BaseActivity;
import the.catholic.bible.offline.ChaananThirt;
import the.catholic.bible.offline.KingdoAvenge;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.intercalve.BibleContentProvider;
import the.catholic.bible.offline.intercalve.SyriansLearnin;

/**
 * Activity that is also the loader callback for loader 112. The adapter, cursor and bottom-sheet
 * fields are shared between the row binding code, the menu handlers and the lifecycle methods.
 */
public class ConfinHimsel extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private int fontSize;
    private int verseIndex;
    private int highlightColor;
    /**
     * Cursor columns the adapter binds, paired by index with viewIds: texto goes to the first id,
     * numero to the second and capitulo to the third.
     */
    String[] columnNames;
    int[] viewIds;
    /**
     * Holder of the row bound most recently; it is overwritten on every getView call and cleared
     * in onDestroy.
     */
    private VerseAdapter.VerseHolder viewHolder;
    private ListView listView;
    private VerseAdapter adapter;
    private ViewGroup rootView;
    private AppCompatActivity activity;
    /**
     * Last cursor taken from the adapter by getView or onContextItemSelected; onDestroy closes it.
     */
    private Cursor cursor;
    /**
     * Set once a note dialog has been opened, so onDestroy knows to dismiss it.
     */
    private boolean noteAdded;
    /**
     * Bottom sheet opened by saveVerseAndShowSheet; it is dismissed and set to null on pause, on
     * destroy and on any sheet button.
     */
    private BottomSheetDialog bottomSheet;
    private TextView titleView;
    private RelativeLayout loadingOverlay;

    public ConfinHimsel() {
        cursor = null;
        noteAdded = false;
        columnNames = new String[] {"texto", "numero", "capitulo"};
        viewIds = new int[] {R.id.vvisitaLightni, R.id.ubeheldBetraye, R.id.xunleavConsum};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctr_saying);
        // Resets the shared static screen state to 0 each time this screen is created.
        ChaananThirt.screenState = 0;
        activity = this;
        appUtils.applyWindowStyle(context, getWindow());
        ActionBar myActionBar = this.getSupportActionBar();
        if (myActionBar != null) {
            myActionBar.setDisplayHomeAsUpEnabled(true);
            myActionBar.setDisplayShowHomeEnabled(true);
            myActionBar.setDisplayShowTitleEnabled(false);
            // Precondition: a support action bar must exist, because titleView is only assigned
            // inside this block and is used unconditionally below.
            View view = LayoutInflater.from(this).inflate(R.layout.paths_thereo, null);
            titleView = view.findViewById(R.id.cunfaithWhole);
            myActionBar.setCustomView(view);
            myActionBar.setDisplayShowCustomEnabled(true);
        }
        if (analyticsTracker != null) { analyticsTracker.logScreenView(this, "Favorites"); }
        titleView.setText(getResources().getString(R.string.yterribHidde));
        // The font size preference falls back to an integer parsed from a string resource, so a
        // non-numeric resource throws NumberFormatException here. onResume turns this value into a
        // font scale.
        fontSize = this.prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.mjemaiWherea)));
        // Text decoding mode, DEFAULT when unset; getView passes it to appUtils.decode for every
        // row.
        ChaananThirt.mode = prefs.getString("kxatcnBulloc", "DEFAULT");
        // Starts the verse query under loader id 112, and forceLoad makes the CursorLoader begin
        // loading at once. Every restartLoader call in this class uses the same id.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        // Background given to unmarked rows. onCreateContextMenu compares a row's background with
        // it to tell marked verses from unmarked ones.
        this.highlightColor = this.getResources().getColor(R.color.rvtgcwInfer);
        rootView = findViewById(android.R.id.content);
        Bundle extras = this.getIntent().getExtras();
        // Optional list position to scroll to, taken from the Ver extra; it stays 0 when absent,
        // which skips the scroll at the end of onCreate.
        if (extras != null) { this.verseIndex = extras.getInt("Ver"); }
        this.listView = findViewById(R.id.umastersWhereu);
        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Create loading overlay
        loadingOverlay = new RelativeLayout(this);
        // The overlay uses the same colour as unmarked rows and covers the content until
        // onLoadFinished hides it.
        loadingOverlay.setBackgroundColor(getResources().getColor(R.color.rvtgcwInfer));
        // Create a ProgressBar
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The progress bar serves as the list's empty view
        listView.setEmptyView(progressBar);
        // Adjust size and center of the ProgressBar
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(100, 100);
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingOverlay.addView(progressBar, progressBarParams);
        // Added as the last child of the content root, so it draws above the list while the first
        // load runs.
        rootView.addView(loadingOverlay);

        TextView headerView = new TextView(this);
        headerView.setText(getResources().getString(R.string.yterribHidde));
        headerView.setTextSize(34);
        headerView.setTextColor(getResources().getColor(R.color.cdanieDrawin));
        headerView.setPadding(appUtils.dpToPx(context, 15), appUtils.dpToPx(context, 15), 0, appUtils.dpToPx(context, 15));
        headerView.setGravity(Gravity.START);
        // A newly created TextView has no layout params yet, so the else branch normally runs and
        // builds the AbsListView params that a ListView header needs.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerView.getLayoutParams();
        if (params != null) {
            params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params = new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        headerView.setLayoutParams(params);
        // The header is not selectable and takes list position 0, so each verse row sits one
        // position after its cursor row; onContextItemSelected subtracts 1 to account for this.
        listView.addHeaderView(headerView, null, false);
        // The adapter starts with no cursor until onLoadFinished swaps one in. The overridden
        // getView rebinds colours, texts and listeners on every call, because row views are
        // reused.
        adapter = new VerseAdapter(this, R.layout.there_wilde, null, columnNames, viewIds, 0, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Keeps the adapter's cursor in the field. The mark and libro columns below are
                // read from whatever row this cursor is on after super.getView returns.
                cursor = this.getCursor();
                View v = super.getView(position, convertView, parent);
                viewHolder = (VerseAdapter.VerseHolder)v.getTag();
                TextView verseTextView = viewHolder.verseText;
                // numberText supplies chapterStr and chapterText supplies verseNumberStr;
                // onContextItemSelected reads the same holder fields in the same roles.
                TextView chapterTextView = viewHolder.numberText;
                TextView verseNumberTextView = viewHolder.chapterText;
                TextView bookNameTextView = viewHolder.bookNameText;
                TextView commentaryTextView = viewHolder.commentaryText;
                TextView noteTextView = viewHolder.noteText;
                ImageView contextMenuImageView = viewHolder.menuIcon;
                ImageView shareImageView = viewHolder.shareIcon;
                // Both strings are parsed with Integer.parseInt below, so the bound columns must
                // hold plain integers.
                String verseNumberStr = verseNumberTextView.getText().toString();
                String chapterStr = chapterTextView.getText().toString();
                // Decodes the bound verse text with the mode from preferences; the decoded string
                // is shown as HTML and reused for the Facebook share.
                String tVerse = appUtils.decode(verseTextView.getText().toString(), ChaananThirt.mode);
                String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                int verseNumber = Integer.parseInt(verseNumberStr);
                int chapterNumber = Integer.parseInt(chapterStr);
                // libro is read as a string and then parsed. bookId yields the book name, the
                // number used for commentary and note lookups, and the chapter count.
                int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                int bookNumber = bibleDb.getBookNumber(bookId);
                String bookName = bibleDb.getBookNameById(bookId);
                // Set and format the verse text
                verseTextView.setText(Html.fromHtml(tVerse));
                bookNameTextView.setText(bookName);
                // Appends a colon, so 7 becomes 7:; onContextItemSelected strips it again before
                // parsing.
                verseNumberTextView.setText(String.format("%s:", verseNumberStr));
                // parseInt runs before the zero check, so mark must be numeric even for unmarked
                // rows.
                int markValue = Integer.parseInt(mark);
                // A non-zero mark is a colour code, and the row background comes from
                // appUtils.getColorName(markValue). With modType 2 the icons and texts switch to
                // other colours. Zero means unmarked: the row gets highlightColor and the default
                // icon and text colours.
                if (!mark.equals("0")) {
                    v.setBackgroundColor(appUtils.getColorByName(context, appUtils.getColorName(markValue)));
                    if (prefs.getInt("modType", 1) == 2) {
                        shareImageView.setColorFilter(context.getResources().getColor(R.color.qfrequePluck));
                        contextMenuImageView.setColorFilter(context.getResources().getColor(R.color.qinebriaRespec));
                        verseNumberTextView.setTextColor(context.getResources().getColor(R.color.qinebriaRespec));
                        chapterTextView.setTextColor(context.getResources().getColor(R.color.qinebriaRespec));
                        bookNameTextView.setTextColor(context.getResources().getColor(R.color.qinebriaRespec));
                    }
                } else {
                    v.setBackgroundColor(highlightColor);
                    shareImageView.setColorFilter(context.getResources().getColor(R.color.vhoppetRcn));
                    contextMenuImageView.setColorFilter(context.getResources().getColor(R.color.cdanieDrawin));
                    verseNumberTextView.setTextColor(context.getResources().getColor(R.color.qfrequePluck));
                    chapterTextView.setTextColor(context.getResources().getColor(R.color.qfrequePluck));
                    bookNameTextView.setTextColor(context.getResources().getColor(R.color.qfrequePluck));
                }
                // Display commentary if enabled
                if (getResources().getString(R.string.rgreatnHath).equals("1")) {
                    String commentary = bibleDb.getCommentary(bookNumber, verseNumber, chapterNumber);
                    if (commentary != null) {
                        commentaryTextView.setVisibility(View.VISIBLE);
                        commentaryTextView.setText(Html.fromHtml(commentary));
                    } else {
                        commentaryTextView.setVisibility(View.GONE);
                        commentaryTextView.setText("");
                    }
                } else {
                    commentaryTextView.setVisibility(View.GONE);
                    commentaryTextView.setText("");
                }
                // Display note if enabled
                if (getResources().getString(R.string.npcjgbJested).equals("1")) {
                    String notes = bibleDb.getNote(bookNumber, verseNumber, chapterNumber);
                    if (notes != null) {
                        noteTextView.setVisibility(View.VISIBLE);
                        String[] elements = notes.split("\\|");
                        noteTextView.setText(elements[0]);
                    } else {
                        noteTextView.setVisibility(View.GONE);
                        noteTextView.setText("");
                    }
                } else {
                    noteTextView.setVisibility(View.GONE);
                }
                // Listeners are set again on each bind, so they capture this row's book, chapter
                // and verse values rather than those of the row whose view was reused.
                v.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Opens the chapter that contains this verse, passing the book's chapter
                        // count from bibleDb.
                        appUtils.openChapter(context, bookName, verseNumber, bookId, chapterNumber, bibleDb.getChapterCount(bookId), 0);
                    }
                });
                contextMenuImageView.setOnClickListener(new View.OnClickListener() {
                    // openContextMenu on the icon passes the request up to the ListView, which
                    // fills in the row's AdapterContextMenuInfo. The menu methods therefore see
                    // the same info as after a long-press.
                    public void onClick(View view) { ConfinHimsel.this.openContextMenu(view); }
                });
                shareImageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The Facebook quote is built from the decoded text, and the link is the
                        // app's store page with a referrer that names this package.
                        String VERSE_COLOR_STRING = appUtils.buildShareText(context, "FB", bookName, verseNumberStr, chapterStr, tVerse);
                        if(analyticsTracker != null) { analyticsTracker.logEvent(context,"Verse","Menu","Facebook"); }
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(VERSE_COLOR_STRING)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        ShareDialog shareDialog = new ShareDialog(ConfinHimsel.this);
                        shareDialog.show(content);
                    }
                });
                return v;
            }
        };
        // Registering the list makes a long-press on a row open the menu built in
        // onCreateContextMenu.
        this.registerForContextMenu(this.listView);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                // Selecting a row restarts loader 112, which queries the list again.
                LoaderManager.getInstance(activity).restartLoader(112, null, ConfinHimsel.this);
            }
        });
        // The scroll is posted so it runs after the list has been laid out. setSelection counts
        // the header as position 0.
        if (this.verseIndex != 0) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(verseIndex);
                }
            });
        }
    }

    /**
     * Builds the row menu from the command_apron resource, then adjusts items to match what the
     * row shows: the holder's commentary and note texts, the verse's flag in bibleDb and the row's
     * background colour.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.command_apron, menu);
        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem sendWa = menu.findItem(R.id.whats);
        MenuItem addNote = menu.findItem(R.id.note);
        MenuItem copComentaryItem = menu.findItem(R.id.copycom);
        MenuItem listenItem = menu.findItem(R.id.listen);
        // Expects the menu info to be an AdapterContextMenuInfo whose target is a LinearLayout row
        // tagged with a VerseHolder, as getView reads it.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        LinearLayout targetLayout = (LinearLayout) info.targetView;
        VerseAdapter.VerseHolder holder = (VerseAdapter.VerseHolder) targetLayout.getTag();
        TextView commentaryTextView = holder.commentaryText;
        TextView noteTextView = holder.noteText;
        // info.id is the adapter's row id for this item, and it serves as the verse key for the
        // bibleDb flag check.
        String verseId = String.valueOf(info.id);
        String commentaryStr = String.valueOf(commentaryTextView.getText());
        String noteStr = String.valueOf(noteTextView.getText());
        // The listen item is always hidden on this screen.
        listenItem.setVisible(false);
        if (getResources().getString(R.string.rgreatnHath).equals("0")) { copComentaryItem.setVisible(false); }
        // Copy commentary is also hidden when the shown commentary is empty or equals the
        // wabominDefil string.
        if (commentaryStr.equals("") || commentaryStr.contentEquals(context.getResources().getText(R.string.wabominDefil))) {
            copComentaryItem.setVisible(false);
        }
        if (getResources().getString(R.string.npcjgbJested).equals("0")) { addNote.setVisible(false); }
        else {
            // When a note is shown, the note item is retitled and an extra item with id 7777 and
            // order 9 is added; onContextItemSelected copies noteStr for that id.
            if (!noteStr.equals("") && !noteStr.contentEquals(context.getResources().getText(R.string.kkidneyEver))) {
                addNote.setTitle(getResources().getText(R.string.wcqpweDirect));
                // Item for copying the note text
                menu.add(0, 7777, 9, context.getResources().getText(R.string.exqncwMothers));
            }
        }
        // The WhatsApp item appears only when appUtils reports the app as installed.
        sendWa.setVisible(appUtils.isWhatsAppInstalled(context));
        boolean favoris = bibleDb.isBisFlagged(verseId);
        if (favoris) { fav.setTitle(getResources().getText(R.string.pqpmrfNecess)); }
        ColorDrawable cd = (ColorDrawable) targetLayout.getBackground();
        // Unmarked rows carry exactly highlightColor, set in getView, so an equal colour picks one
        // title and any other colour picks the other. The cast requires the background to be a
        // ColorDrawable.
        if (cd.getColor() == highlightColor) { mark.setTitle(this.getResources().getText(R.string.ogavestXacfb)); }
        else { mark.setTitle(this.getResources().getText(R.string.egenerReturne)); }
    }

    /**
     * Store and video items show only when their feature keys, str and vid, are enabled; the
     * favourites item is always hidden here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.declare_cupbea, menu);
        MenuItem favMenuItem = menu.findItem(R.id.menu_fav);
        MenuItem storeMenuItem = menu.findItem(R.id.menu_store);
        MenuItem videoMenuItem = menu.findItem(R.id.menu_video);
        if (!appUtils.isFeatureEnabled(context, "str")) { storeMenuItem.setVisible(false); }
        if (!appUtils.isFeatureEnabled(context, "vid")) { videoMenuItem.setVisible(false); }
        favMenuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Branches that open a screen only set intent and fall through to the single startActivity
        // at the end. Store and video open their feature directly and return, and unknown ids go
        // to the superclass.
        Intent intent = null;
        if (item.getItemId() == R.id.menu_notes) {
            if(analyticsTracker != null) { analyticsTracker.logEvent(context,"Fav menu","Click","Notes"); }
            intent = new Intent(this, JosephTestim.class);
        }
        else if (item.getItemId() == R.id.menu_high) {
            if(analyticsTracker != null) { analyticsTracker.logEvent(context,"Fav menu","Click","Marked"); }
            intent = new Intent(this, CaptivSongs.class);
        }
        else if (item.getItemId() == R.id.menu_feedback) {
            if(analyticsTracker != null) { analyticsTracker.logEvent(context,"Fav menu","Click","Feedback"); }
            // Feedback builds an ACTION_SEND email, with the address and subject taken from
            // resources and the package name added to the subject, and wraps it in a chooser.
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ getResources().getString(R.string.dinstrucHandm) });
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.rrejoiceRiche) + ": " + getPackageName());
            emailIntent.setType("message/rfc822");
            intent = Intent.createChooser(emailIntent, getResources().getString(R.string.bfountaLearn));
        }
        else if (item.getItemId() == R.id.menu_home) {
            if(analyticsTracker != null) { analyticsTracker.logEvent(context,"Fav menu","Click","Home"); }
            intent = new Intent(this, KingdoAvenge.class);
        }
        else if (item.getItemId() == R.id.menu_settings) {
            if(analyticsTracker != null) { analyticsTracker.logEvent(context,"Fav menu","Click","Settings"); }
            intent = new Intent(this, SyriansLearnin.class);
        }
        else if (item.getItemId() == R.id.menu_store) {
            if(analyticsTracker != null) { analyticsTracker.logEvent(context,"Fav menu","Click","Store"); }
            appUtils.openFeature(context, "str");
            return true;
        }
        else if (item.getItemId() == R.id.menu_video) {
            if(analyticsTracker != null) { analyticsTracker.logEvent(context,"Fav menu","Click","Video"); }
            appUtils.openFeature(context, "vid");
            return true;
        }
        else if (item.getItemId() == R.id.menu_ads) {
            if(analyticsTracker != null) { analyticsTracker.logEvent(context,"Fav menu","Click","Remove ads"); }
            // Remove ads does nothing, yet still consumes the click, when either of these two
            // string resources is empty.
            if (context.getResources().getString(R.string.fiqckHigh).equals("")) return true;
            if (context.getResources().getString(R.string.tcontendDesires).equals("")) return true;
            intent = new Intent(this, ThitherLatche.class);
        }
        else if (item.getItemId() == android.R.id.home) {
            // Up navigation behaves like Back, and the item is then still passed to the
            // superclass.
            this.onBackPressed();
            return super.onOptionsItemSelected(item);
        }
        else { return super.onOptionsItemSelected(item); }
        startActivity(intent);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles a row menu choice. Row data comes from two sources: the cursor moved to the row, for
     * mark and libro, and the texts shown in the row's holder, for sharing, copying and the parsed
     * numbers.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int chapterId = info.position;
        this.cursor = this.adapter.getCursor();
        // The list position minus one for the header gives the cursor row, so list position 3 maps
        // to cursor row 2.
        this.cursor.moveToPosition(chapterId - 1 );
        // An empty result leaves the choice to the superclass.
        if (this.cursor.getCount() == 0 || this.cursor == null) { return super.onContextItemSelected(item); }
        LinearLayout targetLayout = (LinearLayout)info.targetView;
        VerseAdapter.VerseHolder viewHolder = (VerseAdapter.VerseHolder) targetLayout.getTag();
        TextView chapterTextView = viewHolder.numberText;
        TextView verseTextView = viewHolder.verseText;
        TextView commentaryTextView = viewHolder.commentaryText;
        TextView noteTextView = viewHolder.noteText;
        TextView verseNumberTextView = viewHolder.chapterText;
        TextView bookNameTextView = viewHolder.bookNameText;
        String verseId = String.valueOf(info.id);
        String chapterStr = String.valueOf(chapterTextView.getText());
        // Strips the colon that getView appended, so 7: becomes 7 and can be parsed later.
        String verseStr = String.valueOf(verseNumberTextView.getText()).replace(":", "");
        String verse = String.valueOf(verseTextView.getText());
        String bookName = String.valueOf(bookNameTextView.getText());
        String commentaryStr = String.valueOf(commentaryTextView.getText());
        String noteStr = String.valueOf(noteTextView.getText());
        // Three variants of the share text, for Facebook, generic sharing and WhatsApp.
        String VERSE_STRING = appUtils.buildShareText(context, "FB", bookName, verseStr, chapterStr, verse);
        String VERSE_COLOR_STRING = appUtils.buildShareText(context, "Other", bookName, verseStr, chapterStr, verse);
        String VERSE_COLOR_WSTRING = appUtils.buildShareText(context, "WA", bookName, verseStr, chapterStr, verse);
        boolean isFav;
        int verse_bc;
        int itemId = item.getItemId();
        if (itemId == R.id.share) {
            Intent share = new Intent();
            share.setAction("android.intent.action.SEND");
            share.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.bconfidPjxa));
            share.putExtra("android.intent.extra.TEXT", VERSE_COLOR_STRING);
            share.setType("text/plain");
            this.startActivity(Intent.createChooser(share, this.getResources().getString(R.string.qgreetinXbkzv)));
            return true;
        }
        if (itemId == R.id.whats) {
            // A missing WhatsApp activity is ignored, and the item is consumed either way.
            if (appUtils.isWhatsAppInstalled(context)) {
                try {
                    if(analyticsTracker != null) { analyticsTracker.logEvent(context,"Chapter","Menu","Whatsapp"); }
                    Intent waIntent = new Intent();
                    waIntent.setAction("android.intent.action.SEND");
                    waIntent.setPackage("com.whatsapp");
                    waIntent.putExtra("android.intent.extra.TEXT", VERSE_COLOR_WSTRING);
                    waIntent.setType("text/plain");
                    startActivity(waIntent);
                } catch (ActivityNotFoundException e) {}
            }
            return true;
        }
        if (itemId == R.id.face) {
            if(analyticsTracker != null) { analyticsTracker.logEvent(context,"Chapter","Menu","Facebook"); }
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(VERSE_STRING)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + this.getPackageName()))
                    .build();
            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.show(content);
            return true;
        }
        if (itemId == R.id.note) {
            // Opens the note dialog for this verse id and records it, so onDestroy dismisses it.
            NoteManager.INSTANCE.show(context, Integer.parseInt(verseId), 1);
            this.noteAdded = true;
            return true;
        }
        if (itemId == R.id.copy) {
            // Copies the generic share text rather than the bare verse, labelled with the app
            // name.
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService("clipboard");
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(this.getResources().getText(R.string.app_name), VERSE_COLOR_STRING));
                appUtils.showSnackbar(context, rootView, String.valueOf(this.getResources().getText(R.string.wabominDefil)), "SHORT", 0);
            }
            return true;
        }
        if (itemId == R.id.copycom) {
            // Nothing is copied when the commentary text is empty, though the click is still
            // consumed.
            if (!commentaryStr.equals("")) {
                ClipboardManager cb = (ClipboardManager) this.getSystemService("clipboard");
                if (cb != null) {
                    cb.setPrimaryClip(ClipData.newPlainText(this.getResources().getText(R.string.app_name), commentaryStr));
                    appUtils.showSnackbar(context, rootView, String.valueOf(this.getResources().getText(R.string.wabominDefil)), "SHORT", 0);
                }
            }
            return true;
        }
        if (itemId == 7777) {
            ClipboardManager clipboc = (ClipboardManager) this.getSystemService("clipboard");
            if (clipboc != null) {
                clipboc.setPrimaryClip(ClipData.newPlainText(this.getResources().getText(R.string.app_name), noteStr));
                appUtils.showSnackbar(context, rootView, String.valueOf(this.getResources().getText(R.string.wabominDefil)), "SHORT", 0);
            }
            return true;
        }
        if (itemId == R.id.fav) {
            // toggleBisFlag returns the new state; the snackbar reports which way it went, then
            // the list reloads.
            isFav = bibleDb.toggleBisFlag(verseId);
            if (isFav) {
                appUtils.showSnackbar(context, rootView, String.valueOf(this.getResources().getText(R.string.bindusGabaoni)), "SHORT", 1);
            } else {
                appUtils.showSnackbar(context, rootView, String.valueOf(this.getResources().getText(R.string.bhastAppease)), "SHORT", 1);
            }
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
            return true;
        }
        if (itemId == R.id.mark) {
            // The current background is kept as the previous colour for the animation or for the
            // sheet.
            ColorDrawable cd = (ColorDrawable) targetLayout.getBackground();
            verse_bc = cd.getColor();
            String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
            int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
            // For an unmarked verse (mark 0), its details go to preferences and the colour sheet
            // opens, and the marking happens later in ubaltasEkcy. For a marked verse, the mark is
            // cleared to 0 at once and the row animates back toward highlightColor.
            if (mark.equals("0")) {
                saveVerseAndShowSheet(verseId, chapterId, verse_bc, chapterStr, verse, bookName, Integer.parseInt(verseStr), bookId);
            } else {
                bibleDb.toggleMark(verseId, 0);
                appUtils.animateBackgroundColor(context, targetLayout, verse_bc, highlightColor, 300, 0);
                appUtils.showSnackbar(context, rootView, String.valueOf(this.getResources().getText(R.string.ypostsGladnes)), "SHORT", 3);
            }
            // Reloads in both cases; the sheet's button reloads again once a colour is chosen.
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
            return true;
        }
        if (itemId == R.id.share_as_img) {
            if(analyticsTracker != null) { analyticsTracker.logEvent(context,"Chapter","Menu","Share with img"); }
            // Share as image passes the verse, book, numbers and chapter count to RegarChariot;
            // v_number carries the parsed chapterStr and c_number the parsed verseStr.
            int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
            Intent i = new Intent(context, RegarChariot.class);
            int chapQuantity = bibleDb.getChapterCount(bookId);
            i.putExtra("ChapQuant", chapQuantity);
            i.putExtra("v_text", verse);
            i.putExtra("b_name", bookName);
            i.putExtra("v_number", Integer.parseInt(chapterStr));
            i.putExtra("c_number", Integer.parseInt(verseStr));
            i.putExtra("b_id", bookId);
            i.putExtra("imgBg", appUtils.getImageBackground(context));
            i.putExtra("ref", "Verses");
            i.putExtra("from", "verse");
            // A time-based action makes each launch intent differ from earlier ones.
            i.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(i);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Releases the list's cursor and adapter, then closes any note dialog or bottom sheet still
     * tied to this activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.adapter != null) { this.adapter.swapCursor(null); }
        if (this.cursor != null) { this.cursor.close(); }
        if (this.listView != null) { this.listView.setAdapter(null); }
        if (this.viewHolder != null) { this.viewHolder = null; }
        if (this.noteAdded) { NoteManager.INSTANCE.dismiss(); }
        if (this.bottomSheet != null) {
            this.bottomSheet.dismiss();
            this.bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    /**
     * Closes the bottom sheet on pause. The verse it refers to stays in preferences, and a mark is
     * only written through a sheet button.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.bottomSheet != null) {
            this.bottomSheet.dismiss();
            this.bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scale is built as text: fontSize 5 gives the string 1.5f, parsed as 1.5, and
        // fontSize 12 gives 1.12f, parsed as 1.12. The stored value therefore becomes decimal
        // digits after 1, not a multiplier.
        String fontSizeSp = "1." + this.fontSize + "f";
        appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontSizeSp));
        // Clears the ExtraData preference each time the screen resumes.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Every loader id gets the same query: all rows of the provider's favsUri, with the default
     * projection, selection and sort order.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = BibleContentProvider.getInstance().favsUri;
        return new CursorLoader(context, uri, null, null, null, null);
    }

    /**
     * Hides the overlay on every result. An open cursor is swapped in, with a long snackbar when
     * it has no rows; a null or closed cursor leaves the old data in place.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        loadingOverlay.setVisibility(RelativeLayout.INVISIBLE);
        if (cursor != null && !cursor.isClosed()) {
            adapter.swapCursor(cursor);
            if (cursor.getCount() == 0) {
                appUtils.showSnackbar(context, rootView, String.valueOf(this.getResources().getText(R.string.zwkjzsGvoxf)), "LONG", 0);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor from the adapter and closes the one it hands back.
        if (this.adapter != null) {
            Cursor c = this.adapter.swapCursor(null);
            if (c != null) { c.close(); }
        }
    }

    /**
     * Stores the chosen verse in preferences so ubaltasEkcy can act on it after a colour or action
     * is picked. chapterId is the list position, which ubaltasEkcy uses to find the row view to
     * animate, and verse_bc is the row's colour before marking.
     */
    public void saveVerseAndShowSheet(final String verseId, final int chapterId, final int verse_bc, final String chapterStr, final String verse, final String bookName, final int verseNr, final int bookId) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", verseId);
                editor.putInt("ver_position_color", chapterId);
                editor.putInt("ver_prior_color", verse_bc);
                editor.putInt("ver_capitulo", verseNr);
                editor.putInt("ver_id_libro", bookId);
                editor.putString("ubeheldBetrayeber", chapterStr);
                editor.putString("ver_text", verse);
                editor.putString("ver_nombre_libro", bookName);
                editor.apply();
                // Picks one of two sheet layouts by API level; LOLLIPOP and above get the first.
                int layoutId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.jorda_blessed : R.layout.babylon_forgo;
                View bottomView = getLayoutInflater().inflate(layoutId, null);
                bottomSheet = new BottomSheetDialog(ConfinHimsel.this);
                bottomSheet.setContentView(bottomView);
                // The sheet is shown only while the activity is not finishing, but it is kept in
                // the field either way so the lifecycle methods can dismiss it.
                if (activity != null && !activity.isFinishing()) { bottomSheet.show(); }
            }
        });
    }

    // Applies the chosen highlight colour or action to the verse saved in the preferences
    public void ubaltasEkcy(View view) {
        // The sheet is closed first, whichever button was pressed.
        if (this.bottomSheet != null) {
            this.bottomSheet.dismiss();
            this.bottomSheet.cancel();
            bottomSheet = null;
        }
        // Reads back what saveVerseAndShowSheet stored. Without a prior save the defaults are
        // verse id 1, list position 0 and highlightColor as the previous colour.
        String verseId = prefs.getString("ver_id_color", "1");
        String chapterStr = prefs.getString("ubeheldBetrayeber", "1");
        String verse = prefs.getString("ver_text", "");
        String bookName = prefs.getString("ver_nombre_libro", "");
        int chapterId = prefs.getInt("ver_position_color", 0);
        int verse_bc = prefs.getInt("ver_prior_color", this.highlightColor);
        int verseNr = prefs.getInt("ver_capitulo", 0);
        int bookId = prefs.getInt("ver_id_libro", 0);
        // Row view for the stored list position, used as the target of the colour animation.
        View chapView = appUtils.getViewByPosition(chapterId, this.listView);
        String formattedText = appUtils.buildShareText(context, "Other", bookName, String.valueOf(verseNr), chapterStr, verse);
        boolean isMarked;
        int id = view.getId();
        String mark;
        // Colour buttons set mark and then run the toggleMark code after the if chain. Every other
        // button performs its action and breaks out of the labelled block, so no mark is written.
        applyColour: {
            if (id == R.id.gray) {
                mark = "SoftGray";
            } else if (id == R.id.blue) {
                mark = "SoftBlue";
            } else if (id == R.id.pink) {
                mark = "SoftPink";
            } else if (id == R.id.skyblue) {
                mark = "SoftSkyblue";
            } else if (id == R.id.marineblue) {
                mark = "SoftMarineblue";
            } else if (id == R.id.yellow) {
                mark = "SoftYellow";
            } else if (id == R.id.orange) {
                mark = "SoftOrange";
            } else if (id == R.id.violet) {
                mark = "SoftViolet";
            } else if (id == R.id.green) {
                mark = "SoftGreen";
            } else if (id == R.id.brown) {
                mark = "SoftBrown";
            } else {
                // An id that matches none of these buttons does nothing here but still reaches the
                // reload at the end.
                if (id == R.id.yhonourRestr) {
                    if(analyticsTracker != null) { analyticsTracker.logEvent(context,"Chapter","Bottom menu","Favorites"); }
                    if (bibleDb.toggleBisFlag(verseId)) { appUtils.showSnackbar(context, rootView, String.valueOf(this.getResources().getText(R.string.bindusGabaoni)), "SHORT", 1); }
                    else { appUtils.showSnackbar(context, rootView, String.valueOf(this.getResources().getText(R.string.bhastAppease)), "SHORT", 1); }
                }
                else if (id == R.id.fpetvyGravel) {
                    if(analyticsTracker != null) { analyticsTracker.logEvent(context,"Chapter","Bottom menu","Notes"); }
                    NoteManager.INSTANCE.show(context, Integer.parseInt(verseId), 1);
                    this.noteAdded = true;
                }
                else if (id == R.id.fplayedFamines) {
                    Intent i;
                    if(analyticsTracker != null) { analyticsTracker.logEvent(context,"Chapter","Menu","Share"); }
                    Intent share = new Intent();
                    share.setAction("android.intent.action.SEND");
                    share.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.bconfidPjxa));
                    share.putExtra("android.intent.extra.TEXT", formattedText);
                    share.setType("text/plain");
                    i = Intent.createChooser(share, getResources().getString(R.string.qgreetinXbkzv));
                    startActivity(i);
                }
                else if (id == R.id.hwhitenIhwus) {
                    if(analyticsTracker != null) { analyticsTracker.logEvent(context,"Chapter","Menu","Copy"); }
                    ClipboardManager clipboard = (ClipboardManager) this.getSystemService("clipboard");
                    if (clipboard != null) {
                        // Copies only the plain verse text, whereas the context menu's copy takes
                        // the formatted share text.
                        clipboard.setPrimaryClip(ClipData.newPlainText(this.getResources().getText(R.string.app_name), verse));
                        appUtils.showSnackbar(context, rootView, String.valueOf(this.getResources().getText(R.string.wabominDefil)), "SHORT", 0);
                    }
                }
                else if (id == R.id.pofficeHope) {
                    if(analyticsTracker != null) { analyticsTracker.logEvent(context,"Chapter","Menu","Share as img"); }
                    int chapQuantity = bibleDb.getChapterCount(bookId);
                    Intent i = new Intent(context, RegarChariot.class);
                    i.putExtra("ChapQuant", chapQuantity);
                    i.putExtra("v_text", verse);
                    i.putExtra("b_name", bookName);
                    // Same extras as the context menu's image share, but the verse number comes
                    // from preferences rather than from the row's text.
                    i.putExtra("v_number", Integer.parseInt(chapterStr));
                    i.putExtra("c_number", verseNr);
                    i.putExtra("b_id", bookId);
                    i.putExtra("imgBg", appUtils.getImageBackground(context));
                    i.putExtra("ref", "Verses");
                    i.putExtra("from", "verse");
                    i.setAction(Long.toString(System.currentTimeMillis()));
                    startActivity(i);
                }
                break applyColour;
            }
            // toggleMark returns whether the verse is marked afterwards. When marked, the row
            // animates from its previous colour to the chosen one; otherwise it animates the other
            // way.
            isMarked = bibleDb.toggleMark(verseId, appUtils.getColorCode(mark));
            if (isMarked) {
                appUtils.animateBackgroundColor(context, chapView, verse_bc, appUtils.getColorByName(context, mark), 300, 0);
                appUtils.showSnackbar(context, rootView, String.valueOf(this.getResources().getText(R.string.xcandlesAgree)), "SHORT", 3);
            } else {
                appUtils.animateBackgroundColor(context, chapView, appUtils.getColorByName(context, mark), verse_bc, 300, 0);
            }
        }
        // Both paths end by selecting the clicked button and reloading the list, so row colours
        // and flags match the database.
        view.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
    }
}
