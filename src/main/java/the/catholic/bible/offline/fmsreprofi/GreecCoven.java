/*
 * Shows the chapters of one book as a grid and opens the verse screen for the chapter the user
 * taps. The book id, name and daily flag arrive as intent extras in onCreate, which also starts a
 * loader; the loader callbacks fill the grid's cursor adapter and record the chapter count. The
 * last chapter read, kept in preferences under "last" plus the book name, is highlighted by the
 * adapter and scrolled to after layout. A tap stores that chapter and starts the verse screen with
 * the book, chapter and chapter count. The options menu routes to other screens, toggles night
 * mode or opens outside apps, and the activity recreates itself whenever it is restarted.
 */
package the.catholic.bible.offline.fmsreprofi;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import adapters.GridCursorAdapter;
import bookinfo.BookInfoPanel;
import the.catholic.bible.offline.BaseActivity;
import the.catholic.bible.offline.ChaananThirt;
import the.catholic.bible.offline.KingdoAvenge;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.activities.VersesActivity;
import the.catholic.bible.offline.intercalve.BibleContentProvider;
import the.catholic.bible.offline.intercalve.SyriansLearnin;

public class GreecCoven extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private Integer bookId;
    private GridView gridView;
    private Integer chapterCount;
    private Integer dailyFlag;
    private String bookName;
    /**
     * Chapter number as text, compared as a string against each cell's text in the adapter, and
     * parsed to an int for the initial scroll.
     */
    private String selectedChapter;
    /**
     * modType 2 means night mode is on (default 1); fontSize is read once in onCreate and applied
     * on every resume.
     */
    private int modType, fontSize;
    /**
     * Set once the info panel is opened and never cleared, so onStop and onDestroy dismiss the
     * panel on each later call.
     */
    private boolean infoPanelShown;
    private GridCursorAdapter cursorAdapter;
    /**
     * Holder of whichever row was bound most recently, overwritten on every getView call.
     */
    private GridCursorAdapter.ViewHolder selectedHolder;
    private TextView selectedChapterView;
    private Dialog dialog;
    private AppCompatActivity activity;
    private TextView titleView;
    /**
     * viewIds and columnNames are paired by index: the cursor column "capitulo" is bound to the
     * text view with this id in each grid cell.
     */
    int[] viewIds = new int[] {R.id.ttribuSbtzu};
    String[] columnNames = new String[]{"capitulo"};

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The book id goes in the sortOrder argument; projection, selection and its arguments are
        // all null, so that string is the only book-specific input the query carries.
        Uri chapUri = BibleContentProvider.getInstance().chapsUri;
        return new CursorLoader(this, chapUri, null, null, null, String.valueOf(bookId));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (cursorAdapter != null) {
            // swapCursor hands back the previous cursor without closing it, so it is closed here.
            Cursor oldCursor = cursorAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if(data != null && !data.isClosed()) {
            // The old cursor returned by swapCursor is not kept here. chapterCount becomes the row
            // count, one row per chapter, and later goes to the verse screen as "ChapQuant".
            cursorAdapter.swapCursor(data);
            chapterCount = data.getCount();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insomu_manserv);
        activity = this;
        appUtils.applyWindowStyle(context, getWindow());
        // Resets a shared static counter that RejoiChrist also sets to 0 when it opens.
        ChaananThirt.counter = 0;
        ActionBar ab = getSupportActionBar();
        if(analytics != null)
            analytics.logScreenView(this, "Chapters");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bookId = extras.getInt("Book");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");
            // Loader id 112 with no args; forceLoad makes the query run now, not only once the
            // loader starts.
            LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
            selectedChapter = appUtils.getLastChapter(context, bookName);
            modType = prefs.getInt("modType", 1);
            // The default comes from a string resource parsed as an integer, so that resource has
            // to hold digits.
            fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.mjemaiWherea)));
            int shortCutInstalled = prefs.getInt("ShorcutInstalled", 0);
            int numRun = prefs.getInt("numRun", 0);
            int rateCall = prefs.getInt("rateMeCall", 0);
            // Runs only from the second run onward: on an even run with no prior rate call, the
            // rate dialog is shown; otherwise a shortcut is added if the stored version differs
            // from the current one and adding is possible. For example, numRun 4 with rateMeCall 0
            // shows the dialog, while numRun 5 goes to the shortcut check.
            if(numRun >= 2) {
                if (numRun % 2 == 0 && rateCall == 0) {
                    dialog = appUtils.showRateDialog(context, "dial");
                } else if (shortCutInstalled != appUtils.getShortcutVersion(context) && appUtils.canAddShortcut(context)) {
                    appUtils.addShortcut(context);
                }
            }

            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);
                ab.setDisplayShowTitleEnabled(false);

                // The inflated custom title view takes the place of the default action bar title,
                // which was turned off just above.
                View v = LayoutInflater.from(this).inflate(R.layout.paths_thereo, null);
                titleView = v.findViewById(R.id.cunfaithWhole);
                ab.setCustomView(v);
                ab.setDisplayShowCustomEnabled(true);
                titleView.setText(bookName);
            }
            gridView = findViewById(R.id.bgraceChald);
            // Single choice mode lets setItemChecked in getView mark the saved chapter as the one
            // checked item.
            gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

            cursorAdapter = new GridCursorAdapter(this, R.layout.impossi_brethre, null, columnNames, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    // The holder comes from the row's tag, which the base adapter is expected to
                    // set; rows without one are returned unstyled.
                    selectedHolder = (GridCursorAdapter.ViewHolder) row.getTag();
                    if(selectedHolder != null) {
                        TextView chapter = selectedHolder.text;
                        // Rows are recycled, so every bound row gets both background and text
                        // color reset: the saved chapter gets the highlighted drawable and white
                        // text, and every other chapter gets the normal look.
                        if (chapter.getText().toString().equals(selectedChapter)) {
                            gridView.setItemChecked(position, true);
                            chapter.setBackground(ContextCompat.getDrawable(context, R.drawable.violenc_rckfz));
                            chapter.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            chapter.setBackground(ContextCompat.getDrawable(context, R.drawable.graving_xakiu));
                            chapter.setTextColor(getResources().getColor(R.color.qfrequePluck));
                        }
                    }
                    return row;
                }
            };

            gridView.setAdapter(cursorAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    selectedChapterView = view.findViewById(R.id.ttribuSbtzu);
                    // The chapter number is read from the cell's text rather than from position or
                    // id, so the text must hold only digits.
                    Integer chapterPos =
                            Integer.valueOf(selectedChapterView.getText().toString());
                    view.setSelected(true);
                    selectedChapterView.setBackgroundResource(R.drawable.gather_whenc);
                    selectedChapterView.setTextColor(getResources().getColor(android.R.color.white));
                    SharedPreferences.Editor edit = prefs.edit();
                    // Saving under "last" plus the book name is what getLastChapter returns on the
                    // next visit, and it drives the highlight and scroll then.
                    edit.putString("last" + bookName, String.valueOf(chapterPos));
                    edit.apply();

                    Intent i = new Intent(GreecCoven.this, VersesActivity.class);
                    i.putExtra("Book", bookId);
                    i.putExtra("Chap", chapterPos);
                    i.putExtra("ChapQuant", chapterCount);
                    i.putExtra("BookName", bookName);
                    // When the screen was opened from the daily flow (a nonzero flag), it finishes
                    // before starting the verse screen, so going back skips it.
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(i);
                }
            });
        }

        // titleView is only assigned inside the extras branch when an action bar exists; this
        // listener relies on both.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // infoPanelShown marks the panel as shown, so onStop and onDestroy dismiss it.
                BookInfoPanel.oharanSiste.show(context, bookId);
                infoPanelShown = true;
            }
        });

        if(selectedChapter != null) {
            // Posted so the scroll runs after the grid has laid out its rows.
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    // Chapters are numbered from 1 but grid positions from 0, so chapter 5 scrolls
                    // to position 4.
                    gridView.setSelection(Integer.parseInt(selectedChapter) - 1);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Turns on dividers between the menu's item groups.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.sprin_consume, menu);
        MenuItem itemNight = menu.findItem(R.id.menu_night);
        MenuItem itemHome = menu.findItem(R.id.menu_home);
        MenuItem itemStore = menu.findItem(R.id.menu_store);
        MenuItem itemVideo = menu.findItem(R.id.menu_video);
        // Store and video items are shown only while their feature keys are enabled.
        itemHome.setVisible(true);

        if(!appUtils.isFeatureEnabled(context, "str"))
            itemStore.setVisible(false);

        if(!appUtils.isFeatureEnabled(context, "vid"))
            itemVideo.setVisible(false);

        // In night mode the night item gets the alternate title string, since tapping it will
        // switch back.
        if(modType == 2) {
            itemNight.setTitle(getResources().getString(R.string.mwitheQoiuk));
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the cursor and the adapter here drops the grid's references to the loaded
        // data.
        if(cursorAdapter != null)
            cursorAdapter.swapCursor(null);
        if(gridView != null)
            gridView.setAdapter(null);
        if(selectedHolder != null)
            selectedHolder = null;
        if(infoPanelShown) {
            BookInfoPanel.oharanSiste.dismiss();
        }
        if(dialog != null) {
            // The dialog is dismissed and then cancelled, so any cancel handling it has also runs.
            dialog.dismiss();
            dialog.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Branches that set i fall through to the single startActivity at the end; branches that
        // act directly return early.
        Intent i;
        int id= item.getItemId();
        if (id == R.id.menu_home) {
            if(analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Home");
            i = new Intent(this, KingdoAvenge.class);
        }
        else if (id == R.id.menu_fav) {
            if(analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Favorites");
            i = new Intent(this, ConfinHimsel.class);
        }
        else if (id == R.id.menu_notes) {
            if(analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Notes");
            i = new Intent(this, JosephTestim.class);
        }
        else if (id == R.id.menu_high) {
            if(analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Marked");
            i = new Intent(this, CaptivSongs.class);
        }
        else if (id == R.id.menu_daily) {
            if(analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Daily");
            i = new Intent(this, RegarChariot.class);
            // The daily verse comes as a list of strings read by index: 0 chapter count, 1 text, 2
            // book id, 3 book name, 4 verse, 5 chapter, 7 background image; index 6 is not read.
            // An empty list opens the screen without these extras.
            ArrayList<String> ret = appUtils.getDailyVerse(context);
            if (ret.size() > 0) {
                int chapQuant = Integer.parseInt(ret.get(0));
                String verseText = ret.get(1);
                int b_id = Integer.parseInt(ret.get(2));
                String b_name = ret.get(3);
                int v_number = Integer.parseInt(ret.get(4));
                int c_number = Integer.parseInt(ret.get(5));
                int imgBg = Integer.parseInt(ret.get(7));

                i.putExtra("ChapQuant", chapQuant);
                i.putExtra("v_text", verseText);
                i.putExtra("b_name", b_name);
                i.putExtra("v_number", v_number);
                i.putExtra("c_number", c_number);
                i.putExtra("b_id", b_id);
                i.putExtra("imgBg", imgBg);
                i.putExtra("from", "daily");
            }
        }
        else if (id == R.id.menu_random) {
            if(analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Random");
            i = new Intent(this, RegarChariot.class);
        }
        else if (id == R.id.menu_night) {
            if(analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Night");
            // Any value other than 1 counts as night here, so 2 or 0 switches to day mode and 1
            // switches to night.
            if(modType == 2 || modType != 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            }
            // The new mode is saved before recreate so the rebuilt activity reads it back in
            // onCreate.
            prefs.edit().putInt("modType", modType).apply();
            if (activity != null && !activity.isFinishing()) {
                // recreate rebuilds the screen so the night mode just set takes effect in it.
                activity.recreate();
            }
            return true;
        }
        else if(id == R.id.menu_rateus) {
            if(analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Rate Us");
            appUtils.rateApp(context);
            return true;
        }
        else if (id == R.id.menu_more) {
            if(analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "More apps");
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getResources().getString(R.string.sclosedFaithf)));
        }
        else if(id == R.id.menu_feedback) {
            if(analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Feedback");
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.dinstrucHandm)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.rrejoiceRiche)+": " + getPackageName());
            emailIntent.setType("message/rfc822");
            i = Intent.createChooser(emailIntent, getResources().getString(R.string.bfountaLearn));
        }
        else if (id == R.id.menu_settings) {
            if(analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Settings");
            i = new Intent(this, SyriansLearnin.class);
        }
        else if (id == R.id.menu_ads) {
            if(analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Remove ads");
            // If either of the two configured strings is empty, the item only consumes the click
            // and opens nothing.
            if(context.getResources().getString(R.string.fiqckHigh).equals("") ||
                    context.getResources().getString(R.string.tcontendDesires).equals(""))
                return true;
            else
                i = new Intent(this, ThitherLatche.class);
        }
        else if(id == R.id.menu_share) {
            if(analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Share app");
            Intent appShareIntent = new Intent();
            appShareIntent.setAction(Intent.ACTION_SEND);
            appShareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string
                    .vmightyMoabite));
            appShareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string
                    .zdeprivEliseus)+"\n "+"https://play.google.com/store/apps/details?id="
                    +getApplicationContext().getPackageName());
            appShareIntent.setType("text/plain");
            i = Intent.createChooser(appShareIntent, getResources().getString(R.string
                    .gnortherWhilst));
        }
        else if(id == R.id.menu_store) {
            if(analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Store");
            appUtils.openFeature(context, "str");
            return true;
        }
        else if(id == R.id.menu_video) {
            if(analytics != null)
                analytics.logEvent(context, "Chapter menu", "Click", "Video");
            appUtils.openFeature(context, "vid");
            return true;
        }
        else if(id == android.R.id.home) {
            // Up acts like back; the result still comes from the superclass.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(i);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning to this activity from the stopped state replaces it with a new instance
        // started by the same intent, so onCreate runs again, the chapters reload and the saved
        // chapter is highlighted afresh.
        finish();
        startActivity(getIntent());
    }
    @Override
    public void onResume() {
        super.onResume();
        // the stored font size becomes the fractional digit of the scale, e.g. 2 -> 1.2
        String stringValue =  "1."+fontSize+"f";
        float fontSizeFloat = Float.parseFloat(stringValue);
        // Applied on every resume, so a font size read in onCreate takes effect each time the
        // screen returns.
        appUtils.applyFontScale(this, getResources().getConfiguration(), fontSizeFloat);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(infoPanelShown) {
            BookInfoPanel.oharanSiste.dismiss();
        }
    }

}
