/*
 * Robolectric tests drive the ThitherLatche screen through its buy and manage controls, and read
 * the results from the "BiblePreferences" file, toasts, dialogs and started activities. One test
 * follows a buy that ends in an error toast. It then reports a purchase through
 * BillingProcessor.completePurchaseForTest and checks the stored record, the push re-registration,
 * the restart dialog and the manage link. The other test removes the network, shows that both
 * controls do nothing, and then sets isPurchased to see buy disabled.
 */
package the.catholic.bible.offline.fmsreprofi;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.Button;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import the.catholic.bible.offline.R;
import the.catholic.bible.offline.TestSupport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The subscription screen (ThitherLatche) with the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The screen writes this same file; the tests read isPurchased, purchaseInfo, userId and
     * registration_id from it.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

    @Before
    public void freshDatabase() throws Exception {
        TestSupport.freshDatabase();
    }

    private ThitherLatche open() {
        // setup() takes the activity through create, start, resume and visible, so its controls
        // exist before any click.
        ThitherLatche screen = Robolectric.buildActivity(ThitherLatche.class, new Intent(app, ThitherLatche.class)).setup().get();
        TestSupport.settle();
        return screen;
    }

    @Test
    public void buyEndsInTheErrorAndAReportedPurchaseIsStoredAndSentThenRestart() {
        String sku = app.getString(R.string.fiqckHigh);
        ThitherLatche screen = open();
        screen.findViewById(R.id.buy).performClick();
        TestSupport.settle();
        // A click alone buys nothing: only the error toast appears, and neither purchase key is
        // written.
        assertEquals(app.getString(R.string.uentryDothan), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("isPurchased", false));
        assertFalse(prefs.contains("purchaseInfo"));

        // Clearing registration_id first means that a non-empty value after the purchase shows
        // registration ran again.
        prefs.edit().remove("registration_id").apply();
        assertTrue(BillingProcessor.completePurchaseForTest(sku) >= 1);
        TestSupport.settle();
        assertTrue(prefs.getBoolean("isPurchased", false));
        // split takes a regex, so the pipe is escaped. The record has six fields: userId, sku, an
        // order id starting "GPA.TEST-", two unchecked fields, and the signature.
        String[] info = prefs.getString("purchaseInfo", "").split("\\|");
        assertEquals(6, info.length);
        assertEquals(prefs.getString("userId", null), info[0]);
        assertEquals(sku, info[1]);
        assertTrue(info[2].startsWith("GPA.TEST-"));
        assertEquals("test-signature", info[5]);
        // ShouldBenjami registers the push token again (which sends purchaseInfo to the app server)
        assertFalse(prefs.getString("registration_id", "").isEmpty());
        // The restart dialog is recognised by its R.id.hjebusitFounde view.
        Dialog restart = ShadowDialog.getLatestDialog();
        assertTrue(restart.isShowing());
        assertNotNull(restart.findViewById(R.id.hjebusitFounde));

        // Manage opens an ACTION_VIEW intent to the store's subscriptions page, with the sku and
        // this app's package as query values.
        screen.findViewById(R.id.odragoRvzos).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?sku=" + sku + "&package=" + app.getPackageName(),
                store.getDataString());
    }

    @Test
    public void offlineBuyAndManageDoNothingAndAPurchaseDisablesBuy() {
        // A null active network makes every screen opened later in this test see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ThitherLatche offline = open();
        offline.findViewById(R.id.buy).performClick();
        TestSupport.settle();
        // No toast at all means the offline buy did nothing, not even show the error.
        assertNull(ShadowToast.getLatestToast());
        offline.findViewById(R.id.odragoRvzos).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        prefs.edit().putBoolean("isPurchased", true).apply();
        // Only a screen opened after isPurchased is set shows buy disabled.
        assertFalse(((Button) open().findViewById(R.id.buy)).isEnabled());
    }
}
