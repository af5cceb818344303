/*
 * Shows a scrollable list of verse rows loaded by a CursorLoader (id 112) from the provider's
 * highUri and colors each row by its mark value. onCreate builds the action bar, a loading
 * overlay, a header row and an anonymous VerseAdapter whose getView rebinds every row from the
 * adapter's cursor. onLoadFinished hands the loaded cursor to the adapter and hides the overlay. A
 * long press opens a context menu for one row; its flag and mark actions restart loader 112 so the
 * rows rebind, and its other actions copy or share the verse. The fields cursor and currentHolder
 * are overwritten by getView and by the context-menu handler, so each holds whichever row was
 * touched last.
 */
package the.catholic.bible.offline.fmsreprofi;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

import dialogs.NoteManager;
import adapters.VerseAdapter;
import the.catholic.bible.offline.BaseActivity;
import the.catholic.bible.offline.ChaananThirt;
import the.catholic.bible.offline.KingdoAvenge;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.intercalve.AnalyticsTracker;
import the.catholic.bible.offline.intercalve.AppUtils;
import the.catholic.bible.offline.intercalve.BibleContentProvider;
import the.catholic.bible.offline.intercalve.SyriansLearnin;

/**
 * Implements the loader callbacks itself, so every initLoader or restartLoader call for id 112 in
 * this class routes its results back into onLoadFinished and onLoaderReset.
 */
public class CaptivSongs extends BaseActivity  implements LoaderManager.LoaderCallbacks<Cursor> {


    /**
     * Created in onCreate with no cursor; the loader callbacks swap its cursor in and out.
     */
    private VerseAdapter adapter;
    /**
     * Last cursor read from the adapter, refreshed by getView and onContextItemSelected and closed
     * in onDestroy.
     */
    private Cursor cursor;
    /**
     * Overlay holding a progress bar, laid over the whole content view until the first load
     * finishes.
     */
    private RelativeLayout loadingLayout;

    /**
     * The same URI is queried by the loader and notified after a mark toggle, so the two stay tied
     * to one data set.
     */
    private final Uri dataUri = BibleContentProvider.getInstance().highUri;
    private ListView listView;

    /**
     * Background for unmarked rows; onCreateContextMenu compares a row's background with it to
     * decide whether that row counts as marked.
     */
    private int backgroundColor;
    /**
     * verseIndex comes from the "Ver" extra and, when nonzero, is used as the list position to
     * scroll to; fontSize comes from prefs and feeds the font scale in onResume.
     */
    private int verseIndex=0, fontSize;
    private VerseAdapter.VerseHolder currentHolder;
    private ViewGroup rootView;
    /**
     * Reference to this activity for the listeners that need it to reach LoaderManager.
     */
    private AppCompatActivity host;
    private TextView headerText;
    /**
     * Set once a note dialog has been opened, so onDestroy knows to dismiss NoteManager.
     */
    private boolean notesChanged;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.becomi_upheld);
        host=this;
        appUtils.applyWindowStyle(appContext,getWindow());
        ActionBar actionBar=getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with no parent because the view is handed to the action bar as its custom
            // view rather than added to a layout.
            @SuppressLint("InflateParams") View customActionBarView = inflater.inflate(R.layout.paths_thereo, null);
            headerText=customActionBarView.findViewById(R.id.cunfaithWhole);
            actionBar.setCustomView(customActionBarView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        // Resets the static lastSelected field to 0 whenever this screen is created.
        ChaananThirt.lastSelected=0;

        final AnalyticsTracker analyticsTracker=tracker;
        if(analyticsTracker!=null)analyticsTracker.logScreenView(this,"Highlighted");
        headerText.setText(getResources().getString(R.string.ysavingPillar));
        // The default comes from a string resource parsed as an int, so that resource must hold a
        // plain integer or parseInt throws.
        fontSize=prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.mjemaiWherea)));
        // Stores the decode mode in a static field that getView later passes to appUtils.decode
        // for every verse text.
        ChaananThirt.mode=prefs.getString("kxatcnBulloc", "DEFAULT");

        // Loader id 112 must match the restartLoader calls below; forceLoad starts a fresh query
        // even when an existing loader with this id is reused.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

        backgroundColor=getResources().getColor(R.color.rvtgcwInfer);
        rootView= findViewById(android.R.id.content);
        final Bundle extras=getIntent().getExtras();
        // getInt returns 0 when "Ver" is absent, and 0 means no scroll is posted.
        if (extras != null) verseIndex =extras.getInt("Ver");

        listView = findViewById(R.id.umastersWhereu);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        loadingLayout=new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.rvtgcwInfer));
        final ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        bar.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        bar.setIndeterminate(true);
        // The progress bar doubles as the list's empty view while the adapter has no rows.
        listView.setEmptyView(bar);
        // A 100 by 100 pixel box centred in the overlay; the overlay itself is added to
        // android.R.id.content so it covers the inflated layout.
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(100,100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(bar, params);
        rootView.addView(loadingLayout);


        //Header setup
        TextView headers =new TextView(this);
        // Header row that repeats the screen title inside the list, at 34sp with 15dp padding on
        // the start, top and bottom.
        headers.setText(getResources().getString(R.string.ysavingPillar));
        headers.setTextSize(34);
        headers.setTextColor(getResources().getColor(R.color.cdanieDrawin));
        headers.setPadding(appUtils.dpToPx(appContext, 15), appUtils.dpToPx(appContext, 15),
                0, appUtils.dpToPx(appContext, 15));
        headers.setGravity(Gravity.START);
        // A newly created TextView has no layout params yet, so the else branch normally runs; a
        // ListView header needs ListView.LayoutParams.
        ListView.LayoutParams layoutParams=(ListView.LayoutParams) headers.getLayoutParams();
        if(layoutParams!=null){
            layoutParams.width=ListView.LayoutParams.MATCH_PARENT;
            layoutParams.height=ListView.LayoutParams.WRAP_CONTENT;
        }else layoutParams=new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
                ListView.LayoutParams.WRAP_CONTENT);
        headers.setLayoutParams(layoutParams);
        // Added as non-selectable, the header takes list position 0, so every verse's list
        // position is one higher than its cursor position.
        listView.addHeaderView(headers, null, false);

        // Starts with a null cursor that onLoadFinished supplies later; fromColumns and toViewIds
        // give the three columns super.getView binds directly.
        adapter = new VerseAdapter(this, R.layout.there_wilde, null, fromColumns, toViewIds, 2, 1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // After super.getView, the code reads the mark, bis and libro columns straight
                // from the adapter's cursor, relying on that cursor sitting on this row.
                View row = super.getView(position, convertView, parent);
                currentHolder = (VerseAdapter.VerseHolder)row.getTag();
                cursor=adapter.getCursor();
                final TextView verseTextView=currentHolder.verseText;
                final TextView verseNumberView=currentHolder.numberText;
                final TextView verseChapterView=currentHolder.chapterText;
                final TextView bookNameView=currentHolder.bookNameText;
                final TextView noteTextView=currentHolder.commentaryText;
                final TextView crossRefView=currentHolder.noteText;
                ImageView popupMenuIcon=currentHolder.menuIcon;
                ImageView shareImageIcon=currentHolder.shareIcon;

                // Chapter and verse are read back as plain numbers before the chapter view is
                // rewritten with a trailing colon; parsing "3:" would throw NumberFormatException.
                final String chapterString=verseChapterView.getText().toString();
                final String verseString=verseNumberView.getText().toString();
                final String verseText=verseTextView.getText().toString();
                // The stored text is decoded with the current mode and then rendered as HTML.
                final String verseContent=appUtils.decode(verseText, ChaananThirt.mode);
                // A mark of "0" means unhighlighted; any other value must parse as an int for the
                // highlight branch.
                String theMark=cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String bis=cursor.getString(cursor.getColumnIndexOrThrow("bis"));

                final int chapterNo=Integer.parseInt(chapterString);
                final int verseNo=Integer.parseInt(verseString);
                // libro is the book id used for names and chapter counts, while getBookNumber
                // turns it into the index used for commentary and cross-reference lookups.
                final int bookNo=Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                final int bookIndex=bibleData.getBookNumber(bookNo);

                final String bookNm=bibleData.getBookNameById(bookNo);
                verseTextView.setText(Html.fromHtml(verseContent));
                bookNameView.setText(bookNm);
                verseChapterView.setText(String.format("%s:", chapterString));
                // Marked rows get a background from getHighlightColor for the mapped color index,
                // and their text and icon colors change only when the modType pref is 2.
                if(!theMark.equals("0")){
                    final AppUtils appUtils=CaptivSongs.this.appUtils;
                    final int highIndex=appUtils.toColorIndex(Integer.parseInt(theMark));
                    row.setBackgroundColor(appUtils.getHighlightColor(appContext, highIndex));
                    final int modType=prefs.getInt("modType", 1);
                    if (modType == 2) {
                        shareImageIcon.setColorFilter(appContext.getResources().getColor(R.color.qfrequePluck));
                        popupMenuIcon.setColorFilter(appContext.getResources().getColor(R.color.qinebriaRespec));
                        verseChapterView.setTextColor(appContext.getResources().getColor(R.color.qinebriaRespec));
                        verseNumberView.setTextColor(appContext.getResources().getColor(R.color.qinebriaRespec));
                        bookNameView.setTextColor(appContext.getResources().getColor(R.color.qinebriaRespec));
                    }
                }else {
                    // Unmarked rows get the plain background and the default text and icon colors.
                    row.setBackgroundColor(backgroundColor);
                    shareImageIcon.setColorFilter(appContext.getResources().getColor(R.color.vhoppetRcn));
                    popupMenuIcon.setColorFilter(appContext.getResources().getColor(R.color.cdanieDrawin));
                    verseChapterView.setTextColor(appContext.getResources().getColor(R.color.qfrequePluck));
                    verseNumberView.setTextColor(appContext.getResources().getColor(R.color.qfrequePluck));
                    bookNameView.setTextColor(appContext.getResources().getColor(R.color.qfrequePluck));
                }
                // Only "1" gives italics; every other value sets the typeface back to normal,
                // because a row view can be reused for another verse.
                if(bis.equals("1"))verseTextView.setTypeface(null, Typeface.ITALIC);
                else verseTextView.setTypeface(null,Typeface.NORMAL);
                // Commentary shows only when this resource flag is "1" and a commentary exists;
                // otherwise the view is hidden and its text cleared, which the context menu relies
                // on when it reads this text.
                if(getResources().getString(R.string.rgreatnHath).equals("1")){
                    final String noteStr=bibleData.getCommentary(bookIndex, chapterNo, verseNo);
                    if(noteStr!=null){
                        noteTextView.setVisibility(View.VISIBLE);
                        noteTextView.setText(Html.fromHtml(noteStr));
                    }else{
                        noteTextView.setVisibility(View.GONE);
                        noteTextView.setText("");
                    }
                }else{
                    noteTextView.setVisibility(View.GONE);
                    noteTextView.setText("");
                }
                // Only the part before the first "|" is shown, so "A|B" displays "A", and that
                // displayed text is what the context menu later copies.
                if(getResources().getString(R.string.npcjgbJested).equals("1")){
                    final String x_refStr=bibleData.getNote(bookIndex, chapterNo, verseNo);
                    crossRefView.setText("");
                    if(x_refStr!=null){
                        crossRefView.setVisibility(View.VISIBLE);
                        String firstRef=x_refStr.split("\\|")[0];
                        crossRefView.setText(firstRef);
                    }
                    else crossRefView.setVisibility(View.GONE);
                }else crossRefView.setVisibility(View.GONE);

                // Tapping the row opens the verse's chapter, passing the book's chapter count from
                // bibleData along with the book and verse numbers.
                row.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        appUtils.openChapter(appContext, bookNm, chapterNo, bookNo, verseNo, bibleData.getChapterCount(bookNo),
                                0);
                    }
                });

                // The overflow icon opens a context menu from the icon view instead of waiting for
                // a long press.
                popupMenuIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openContextMenu(view);
                    }
                });

                // The share icon builds the "FB" style share text and opens the Facebook
                // ShareDialog with that quote and a store link for this package.
                shareImageIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String vers_Content=appUtils.buildShareText(appContext, "FB", bookNm,
                                chapterString, verseString, verseContent);
                        final AnalyticsTracker analyticsTracker=tracker;
                        if(analyticsTracker!=null)analyticsTracker.logEvent(appContext, "Verse", "Menu", "Facebook");
                        com.facebook.share.model.ShareLinkContent content=new ShareLinkContent.Builder().setQuote(vers_Content).
                                setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+ getPackageName() +
                                        "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"+ getPackageName())).build();
                        ShareDialog dialog=new ShareDialog(CaptivSongs.this);
                        dialog.show(content);
                    }
                });
                return row;
            }
        };

        listView.setAdapter(adapter);
        // Registering the list sends long presses through onCreateContextMenu and then
        // onContextItemSelected.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                // Selecting an item restarts loader 112, which re-queries and rebinds all rows.
                LoaderManager.getInstance(host).restartLoader(112, null, CaptivSongs.this);

            }
        });
        // Posted to the list's message queue so the selection is applied after the list has been
        // laid out; the value counts the header as position 0.
        if(verseIndex !=0)listView.post(new Runnable() {
            @Override
            public void run() {
                // Jump to the requested verse position.
                listView.setSelection(verseIndex);
            }
        });
    }

    /**
     * Paired by index with toViewIds: texto, numero and capitulo fill the verse text, verse number
     * and chapter views in that order.
     */
    String[] fromColumns = {"texto","numero","capitulo"};

    int[] toViewIds = {R.id.vvisitaLightni,R.id.ubeheldBetraye,R.id.xunleavConsum};

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection, selection or sort order, so every column of every row at dataUri is
        // returned in the provider's order.
        return new CursorLoader(appContext,dataUri,null,null,null,null);
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The overlay is hidden even when data is null or closed, so a failed load leaves an empty
        // list instead of a spinner.
        loadingLayout.setVisibility(View.INVISIBLE);
        if(data!=null && !data.isClosed()){
            adapter.swapCursor(data);
            // An empty result still installs the cursor but also shows a long snackbar.
            if(data.getCount()==0)appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.vleavesApvu)),
                    "LONG", 0);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // Called when the loader is reset; detaches the cursor from the adapter and closes it
            // so the list stops reading a cursor the loader no longer owns.
            final Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The position counts the header row.
        final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = menuInfo.position;
        cursor=adapter.getCursor();
        // Subtracting one maps the list position to the cursor row, so a long press on the first
        // verse gives position 1 and moves the cursor to row 0.
        cursor.moveToPosition(position - 1);
        if(cursor.getCount()!=0 && cursor!=null){

            // All displayed values come from the row's holder, so the menu acts on exactly what
            // getView put on screen.
            VerseAdapter.VerseHolder holder = (VerseAdapter.VerseHolder) ((LinearLayout)menuInfo.targetView).getTag();

            TextView verseNumberView=holder.numberText;
            TextView verseTextView=holder.verseText;

            TextView noteTextView=holder.commentaryText;
            TextView crossRefView=holder.noteText;
            TextView verseChapterView=holder.chapterText;
            TextView bookNameView=holder.bookNameText;

            // The row id reported by the adapter serves as the verse id for the flag, mark and
            // note calls.
            final String versId=String.valueOf(menuInfo.id);
            String versNo=String.valueOf(verseNumberView.getText());
            // Strips the colon getView appended, turning "3:" back into "3".
            String chapNo=String.valueOf(verseChapterView.getText()).replace(":", "");
            String versStr=String.valueOf(verseTextView.getText());
            String bName=String.valueOf(bookNameView.getText());
            String noteText=String.valueOf(noteTextView.getText());
            String crossRefText=String.valueOf(crossRefView.getText());

            // Three share strings for the same verse, built with the "FB", "Other" and "WA" styles
            // for Facebook, generic sharing and WhatsApp.
            final String vers_Content=appUtils.buildShareText(appContext, "FB", bName, chapNo, versNo, versStr);
            final String shareText=appUtils.buildShareText(appContext, "Other", bName, chapNo, versNo, versStr);
            final String whatsappText=appUtils.buildShareText(appContext, "WA", bName, chapNo, versNo, versStr);

            switch(item.getItemId()) {

                case R.id.fav:
                    // The return value of toggleBisFlag picks which snackbar message appears;
                    // restarting the loader then rebinds rows so the italic style follows the new
                    // flag.
                    if(bibleData.toggleBisFlag(versId)) {
                        appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.bindusGabaoni)), "SHORT", 1);
                    }else {
                        appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.bhastAppease)), "SHORT", 1);
                    }
                    LoaderManager.getInstance(host).restartLoader(112, null, this);
                    return true;

                case R.id.mark:

                    // After toggling the mark, the URI is notified and loader 112 is restarted so
                    // rows requery and recolor.
                    bibleData.toggleMark(versId, 0);

                    appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.ypostsGladnes)), "SHORT", 0);
                    appContext.getContentResolver().notifyChange(dataUri, null);
                    LoaderManager.getInstance(host).restartLoader(112,null, this);
                    return true;

                // Copies the "Other" style share text, not the raw verse text.
                case R.id.copy:
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), shareText);
                        clipboard.setPrimaryClip(clip);
                        appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.wabominDefil)), "SHORT", 0);
                    }
                    return true;

                // Copies the commentary only when the row is showing some; an empty commentary
                // view leaves the clipboard untouched.
                case R.id.copycom:
                    if(!noteText.equals("")){
                        ClipboardManager clip_board = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        if (clip_board != null) {
                            ClipData clip = ClipData.
                                    newPlainText(getResources().getText(R.string.app_name), noteText);
                            clip_board.setPrimaryClip(clip);

                            appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.wabominDefil)), "SHORT", 0);
                        }
                    }
                    return true;
                // Matches the id given to the cross-reference item that onCreateContextMenu adds
                // at runtime.
                case 7777:

                    ClipboardManager clipboard2 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard2 != null) {
                        ClipData clip = ClipData.
                                newPlainText(getResources().getText(R.string.app_name), crossRefText);
                        clipboard2.setPrimaryClip(clip);
                        appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.wabominDefil)), "SHORT", 0);
                    }
                    return true;

                case R.id.note:

                    // The note dialog receives the verse id parsed from the row id, plus 3;
                    // notesChanged makes onDestroy dismiss it later.
                    NoteManager.INSTANCE.show(appContext, Integer.parseInt(versId), 3);
                    notesChanged=true;
                    return true;

                case R.id.whats:
                    // Runs only when WhatsApp is detected; if no activity takes the intent, the
                    // exception is caught and the menu action ends quietly.
                    if(appUtils.isWhatsAppInstalled(appContext)) {
                        try {
                            AnalyticsTracker analyticsTracker=tracker;
                            if(analyticsTracker!=null)analyticsTracker.logEvent(appContext, "Chapter", "Menu", "Whatsapp");
                            Intent whatsappIntent = new Intent();
                            whatsappIntent.setAction(Intent.ACTION_SEND);
                            whatsappIntent.setPackage("com.whatsapp");
                            whatsappIntent.putExtra(Intent.EXTRA_TEXT, whatsappText);
                            whatsappIntent.setType("text/plain");
                            startActivity(whatsappIntent);
                        } catch (ActivityNotFoundException ex) {
                        }}
                    return true;

                case R.id.share:
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.bconfidPjxa));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    sendIntent.setType("text/plain");
                    // Goes through a chooser so the user picks the target app; the subject and
                    // chooser title come from string resources.
                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.qgreetinXbkzv)));
                    return true;

                case R.id.face:
                    if(tracker!=null)tracker.logEvent(appContext, "Chapter", "Menu", "Facebook");
                    final ShareLinkContent content=new com.facebook.share.model.ShareLinkContent.Builder().setQuote(vers_Content).
                            setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+ getPackageName() +
                                    "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"+ getPackageName())).build();
                    ShareDialog dialog=new ShareDialog(this);
                    dialog.show(content);
                    return true;
                case R.id.share_as_img:
                    AnalyticsTracker analyticsTracker=tracker;
                    if(analyticsTracker!=null)analyticsTracker.logEvent(appContext, "Chapter", "Menu", "Share with img");

                    // Uses the cursor row positioned above, so the book id matches the
                    // long-pressed verse.
                    final int bookID=Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                    int chapCount=bibleData.getChapterCount(bookID);
                    Intent someIntent = new Intent(appContext,RegarChariot.class);
                    someIntent.putExtra("ChapQuant", chapCount);
                    someIntent.putExtra("v_text", verseTextView.getText().toString());
                    someIntent.putExtra("b_name", bName);
                    someIntent.putExtra("v_number", Integer.parseInt(versNo));
                    someIntent.putExtra("c_number", Integer.parseInt(chapNo));
                    someIntent.putExtra("b_id", bookID);
                    someIntent.putExtra("imgBg", appUtils.getImageBackground(appContext));
                    someIntent.putExtra("ref","Verses");
                    someIntent.putExtra("from","verse");
                    // Gives every launched intent a distinct action string taken from the current
                    // time in milliseconds.
                    someIntent.setAction(Long.toString(System.currentTimeMillis()));
                    startActivity(someIntent);
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }

        }
        // Reached when the adapter's cursor has no rows, leaving the item to the superclass.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // Inflates the full menu first and then hides or retitles items for the pressed row; the
        // listen item is always hidden here.
        inflater.inflate(R.menu.command_apron, menu);
        final MenuItem fav=menu.findItem(R.id.fav);
        final MenuItem mark=menu.findItem(R.id.mark);
        MenuItem whatsapp=menu.findItem(R.id.whats);
        MenuItem note=menu.findItem(R.id.note);
        MenuItem copy=menu.findItem(R.id.copycom);
        MenuItem listen=menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        LinearLayout targetView = (LinearLayout)info.targetView;
        VerseAdapter.VerseHolder holder=(VerseAdapter.VerseHolder) targetView.getTag();
        TextView noteTextView=holder.commentaryText;
        TextView crossRefView=holder.noteText;
        final String versId=String.valueOf(info.id);
        String noteText=String.valueOf(noteTextView.getText());
        String crossRefText=String.valueOf(crossRefView.getText());
        listen.setVisible(false);
        // The commentary copy item is hidden when commentary is switched off by resource, when the
        // row shows none, or when its text equals that string resource.
        if(getResources().getString(R.string.rgreatnHath).equals("0"))copy.setVisible(false);
        if(noteText.equals("") || noteText.contentEquals(appContext.getResources().getText(R.string.wabominDefil)))
            copy.setVisible(false);
        // When cross-references are switched off, the note item is hidden as well; otherwise it
        // may be retitled and joined by the cross-reference copy item.
        if(getResources().getString(R.string.npcjgbJested).equals("0"))note.setVisible(false);
        else{

            // The cross-reference copy item is added only when the row shows non-empty
            // cross-reference text other than the placeholder.
            if(!crossRefText.equals("") && !crossRefText.contentEquals(appContext.getResources().getText(R.string.kkidneyEver))){

                note.setTitle(getResources().getText(R.string.wcqpweDirect));
                menu.add(0, 7777, 9, appContext.getResources().getText(R.string.exqncwMothers));
            }
        }
        // The WhatsApp item is shown only when WhatsApp is installed, matching the check repeated
        // in onContextItemSelected.
        whatsapp.setVisible(appUtils.isWhatsAppInstalled(appContext));
        // Retitles the favorite item when the verse is already flagged, so the same item reads as
        // a toggle.
        if(bibleData.isBisFlagged(versId))fav.setTitle(getResources().getText(R.string.pqpmrfNecess));
        // getView always sets a color background, so the cast holds; a row whose color equals
        // backgroundColor counts as unmarked and gets the first title, any other color gets the
        // second.
        int c=((ColorDrawable)targetView.getBackground()).getColor();
        if(c==backgroundColor)mark.setTitle(getResources().getText(R.string.ogavestXacfb));
        else mark.setTitle(getResources().getText(R.string.egenerReturne));


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Enables dividers between menu groups before inflating the options menu.
        MenuCompat.setGroupDividerEnabled(menu,true);
        getMenuInflater().inflate(R.menu.declare_cupbea, menu);
        MenuItem highlighted=menu.findItem(R.id.menu_high);
        MenuItem store=menu.findItem(R.id.menu_store);
        MenuItem video=menu.findItem(R.id.menu_video);
        // Store and video entries appear only when their features are enabled; the highlighted
        // entry is always hidden on this screen.
        if(!appUtils.isFeatureEnabled(appContext, "str"))store.setVisible(false);
        if(!appUtils.isFeatureEnabled(appContext, "vid"))video.setVisible(false);

        highlighted.setVisible(false);
        return true;
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        // Detaches the cursor from the adapter, closes the last cursor read, and drops the adapter
        // so the list holds no rows after destruction.
        if (adapter != null) adapter.swapCursor(null);
        if(cursor!=null)cursor.close();
        if(listView!=null)listView.setAdapter(null);
        if(currentHolder!=null)currentHolder=null;
        // Dismisses the shared note dialog only if this screen opened one.
        if(notesChanged)NoteManager.INSTANCE.dismiss();
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent=null;
        // Branches that set an intent fall through to the single startActivity call at the end;
        // store, video, the ads case without both resource strings, and the home button return
        // early instead.
        int itemId=item.getItemId();
        if (itemId== R.id.menu_fav) {
            final AnalyticsTracker analyticsTracker=tracker;
            if(analyticsTracker!=null)analyticsTracker.logEvent(appContext, "High menu", "Click", "Favorites");
            intent=new Intent(this,ConfinHimsel.class);
        }else if(itemId == R.id.menu_home){
            final AnalyticsTracker analyticsTracker=tracker;
            if(analyticsTracker!=null)analyticsTracker.logEvent(appContext, "High menu", "Click", "Home");
            intent=new Intent(this,KingdoAvenge.class);
        }else if(itemId == R.id.menu_notes){
            AnalyticsTracker analyticsTracker=tracker;
            if(analyticsTracker!=null)analyticsTracker.logEvent(appContext, "High menu", "Click", "Notes");
            intent=new Intent(this,JosephTestim.class);
        }else if(itemId == R.id.menu_feedback){
            AnalyticsTracker analyticsTracker=tracker;
            if(analyticsTracker!=null)analyticsTracker.logEvent(appContext, "High menu", "Click", "Feedback");
            Intent feedBack = new Intent(Intent.ACTION_SEND);
            feedBack.putExtra(Intent.EXTRA_EMAIL  , new String[]{getResources().getString(R.string.dinstrucHandm)});
            feedBack.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.rrejoiceRiche)
                    + ": " + getPackageName());
            feedBack.setType("message/rfc822");
            intent= Intent.createChooser(feedBack,
                    getResources().getString(R.string.bfountaLearn));
        }else if(itemId == R.id.menu_ads){
            AnalyticsTracker analyticsTracker=tracker;
            if(analyticsTracker!=null)analyticsTracker.logEvent(appContext, "High menu","Click","Remove ads");

            // If either of the two resource strings is empty, the item is consumed and nothing is
            // launched.
            if((appContext.getResources().getString(R.string.fiqckHigh).equals("") || appContext.getResources().getString(R.string.tcontendDesires).equals("")))
                return true;
            else	intent=new Intent(this,ThitherLatche.class);

        }else if(itemId == R.id.menu_store){
            AnalyticsTracker analyticsTracker=tracker;
            if(analyticsTracker!=null)analyticsTracker.logEvent(appContext, "High menu","Click","Store");
            appUtils.openFeature(appContext, "str");
            return true;
        }else if(itemId == R.id.menu_video){
            AnalyticsTracker analyticsTracker=tracker;
            if(analyticsTracker!=null)analyticsTracker.logEvent(appContext, "High menu", "Click", "Video");
            appUtils.openFeature(appContext, "vid");

            return true;
        }else if(itemId == R.id.menu_settings){
            AnalyticsTracker analyticsTracker=tracker;
            if(analyticsTracker!=null)analyticsTracker.logEvent(appContext, "High menu", "Click", "Settings");
            intent=new Intent(this,SyriansLearnin.class);
        }else if(itemId == android.R.id.home) {

            // The up button behaves like the back key and is then also passed to the superclass.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        }else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the scale by text, so fontSize 2 gives "1.2f", parsed as 1.2, and 15 gives 1.15;
        // a negative fontSize would produce an unparseable string and throw.
        String fontValue="1."+fontSize+"f";
        appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontValue));
        // Clears the "ExtraData" preference to an empty string on every resume.
        prefs.edit().putString("ExtraData", "").apply();


    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
