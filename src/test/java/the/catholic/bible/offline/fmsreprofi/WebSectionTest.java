/*
 * Robolectric tests of RejoiChrist, a screen that loads R.string.uteethZabulon followed by a
 * section key and "/" into its WebView. The first test starts it from KingdoAvenge's store and
 * video menu items and checks the title, the URL, hiding after a load error, links loading in
 * place, and Back walking the history before finishing. The second shows that without a key, or
 * when offline, only a message appears and nothing loads. The third checks how the WebViewClient
 * routes mail, phone, SMS, map, WhatsApp and plain web links.
 */
package the.catholic.bible.offline.fmsreprofi;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import the.catholic.bible.offline.KingdoAvenge;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.TestSupport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The web sections (RejoiChrist): "str" and "vid" from the home menu, offline, links and Back. */
@RunWith(RobolectricTestRunner.class)
public class WebSectionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() throws Exception {
        TestSupport.freshDatabase();
    }

    private RejoiChrist open(Intent intent) {
        RejoiChrist screen = Robolectric.buildActivity(RejoiChrist.class, intent).setup().get();
        // Settling after setup lets the initial page load be recorded before assertions.
        TestSupport.settle();
        return screen;
    }

    /**
     * Searches depth-first through the view tree for a TextView whose text equals the given string
     * exactly. It is used on the decor view to find the message.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void sectionsFromTheHomeMenuLoadTheirPageAndBackWalksItsHistory() {
        KingdoAvenge home = Robolectric.buildActivity(KingdoAvenge.class).setup().get();
        TestSupport.settle();
        // The three arrays line up by index: menu item, section key, expected title.
        int[] items = {R.id.menu_store, R.id.menu_video};
        String[] keys = {"str", "vid"};
        String[] titles = {"Store", "Videos"};
        for (int i = 0; i < items.length; i++) {
            // Clearing first makes the next started activity the section opened by this menu
            // click.
            shadowOf(app).clearNextStartedActivities();
            shadowOf(home).clickMenuItem(items[i]);
            Intent section = shadowOf(app).getNextStartedActivity();
            RejoiChrist screen = open(section);
            TextView title = screen.getSupportActionBar().getCustomView().findViewById(R.id.cunfaithWhole);
            assertEquals(titles[i], title.getText().toString());
            WebView web = screen.findViewById(R.id.dflowethBesee);
            // For example, the video item loads the base string followed by "vid/".
            String page = app.getString(R.string.uteethZabulon) + keys[i] + "/";
            assertEquals(page, shadowOf(web).getLastLoadedUrl());
            // a page that failed is hidden; the next page that loads shows again
            WebViewClient client = shadowOf(web).getWebViewClient();
            client.onPageStarted(web, page, null);
            client.onReceivedError(web, -2, "offline", page);
            client.onPageFinished(web, page);
            assertEquals(View.INVISIBLE, web.getVisibility());
            // A new onPageStarted must clear the earlier error, so a clean load shows the page
            // again.
            client.onPageStarted(web, page, null);
            client.onPageFinished(web, page);
            assertEquals(View.VISIBLE, web.getVisibility());

            // a link in the page loads in place; Back returns to the section page, then leaves
            String link = page + "item-" + i;
            // false lets the WebView load the link itself.
            assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
            // History is pushed by hand with two entries. The first Back calls goBack once and
            // keeps the screen; the second Back finishes it.
            shadowOf(web).pushEntryToHistory(page);
            shadowOf(web).pushEntryToHistory(link);
            screen.onBackPressed();
            assertFalse(screen.isFinishing());
            assertEquals(1, shadowOf(web).getGoBackInvocations());
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void offlineOrWithoutAKeyOnlyTheMessageShows() {
        // The same message R.string.vointmeCalves appears in both cases.
        String message = app.getString(R.string.vointmeCalves);
        // the message is a long snackbar (2.75 s), so look while it shows
        RejoiChrist noKey = Robolectric.buildActivity(RejoiChrist.class, new Intent(app, RejoiChrist.class)).setup().get();
        // Idling 500 ms runs the main looper far enough for the snackbar to show, but stays short
        // of its dismissal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shows(noKey.getWindow().getDecorView(), message));
        assertNull(shadowOf((WebView) noKey.findViewById(R.id.dflowethBesee)).getLastLoadedUrl());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Even with a valid key, the missing network shows the message and loads nothing.
        RejoiChrist offline = Robolectric.buildActivity(RejoiChrist.class, new Intent(app, RejoiChrist.class).putExtra("whoUrl", "str")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shows(offline.getWindow().getDecorView(), message));
        assertNull(shadowOf((WebView) offline.findViewById(R.id.dflowethBesee)).getLastLoadedUrl());
    }

    @Test
    public void mailPhoneSmsAndMapLinksGoOutWhatsappIsDropped() {
        RejoiChrist screen = open(new Intent(app, RejoiChrist.class).putExtra("whoUrl", "vid"));
        WebView web = screen.findViewById(R.id.dflowethBesee);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Clearing here means each check below reads only the intent from its own link.
        shadowOf(app).clearNextStartedActivities();

        // mailto is claimed and wrapped in a chooser. The address goes to the EXTRA_EMAIL array,
        // and the subject and body query values go to EXTRA_SUBJECT and EXTRA_TEXT.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:info@example.org?subject=Hello&body=Peace"));
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent sent = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", sent.getType());
        assertArrayEquals(new String[]{"info@example.org"}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Peace", sent.getStringExtra(Intent.EXTRA_TEXT));

        // Each row gives a link, the expected action and the expected data. tel dials, sms and
        // smsto view the same URI, and map:Rome becomes a maps query with the place as q.
        String[][] out = {{"tel:123", Intent.ACTION_DIAL, "tel:123"}, {"sms:123", Intent.ACTION_VIEW, "sms:123"},
                {"smsto:123", Intent.ACTION_VIEW, "smsto:123"}, {"map:Rome", Intent.ACTION_VIEW, "http://maps.google.com/maps?q=Rome"}};
        for (String[] link : out) {
            assertTrue(link[0], client.shouldOverrideUrlLoading(web, link[0]));
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(link[0], link[1], started.getAction());
            assertEquals(link[0], link[2], started.getDataString());
        }

        // WhatsApp links are claimed but start nothing; web links return false and load in place.
        // The final null shows neither one started an activity.
        assertTrue(client.shouldOverrideUrlLoading(web, "whatsapp://send?text=hi"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.org/page"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
