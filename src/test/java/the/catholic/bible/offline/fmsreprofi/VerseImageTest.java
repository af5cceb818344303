/*
 * Robolectric tests of the RegarChariot verse screen compare what it shows with rows read directly
 * from bible.db, and check the intents its controls start. A plain intent shows a random sent
 * blessing, and each refresh swaps it. A "daily" intent from KingdoAvenge's menu shows
 * AppUtils.getDailyVerse, and its refresh keeps that verse. A "call" intent shows a random verse.
 * Further tests check the share buttons' chooser intents and cached image, and check that the web
 * banner and ad container stay empty when the device is offline, the app is purchased, or noBanner
 * is set.
 */
package the.catholic.bible.offline.fmsreprofi;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

import the.catholic.bible.offline.KingdoAvenge;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.TestSupport;
import the.catholic.bible.offline.activities.VersesActivity;
import the.catholic.bible.offline.intercalve.AppUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The verse image screen (RegarChariot): which verse it shows, refresh, the reader link, sharing and its ads. */
@RunWith(RobolectricTestRunner.class)
public class VerseImageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A fresh database copy for this test's app (the helper is a process-wide singleton). */
    @Before
    public void freshDatabase() throws Exception {
        TestSupport.freshDatabase();
    }

    /**
     * Settling after setup lets the verse lookup and the ad chain run before any assertion.
     */
    private RegarChariot open(Intent intent) {
        RegarChariot screen = Robolectric.buildActivity(RegarChariot.class, intent).setup().get();
        TestSupport.settle();
        return screen;
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The blessing rows sent `sent` times, as "Book c:v" -> [text, libros._id, chapter count]. */
    private String[] blessed(String reference) {
        // The query joins bless to libros on book_number, then to versiculos on book, chapter and
        // verse. It matches the displayed reference, built as nombre, space, chapter, colon,
        // verse, and keeps only rows with sent > 0. For example, "Genesis 1:3" matches the bless
        // row with chapter 1 and verse 3 in the book named Genesis. Both the read-only database
        // and the cursor close through try-with-resources.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("bible.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT v.texto, l._id, (SELECT count(DISTINCT capitulo) FROM versiculos WHERE libro = l._id) "
                     + "FROM bless b JOIN libros l ON l.book_number = b.book JOIN versiculos v ON v.libro = l._id "
                     + "AND v.capitulo = b.chapter AND v.numero = b.verse WHERE l.nombre || ' ' || b.chapter || ':' || b.verse = ? AND b.sent > 0",
                     new String[]{reference})) {
            // A shown verse that is not a sent blessing fails with its reference in the message.
            assertTrue("a sent blessing " + reference, c.moveToFirst());
            return new String[]{c.getString(0), c.getString(1), c.getString(2)};
        }
    }

    /**
     * Pops the oldest started intent not yet read, or null when none is left; each call consumes
     * one.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void randomVerseFromTheDatabaseRefreshesAndOpensTheReaderThere() {
        RegarChariot screen = open(new Intent(app, RegarChariot.class));
        View card = screen.findViewById(R.id.opursuedAssyri);
        TextView verse = screen.findViewById(R.id.yjustifStren);
        String reference = text(screen, R.id.idevoureDedica);
        String[] row = blessed(reference);
        // The verse view wraps the row's text in double quotes.
        assertEquals("\"" + row[0] + "\"", verse.getText().toString());
        assertTrue(card.getBackground() instanceof ColorDrawable);
        // the 170 dp ad area gives the 14 sp band
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, screen.getResources().getDisplayMetrics()),
                verse.getTextSize(), 0.01f);
        // the ad chain (AdMob banner, Facebook, AdMob native ... all failing) ends in the web banner
        WebView banner = screen.findViewById(R.id.invgpThorns);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner URL is R.string.uteethZabulon, then "a/", then the package name and
        // ".banner.html".
        assertEquals(app.getString(R.string.uteethZabulon) + "a/" + app.getPackageName() + ".banner.html",
                shadowOf(banner).getLastLoadedUrl());
        // the banner page stays in place; its links open outside
        assertFalse(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, shadowOf(banner).getLastLoadedUrl()));
        // Any other URL is claimed by the client and started as an outside activity whose data is
        // that URL.
        assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "https://example.org/app"));
        assertEquals("https://example.org/app", next().getDataString());

        // the refresh control is there for a random verse; every refresh brings another blessing
        View refresh = screen.findViewById(R.id.hwithouCrucif);
        assertFalse(text(screen, R.id.hwithouCrucif).isEmpty());
        // In each of five rounds the card must get a new background object and a different
        // reference. The new reference must again be a sent blessing whose text appears in the
        // verse view.
        for (int i = 0; i < 5; i++) {
            Object background = card.getBackground();
            refresh.performClick();
            assertNotSame(background, card.getBackground());
            assertNotEquals(reference, text(screen, R.id.idevoureDedica));
            reference = text(screen, R.id.idevoureDedica);
            row = blessed(reference);
            assertTrue(verse.getText().toString().contains(row[0]));

            (i % 2 == 0 ? verse : screen.findViewById(R.id.idevoureDedica)).performClick();
            Intent reader = next();
            assertEquals(VersesActivity.class.getName(), reader.getComponent().getClassName());
            assertEquals(reference, reader.getStringExtra("BookName") + " " + reader.getIntExtra("Chap", 0) + ":" + reader.getIntExtra("Ver", 0));
            assertEquals(Integer.parseInt(row[1]), reader.getIntExtra("Book", 0));
            assertEquals(Integer.parseInt(row[2]), reader.getIntExtra("ChapQuant", 0));
        }

        screen.findViewById(R.id.dinhabHeresy).performClick();
        assertEquals(KingdoAvenge.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void dailyVerseFromTheHomeMenuKeepsItsVerseOnRefresh() {
        KingdoAvenge home = Robolectric.buildActivity(KingdoAvenge.class).setup().get();
        TestSupport.settle();
        // Clears intents started while home was set up, so next() returns the one from the menu.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(home).clickMenuItem(R.id.menu_daily);
        Intent daily = next();
        assertEquals("daily", daily.getStringExtra("from"));
        // As used below, the list holds: 0 chapter count, 1 text, 2 book id, 3 book name, 4 verse,
        // 5 chapter, 7 background index.
        java.util.List<String> stored = AppUtils.INSTANCE.getDailyVerse(app);

        RegarChariot screen = open(daily);
        // Note that chapter comes from index 5 and verse from index 4, for example "Ruth 2:4".
        String reference = stored.get(3) + " " + stored.get(5) + ":" + stored.get(4);
        assertEquals("\"" + stored.get(1) + "\"", text(screen, R.id.yjustifStren));
        assertEquals(reference, text(screen, R.id.idevoureDedica));
        View card = screen.findViewById(R.id.opursuedAssyri);
        // The card colour must match the drawable that AppUtils.getBackgroundDrawable gives for
        // index 7.
        assertEquals(((ColorDrawable) AppUtils.INSTANCE.getBackgroundDrawable(app, Integer.parseInt(stored.get(7)))).getColor(),
                ((ColorDrawable) card.getBackground()).getColor());

        Object background = card.getBackground();
        // The daily screen's refresh is hdropAscal. It replaces the background but keeps the
        // reference.
        screen.findViewById(R.id.hdropAscal).performClick();
        assertNotSame(background, card.getBackground());
        assertEquals(reference, text(screen, R.id.idevoureDedica));

        screen.findViewById(R.id.idevoureDedica).performClick();
        Intent reader = next();
        assertEquals(Integer.parseInt(stored.get(2)), reader.getIntExtra("Book", 0));
        assertEquals(Integer.parseInt(stored.get(0)), reader.getIntExtra("ChapQuant", 0));
        assertEquals(Integer.parseInt(stored.get(4)), reader.getIntExtra("Ver", 0));
    }

    /** A call shows a random verse, which opens the reader with its book's chapters. */
    @Test
    public void callShowsARandomVerseThatOpensTheReader() {
        RegarChariot screen = open(new Intent(app, RegarChariot.class).putExtra("from", "call"));
        String reference = text(screen, R.id.idevoureDedica);
        screen.findViewById(R.id.yjustifStren).performClick();
        // The reader's ChapQuant must equal the chapter count of the shown verse's book.
        assertEquals(Integer.parseInt(blessed(reference)[2]), next().getIntExtra("ChapQuant", 0));
    }

    @Test
    public void shareSendsTheSavedImageWithItsTextOrTextAlone() throws Exception {
        RegarChariot screen = open(new Intent(app, RegarChariot.class));
        String reference = text(screen, R.id.idevoureDedica);

        // no app takes an image: the text goes alone
        screen.findViewById(R.id.fplayedFamines).performClick();
        // The share intent is carried inside the started intent as EXTRA_INTENT. With no image
        // handler installed, it falls back to text/plain without a stream.
        Intent sent = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", sent.getType());
        assertNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(reference));

        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        String[] apps = {"com.facebook.katana", "com.whatsapp", "com.instagram.android"};
        for (String pkg : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            pm.installPackage(info);
            ComponentName share = new ComponentName(pkg, pkg + ".Share");
            pm.addActivityIfNotPresent(share);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("image/*");
            pm.addIntentFilterForActivity(share, filter);
        }
        // Buttons pair with targets by index: the first gives a chooser with no package, and the
        // rest target the three installed packages in order.
        int[] buttons = {R.id.snbvpfClear, R.id.qbrotherThanks, R.id.kknownCovet, R.id.rsentesGrands};
        String[] targets = {null, apps[0], apps[1], apps[2]};
        File images = new File(app.getCacheDir(), "images");
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            Intent chooser = next();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(targets[i], sent.getPackage());
            assertEquals("image/jpeg", sent.getType());
            assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(reference));
        }
        // All four image shares leave exactly one non-empty file; listFiles gives null if the
        // folder is missing, which would throw here.
        File[] saved = images.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void noAdsWhenOfflinePaidOrWithoutBanner() {
        // The network and preferences persist across cases. Each online case removes both keys and
        // sets only its own, so an earlier case cannot hide ads for a later one.
        String[] cases = {"offline", "isPurchased", "noBanner"};
        for (String c : cases) {
            if (c.equals("offline")) {
                shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            } else {
                shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                        org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
                app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit().remove("isPurchased").remove("noBanner").putBoolean(c, true).apply();
            }
            RegarChariot screen = open(new Intent(app, RegarChariot.class));
            WebView banner = screen.findViewById(R.id.invgpThorns);
            assertEquals(c, View.GONE, banner.getVisibility());
            assertNull(c, shadowOf(banner).getLastLoadedUrl());
            // The case name is the failure message; an empty bflighAscend means no native ad was
            // added.
            assertEquals(c, 0, ((android.view.ViewGroup) screen.findViewById(R.id.bflighAscend)).getChildCount());
        }
    }
}
