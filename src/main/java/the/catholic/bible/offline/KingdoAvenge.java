/*
 * Shows the home screen: a grid of books loaded through a CursorLoader, with three tabs that
 * choose which book list the content provider returns. onCreate reads saved preferences, calls
 * selectTab to set currentUri and schedule a scroll toward the last book, then starts loader 112;
 * onCreateLoader queries currentUri and onLoadFinished swaps the cursor into the grid adapter. Tab
 * clicks and grid swipes go through the same path: save the tab, call selectTab, then restart the
 * loader so the new URI is queried. The activity also builds the exit dialog, routes options-menu
 * items to other screens, toggles night mode, and in onResume opens a section named by the stored
 * ExtraData preference.
 */
package the.catholic.bible.offline;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import adapters.GridCursorAdapter;
import helpers.OnSwipeTouchListener;
import pub.devrel.easypermissions.EasyPermissions;
import the.catholic.bible.offline.fmsreprofi.CaptivSongs;
import the.catholic.bible.offline.fmsreprofi.ConfinHimsel;
import the.catholic.bible.offline.fmsreprofi.GreecCoven;
import the.catholic.bible.offline.fmsreprofi.JosephTestim;
import the.catholic.bible.offline.fmsreprofi.RegarChariot;
import the.catholic.bible.offline.fmsreprofi.ThitherLatche;
import the.catholic.bible.offline.intercalve.BibleContentProvider;
import the.catholic.bible.offline.intercalve.SyriansLearnin;

/**
 * Actividad inicial/principal
 */
public class KingdoAvenge extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Grid adapter whose cursor is supplied by the loader callbacks; onLoadFinished uses it
     * without a null check, so it must be assigned before results are delivered.
     */
    private GridCursorAdapter bookAdapter;
    private TextView tabFirst;
    private TextView tabSecond;
    private TextView tabThird;
    private TextView titleView;
    private GridView bookGrid;
    private TextView selectedBookView;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Kept as fields so onDestroy can dismiss any dialog that is still open.
     */
    private Dialog exitDialog, playDialog, toolDialog;
    /**
     * "nulo" is the value used when the launching intent carries no usable "Ref" extra; onCreate
     * compares it with "Splash" and "IntroActivity" to decide whether this is a fresh launch.
     */
    private String referenceName = "nulo";

    /**
     * Book id saved by the grid click handler; selectTab uses it as the scroll target, relative to
     * the tab being shown.
     */
    private int lastBook; // ultimo libro leido
    /**
     * 1 means light and 2 means night, matching AppCompatDelegate.MODE_NIGHT_NO and
     * MODE_NIGHT_YES, which is why onCreate can pass it straight to setDefaultNightMode.
     */
    private int modType = 0; // modo
    /**
     * Section name read from the ExtraData preference; onResume opens the matching screen and then
     * clears it.
     */
    private String pendingExtra; // extra pendiente de preferencias
    /**
     * Holds only the most recently posted scroll, so onPause and onDestroy can cancel that one.
     */
    private Runnable scrollRunnable; // Desplazamiento
    private AppCompatActivity hostActivity; // Actividad
    /**
     * Compared by identity with the provider singleton's URI fields in moveToAdjacentTab, so it
     * must be one of those exact objects for swipes to move tabs.
     */
    private Uri currentUri; // Uri tab
    /**
     * Appended after "1." to build the font scale in onResume, e.g. 2 gives 1.2 and 15 gives 1.15.
     */
    private int fontSize; // tamano de letra
    private final String[] fromColumns = {"nombre"}; // from gridview
    private final int[] toViewIds = {R.id.gindigAmalec}; // to gridview
    /**
     * Number of books in the first group, parsed from a string resource; selectTab uses it to turn
     * lastBook into a position within the second or third tab.
     */
    public static int pageSize; // grupo de items por pestana
    private GridCursorAdapter.ViewHolder adapterListener; // Listener de adaptador cursor

    /**
     * Desplazamiento
     *
     * @param grid       Grid
     * @param firstVisiblePosition Posicion de libro
     */
    public void scrollToPosition(GridView grid, int firstVisiblePosition) {
        // Waits 500 ms before scrolling. For a position p greater than 0 it selects p-1 and
        // smoothly scrolls p-2 to the top over 120 ms, e.g. 5 selects 4 and scrolls to 3. Zero or
        // a negative value does nothing. Each call replaces scrollRunnable, so only the latest
        // scroll can be cancelled.
        if (grid != null) {
            grid.postDelayed(scrollRunnable = new Runnable() {
                public void run() {
                    if (firstVisiblePosition > 0) {
                        grid.setSelection(firstVisiblePosition - 1);
                        grid.smoothScrollToPositionFromTop(firstVisiblePosition - 2, 0, 120);
                    }
                }
            }, 500);
        }
    }


    /**
     * Highlights one tab, clears the other two, sets currentUri and schedules a scroll. It does
     * not reload the grid; callers restart the loader afterward. With pageSize 46, lastBook 10
     * scrolls to 10 in the second tab and to 0 in the third, while lastBook 50 scrolls to 0 in the
     * second tab and to 4 in the third.
     */
    public void selectTab(String tabId, GridView grid) {
        int tabScrollPos = lastBook;
        switch (tabId) {
            case "kprayedAppoint":
                tabSecond.setBackgroundResource(R.drawable.patie_provok);
                tabThird.setBackgroundResource(0);
                tabFirst.setBackgroundResource(0);
                tabFirst.setTextColor(Color.WHITE);
                tabThird.setTextColor(Color.WHITE);
                tabSecond.setTextColor(this.getResources().getColor(R.color.qinebriaRespec));
                currentUri = BibleContentProvider.getInstance().booksOldUri;

                // Strictly greater than: a lastBook equal to pageSize still scrolls within this
                // tab.
                if (tabScrollPos > pageSize)
                    scrollToPosition(grid, 0);
                else
                    scrollToPosition(grid, tabScrollPos); // Desplazamiento

                break;
            case "uholocauOutside":
                tabThird.setBackgroundResource(R.drawable.patie_provok);
                tabSecond.setBackgroundResource(0);
                tabFirst.setBackgroundResource(0);
                tabSecond.setTextColor(Color.WHITE);
                tabFirst.setTextColor(Color.WHITE);
                tabThird.setTextColor(this.getResources().getColor(R.color.qinebriaRespec));
                currentUri = BibleContentProvider.getInstance().booksNewUri;

                // Subtracts pageSize so lastBook becomes an index within this tab's list; books
                // from the first group fall back to the top.
                if (tabScrollPos >= pageSize)
                    scrollToPosition(grid, tabScrollPos - pageSize);
                else
                    scrollToPosition(grid, 0);

                break;
            default:
                // "bsesacPreord" y cualquier otro valor
                tabFirst.setBackgroundResource(R.drawable.patie_provok);
                tabThird.setBackgroundResource(0);
                tabSecond.setBackgroundResource(0);
                tabFirst.setTextColor(this.getResources().getColor(R.color.qinebriaRespec));
                tabThird.setTextColor(Color.WHITE);
                tabSecond.setTextColor(Color.WHITE);
                // Any tab id not matched above, including an unexpected stored lastTab, ends up
                // here and shows the full list.
                currentUri = BibleContentProvider.getInstance().booksUri;

                scrollToPosition(grid, tabScrollPos);

                break;
        }

    }

    /**
     * "next" cycles first→second→third→first and "prev" goes the other way. performClick runs the
     * tab's own listener, so the swipe also saves lastTab, animates and restarts the loader. If
     * currentUri matches none of the three URIs, or the direction is neither string, nothing
     * happens.
     */
    public void moveToAdjacentTab(String direction) {
        switch (direction) {
            case "next":
                if (currentUri == BibleContentProvider.getInstance().booksUri) {
                    tabSecond.performClick();
                } else if (currentUri == BibleContentProvider.getInstance().booksOldUri) {
                    tabThird.performClick();
                } else if (currentUri == BibleContentProvider.getInstance().booksNewUri) {
                    tabFirst.performClick();
                }
                break;
            case "prev":
                if (currentUri == BibleContentProvider.getInstance().booksUri) {
                    tabThird.performClick();
                } else if (currentUri == BibleContentProvider.getInstance().booksOldUri) {
                    tabFirst.performClick();
                } else if (currentUri == BibleContentProvider.getInstance().booksNewUri) {
                    tabSecond.performClick();
                }
                break;
        }

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or already closed cursor is ignored, so the grid keeps its previous rows.
        if (cursor != null && !cursor.isClosed()) {
            bookAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (bookAdapter != null) {
            // Detaches the cursor from the adapter, then closes the cursor swapSwapCursor handed
            // back.
            Cursor oldCursor = bookAdapter.swapCursor(null);
            if (oldCursor != null)
                oldCursor.close();
        }
    }

    /**
     * Replaces the default back action with a dialog built anew on every press. It is shown only
     * while the activity is not finishing. Its listeners are attached after show(), before the
     * user can tap anything.
     */
    @Override
    public void onBackPressed() {
        // Dialogo salir
        exitDialog = new Dialog(KingdoAvenge.this, R.style.popupRationaleStyle);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);
        //get the inflater for the cb
        LayoutInflater factory = LayoutInflater.from(KingdoAvenge.this);
        final LinearLayout exitLayout = (LinearLayout) factory.inflate(R.layout.sough_banquet, null);
        Button bYes = exitLayout.findViewById(R.id.yes);
        Button bMore = exitLayout.findViewById(R.id.more);
        Button bNo = exitLayout.findViewById(R.id.no);
        ImageView close = exitLayout.findViewById(R.id.pzouhdVauem);
        exitDialog.setContentView(exitLayout);
        if (hostActivity != null && !hostActivity.isFinishing()) {
            exitDialog.show();
        }
        // YES
        bYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();
                // Marks the app as not running before finishAffinity closes every activity in this
                // task.
                appUtils.setAppRunning(getApplicationContext(), false);
                finishAffinity();
            }
        });

        // Mas aplicaciones
        bMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();
                if (analyticsTracker != null)
                    analyticsTracker.logEvent(appContext, "Exit menu", "Button", "More");
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Opens the URL stored in a string resource, then exits the same way as the Yes
                // button.
                i.setData(Uri.parse(getString(R.string.sclosedFaithf)));
                startActivity(i);
                appUtils.setAppRunning(getApplicationContext(), false);
                finishAffinity();
            }
        });

        // NO
        bNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });

        // Cerrar
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitDialog != null)
                    exitDialog.dismiss();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call below.
        setContentView(R.layout.kindred_seven);
        hostActivity = KingdoAvenge.this;
        appUtils.applyWindowStyle(appContext, getWindow());

        //Referencias
        tabFirst = findViewById(R.id.bsesacPreord);
        tabSecond = findViewById(R.id.kprayedAppoint);
        tabThird = findViewById(R.id.uholocauOutside);
        // Throws NumberFormatException if the resource is not an integer.
        pageSize = Integer.parseInt(appContext.getString(R.string.jtabernBrought));
        LinearLayout baseLayout = findViewById(R.id.thypocrEpistle); //base layout
        // A first group of fewer than 30 books hides the base layout.
        if (pageSize < 30) {
            baseLayout.setVisibility(LinearLayout.GONE);
        }

        // Preferencias
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        ChaananThirt.mode = prefs.getString("kxatcnBulloc", "DEFAULT");
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.mjemaiWherea))); //Tamaño fuente
        lastBook = prefs.getInt("lastBook", 0); //ultimo libro leido
        String lastTab = prefs.getString("lastTab", "bsesacPreord"); // ultima tab leida
        int numRun = prefs.getInt("numRun", 0); //Numero sesiones
        int isAlarm = prefs.getInt("isAlarm", 0); //Alarma Lectura diaria
        modType = prefs.getInt("modType", 1); // Nocturno
        String verTime = sp.getString("verTime", appUtils.getDefaultVerseTime());// Lectura diaria
        pendingExtra = prefs.getString("ExtraData", ""); // Preferencia para extras
        int rateMeNow = prefs.getInt("rateMeNow", 0); // Ok a Calificacion
        int rateMeTool = prefs.getInt("rateMeTool", 0); // Ok a rating del TOOLTIP
        // Current permission states are written to the default preferences on every creation, so
        // that file reflects the latest check.
        boolean perm_location = EasyPermissions.hasPermissions(hostActivity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean perm_phone = EasyPermissions.hasPermissions(hostActivity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        boolean perm_overlay = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Settings.canDrawOverlays(appContext) : false;

        sp.edit().putBoolean("pref_perm_location", perm_location).apply();
        sp.edit().putBoolean("pref_perm_state", perm_phone).apply();
        sp.edit().putBoolean("pref_perm_overlay", perm_overlay).apply();
        // With readAgain false, the defaults from R.xml.pref are applied only if they were never
        // applied before, so user changes are kept.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        prefsEditor = prefs.edit();

        //Modo Nocturno
        AppCompatDelegate.setDefaultNightMode(modType);

        // Parametros recibidos
        Bundle extras = getIntent().getExtras();
        // Any other extras without "Ref" leave referenceName null, which the next check resets to
        // "nulo".
        if (extras != null && !extras.isEmpty()) {
            referenceName = extras.getString("Ref");
        }
        if (referenceName == null || referenceName.isEmpty()) {
            referenceName = "nulo";
        }

        appUtils.setupCardAlarm(appContext.getApplicationContext());
        appUtils.initServices(appContext.getApplicationContext());
        if (analyticsTracker != null)
            analyticsTracker.logScreenView(this, "Home");


        // Runs only on a fresh start from the splash or intro screen. A recreate, such as the one
        // after toggling night mode, passes a saved state and skips session counting and prompts.
        if (savedInstanceState == null && (referenceName.equals("Splash") || referenceName.equals("IntroActivity"))) {
            //Conteo de sesiones
            numRun++;
            prefs.edit().putInt("numRun", numRun).apply();

            // Alarma - Lectura diaria
            if (isAlarm == 0) {
                if (getResources().getString(R.string.abushelCdhwm).equals("1")) {
                    String[] timeParts = verTime.split(":");
                    int minutes = Integer.parseInt(timeParts[1]);
                    int hours = Integer.parseInt(timeParts[0]);
                    appUtils.scheduleAlarm(1, hours + ":" + minutes, appContext, "day", "mhxiberzell.ConfounAwzgf", 1, "verTime");
                    prefs.edit().putInt("isAlarm", 1).apply();
                }
            }

            // ToolTip Calificanos
            if (rateMeTool == 0) {
                // Shows the tooltip on even sessions from 2 on (2, 4, 6, …) until rateMeTool
                // becomes nonzero.
                if (numRun >= 2 && (numRun % 2) == 0) {
                    toolDialog = appUtils.showRateTooltip(appContext, "tool");
                }
            }

            // Calificanos
            if (rateMeNow == 0) {
                // The rating dialog appears only on the listed session counts, and only when
                // canShowRateDialog allows it and an analytics tracker exists.
                if (numRun == 3 || numRun == 5 || numRun == 7 || numRun == 11 || numRun == 15 || numRun == 19
                        || numRun == 23 || numRun == 27 || numRun == 33 || numRun == 39 || numRun == 45) {
                    if (appUtils.canShowRateDialog(appContext)) {
                        if (referenceName != null && analyticsTracker != null) {
                            playDialog = appUtils.showRateDialog(appContext, this);
                        }
                    }
                }
            }
        }

        //Configuracion acction bar
        final ActionBar actionbar = getSupportActionBar();
        // titleView is assigned only inside this block, yet its click listener is set later
        // without a check, so the activity depends on having an action bar.
        if (actionbar != null) {
            LayoutInflater inflater = LayoutInflater.from(KingdoAvenge.this);
            @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.paths_thereo, null);
            titleView = v.findViewById(R.id.cunfaithWhole);
            actionbar.setDisplayShowTitleEnabled(false);
            actionbar.setCustomView(v);
            actionbar.setDisplayShowCustomEnabled(true);
            actionbar.setElevation(0);
            titleView.setText(getResources().getString(R.string.kfeebleTempes));
        }

        // Inicializae gridview y el adaptador list+view
        bookGrid = findViewById(R.id.aturniUnjus);
        bookGrid.setTextFilterEnabled(true);
        bookGrid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Must run before the loader starts so that onCreateLoader queries the restored tab's URI
        // instead of the default.
        selectTab(lastTab, bookGrid); //Pestaña seleccionada

        // List.Adapter Cursor
        LoaderManager.getInstance(hostActivity).initLoader(112, null, this);
        // Starts with no cursor; the first cursor arrives through onLoadFinished, which maps the
        // "nombre" column to the item text view.
        bookAdapter = new GridCursorAdapter(
                appContext,
                R.layout.truth_enduret,
                null,
                fromColumns,
                toViewIds,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

        };
        bookGrid.setAdapter(bookAdapter);

        // Listener pestanas
        tabFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the tab is saved, selectTab switches currentUri, and only then
                // does restartLoader discard the old query and run a new one on the new URI.
                appUtils.animateView(bookGrid, 1000);
                prefsEditor.putString("lastTab", "bsesacPreord").apply();
                selectTab("bsesacPreord", bookGrid);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, KingdoAvenge.this);
            }
        });

        tabSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appUtils.animateView(bookGrid, 1000);
                prefsEditor.putString("lastTab", "kprayedAppoint").apply();
                selectTab("kprayedAppoint", bookGrid);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, KingdoAvenge.this);
            }
        });

        tabThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appUtils.animateView(bookGrid, 1000);
                prefsEditor.putString("lastTab", "uholocauOutside").apply();
                selectTab("uholocauOutside", bookGrid);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, KingdoAvenge.this);
            }
        });

        // Listener grid
        bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // For a CursorAdapter the id is the row's _id column, so the value saved as lastBook
            // and passed as "Book" is the database id, not the grid position.
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                selectedBookView = v.findViewById(R.id.gindigAmalec);
                String bookName = selectedBookView.getText().toString();
                // apply() writes asynchronously, so the saved book survives even if the next
                // screen is opened immediately.
                prefsEditor.putInt("lastBook", (int) id);//libro seleccionado
                prefsEditor.apply();
                v.setSelected(true);
                Intent i = new Intent(KingdoAvenge.this, GreecCoven.class);
                i.putExtra("Book", (int) id);
                i.putExtra("BookName", bookName);
                startActivity(i);
            }
        });

        // CLICK TIPO PLAY
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating dialog opens from the title only when an analytics tracker exists;
                // otherwise the tap does nothing.
                if (analyticsTracker != null) {
                    analyticsTracker.logEvent(appContext, "Home title", "Click", "Play");
                    playDialog = appUtils.showRateDialog(appContext, KingdoAvenge.this);
                }
            }
        });

        // Swipes on the grid move between tabs: a right swipe goes to the previous tab and a left swipe to the next.
        OnSwipeTouchListener gestureListener = new OnSwipeTouchListener(this) {

            @Override
            public void onSwipeRight() {
                moveToAdjacentTab("prev");
            }

            @Override
            public void onSwipeLeft() {
                moveToAdjacentTab("next");
            }
        };
        // The swipe listener is attached to the grid, so swipes must start on the grid to switch
        // tabs.
        bookGrid.setOnTouchListener(gestureListener);

        appUtils.requestNotificationPermission(ChaananThirt.getInstance());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The store and video items stay visible only when their feature flags are enabled, and
        // the night item's title changes when night mode is on.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.sprin_consume, menu);
        MenuItem nightItem = menu.findItem(R.id.menu_night);
        MenuItem menu_store = menu.findItem(R.id.menu_store);
        MenuItem menu_video = menu.findItem(R.id.menu_video);

        //Ocultar tienda
        if (!appUtils.isFeatureEnabled(appContext, "str"))
            menu_store.setVisible(false);
        if (!appUtils.isFeatureEnabled(appContext, "vid"))
            menu_video.setVisible(false);

        // Modo Nocturno
        if (modType == 2)
            nightItem.setTitle(getResources().getString(R.string.mwitheQoiuk));
        return true;
    }

    @Override
    public void onDestroy() {
        // Releases what this activity holds: the adapter, its cursor, the three dialogs and any
        // pending scroll.
        super.onDestroy();
        appUtils.setActivityActive(false, this);
        pendingExtra = null;

        if (bookGrid != null)
            bookGrid.setAdapter(null);
        if (bookAdapter != null)
            bookAdapter.swapCursor(null);

        if (adapterListener != null) {
            adapterListener = null;
        }

        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (playDialog != null) {
            playDialog.dismiss();
            playDialog.cancel();
        }
        if (toolDialog != null) {
            toolDialog.dismiss();
            toolDialog.cancel();
        }
        if (bookGrid != null && scrollRunnable != null) {
            bookGrid.removeCallbacks(scrollRunnable);
        }
        // Clears the ExtraData key in the file named BiblePreferences, the same key name onCreate
        // reads through prefs.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
        sp.edit().putString("ExtraData", "").apply(); // Limpiar las preferencias rapidas
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent nextActivity;
        int itemId = item.getItemId();

        if (itemId == R.id.menu_fav) {
            // Favoritos
            if (analyticsTracker != null)
                analyticsTracker.logEvent(appContext, "Home menu", "Click", "Favorites");
            nextActivity = new Intent(this, ConfinHimsel.class);
        } else if (itemId == R.id.menu_notes) {
            // Notas
            if (analyticsTracker != null)
                analyticsTracker.logEvent(appContext, "Home menu", "Click", "Notes");
            nextActivity = new Intent(this, JosephTestim.class);
        } else if (itemId == R.id.menu_high) {
            // Destacados
            if (analyticsTracker != null)
                analyticsTracker.logEvent(appContext, "Home menu", "Click", "Marked");
            nextActivity = new Intent(this, CaptivSongs.class);
        } else if (itemId == R.id.menu_daily) {
            // Lectura diaria
            if (analyticsTracker != null)
                analyticsTracker.logEvent(appContext, "Chapter menu", "Click", "Daily");
            nextActivity = new Intent(this, RegarChariot.class);
            ArrayList<String> verse = appUtils.getDailyVerse(appContext);
            // Reads fields 0 to 5 and 7 of the daily verse list. An empty list opens the verse
            // screen without extras, just like the random item. A non-numeric field throws
            // NumberFormatException.
            if (verse.size() > 0) {
                // Recuperar los datos del versiculo diario
                int numChapters = Integer.parseInt(verse.get(0));
                String verseText = verse.get(1);
                int bookId = Integer.parseInt(verse.get(2));
                String bookName = verse.get(3);
                int verseNumber = Integer.parseInt(verse.get(4));
                int chapterNumber = Integer.parseInt(verse.get(5));
                int imgBg = Integer.parseInt(verse.get(7));
                nextActivity.putExtra("ChapQuant", numChapters);
                nextActivity.putExtra("v_text", verseText);
                nextActivity.putExtra("b_name", bookName);
                nextActivity.putExtra("v_number", verseNumber);
                nextActivity.putExtra("c_number", chapterNumber);
                nextActivity.putExtra("b_id", bookId);
                nextActivity.putExtra("imgBg", imgBg);
                nextActivity.putExtra("from", "daily");
            }
        } else if (itemId == R.id.menu_random) {
            // Versiculo al azar
            if (analyticsTracker != null)
                analyticsTracker.logEvent(appContext, "Chapter menu", "Click", "Random");
            nextActivity = new Intent(this, RegarChariot.class);
        } else if (itemId == R.id.menu_night) {
            // Modo nocturno
            if (analyticsTracker != null)
                analyticsTracker.logEvent(appContext, "Home menu", "Click", "Night");
            // 2 switches to light, 1 switches to night, and any other stored value is reset to
            // light. The choice is saved before recreate() so the new instance reads it in
            // onCreate.
            if (modType == 2) {
                // Claro
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else {
                if (modType == 1) {
                    // Nocturno
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    modType = 2;
                } else {
                    // Claro
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    modType = 1;
                }
            }
            prefs.edit().putInt("modType", modType).apply();
            if (hostActivity != null && !hostActivity.isFinishing()) {
                hostActivity.recreate();
            }
            return true;
        } else if (itemId == R.id.menu_rateus) {
            // Calificanos
            if (analyticsTracker != null)
                analyticsTracker.logEvent(appContext, "Home menu", "Click", "Rate Us");
            appUtils.rateApp(appContext);
            return true;
        } else if (itemId == R.id.menu_more) {
            // Mas apps
            if (analyticsTracker != null)
                analyticsTracker.logEvent(appContext, "Home menu", "Click", "More apps");
            nextActivity = new Intent(Intent.ACTION_VIEW);
            nextActivity.setData(Uri.parse(getResources().getString(R.string.sclosedFaithf)));
        } else if (itemId == R.id.menu_feedback) {
            // Sugerencias
            if (analyticsTracker != null)
                analyticsTracker.logEvent(appContext, "Home menu", "Click", "Feedback");
            Intent feedback_intent = new Intent(android.content.Intent.ACTION_SEND);
            feedback_intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.dinstrucHandm)});
            feedback_intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.rrejoiceRiche) + ": " + getPackageName());
            // With the message/rfc822 type, the chooser lists apps that send email.
            feedback_intent.setType("message/rfc822");
            nextActivity = Intent.createChooser(feedback_intent, getResources().getString(R.string.bfountaLearn));
        } else if (itemId == R.id.menu_settings) {
            // Configuracion
            if (analyticsTracker != null)
                analyticsTracker.logEvent(appContext, "Home menu", "Click", "Settings");
            nextActivity = new Intent(this, SyriansLearnin.class);
        } else if (itemId == R.id.menu_ads) {
            // Quitar anuncios
            if (analyticsTracker != null)
                analyticsTracker.logEvent(appContext, "Home menu", "Click", "Remove ads");
            // Opens the remove-ads screen only when both string resources are non-empty; otherwise
            // the tap is handled and nothing else happens.
            if (!getResources().getString(R.string.fiqckHigh).equals("") &&
                    !getResources().getString(R.string.tcontendDesires).equals("")) {
                nextActivity = new Intent(this, ThitherLatche.class);
            } else {
                return true;
            }
        } else if (itemId == R.id.menu_store) {
            // Tienda
            if (analyticsTracker != null)
                analyticsTracker.logEvent(appContext, "Home menu", "Click", "Store");
            appUtils.openFeature(appContext, "str");
            return true;
        } else if (itemId == R.id.menu_video) {
            // Video
            if (analyticsTracker != null)
                analyticsTracker.logEvent(appContext, "Home menu", "Click", "Video");
            appUtils.openFeature(appContext, "vid");
            return true;
        } else if (itemId == R.id.menu_share) {
            // Compartir app
            if (analyticsTracker != null)
                analyticsTracker.logEvent(appContext, "Home menu", "Click", "Share app");
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.vmightyMoabite));
            i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.zdeprivEliseus) +
                    "\n https://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName());
            i.setType("text/plain");
            nextActivity = Intent.createChooser(i, getResources().getString(R.string.gnortherWhilst));
        } else {
            return true;
        }
        startActivity(nextActivity);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a scroll still waiting in its 500 ms delay, so it cannot run while the activity
        // is in the background.
        if (bookGrid != null && scrollRunnable != null) {
            bookGrid.removeCallbacks(scrollRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // finish() does not stop this method, so the code below still runs afterward.
        if (appUtils.shouldFinish(this)) {
            finish();
        }

        // Builds a string such as "1.3f" from fontSize 3, which Float.parseFloat reads as 1.3.
        float fSize = Float.parseFloat("1." + fontSize + "f");
        appUtils.applyFontScale(this, getResources().getConfiguration(), fSize);
        if (pendingExtra != null && !pendingExtra.equals("")) {
            Intent nextActivity = null;

            // A value that matches none of the cases leaves nextActivity null, so pendingExtra and
            // the preference are kept and the same value is checked on the next resume.
            switch (pendingExtra) {
                case "Favorites":
                    // Seccion de favoritos
                    nextActivity = new Intent(appContext, ConfinHimsel.class);
                    break;
                case "Notes":
                    // Seccion de notas
                    nextActivity = new Intent(appContext, JosephTestim.class);
                    break;
                case "Random":
                    // Versiculo al azar
                    nextActivity = new Intent(appContext, RegarChariot.class);
                    break;
                case "Daily":
                    // Versiculo del dia
                    nextActivity = new Intent(appContext, RegarChariot.class);
                    ArrayList<String> verse = appUtils.getDailyVerse(appContext);
                    if (verse.size() > 0) {
                        // Recuperar los datos del versiculo diario
                        int numChapters = Integer.parseInt(verse.get(0));
                        String verseText = verse.get(1);
                        int bookId = Integer.parseInt(verse.get(2));
                        String bookName = verse.get(3);
                        int verseNumber = Integer.parseInt(verse.get(4));
                        int chapterNumber = Integer.parseInt(verse.get(5));
                        int imgBg = Integer.parseInt(verse.get(7));
                        nextActivity.putExtra("ChapQuant", numChapters);
                        nextActivity.putExtra("v_text", verseText);
                        nextActivity.putExtra("b_name", bookName);
                        nextActivity.putExtra("v_number", verseNumber);
                        nextActivity.putExtra("c_number", chapterNumber);
                        nextActivity.putExtra("b_id", bookId);
                        nextActivity.putExtra("imgBg", imgBg);
                        nextActivity.putExtra("from", "daily");
                    }
                    break;

                case "Settings":
                    // Configuracion
                    nextActivity = new Intent(appContext, SyriansLearnin.class);
                    break;
            }
            if (nextActivity != null) {
                // Cleared both in memory and in prefs before the launch, so returning to this
                // screen does not open the same section again.
                pendingExtra = null;
                prefs.edit().putString("ExtraData", "").apply();// Sets the Extra Data to ""
                nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(nextActivity);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked again here as well as in onResume, so the activity can close before it becomes
        // visible.
        if (appUtils.shouldFinish(this)) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The default list is used if no tab has set a URI yet. Loader id 112 is the only id this
        // activity uses, and args are ignored; the query asks for all columns with no selection or
        // sort order.
        if (currentUri == null) {
            currentUri = BibleContentProvider.getInstance().booksUri;
        }
        return new CursorLoader(hostActivity, currentUri, null, null, null, null);
    }
}
