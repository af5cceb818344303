/*
 * Starts IntroActivity with seven boolean extras and walks it through the shared next button,
 * reading the visible page's title and action view. Helpers consume started activities and close
 * each one with RESULT_CANCELED, so every check sees only what the last step started. One test
 * walks every page, checking the permission requests, the overlay settings intent, the opt-out
 * dialog that writes neverPermissions, and the final move to KingdoAvenge. The other checks which
 * pages appear for given extras and for the "find" and "state" values in BiblePreferences.
 */
package the.catholic.bible.offline.intro;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import the.catholic.bible.offline.KingdoAvenge;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: the intro (IntroActivity, PageAdapter, PermissionStepFragment), and which pages it shows. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The store the intro writes neverPermissions to and reads find and state from. Values written
     * in a test persist across its later start calls.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

    /** The intro as the launcher starts it, with the named flags true and the others false. */
    private IntroActivity start(String... flags) {
        Intent intent = new Intent(app, IntroActivity.class);
        // Every flag is put explicitly, true or false. For example, start("Is_Xiaomi") puts true
        // for Is_Xiaomi and false for the other six.
        for (String flag : new String[]{"Perm_Location", "Perm_State", "Perm_Overlay", "Perm_Chinese", "Perm_Xiaomi", "Is_Chinese", "Is_Xiaomi"}) {
            intent.putExtra(flag, Arrays.asList(flags).contains(flag));
        }
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        TestSupport.settle();
        return intro;
    }

    /** The page the user sees. */
    private static View page(IntroActivity intro) {
        // The fragment with a visible menu is taken as the current page. If none is found this
        // returns null, and title or action then fails.
        for (Fragment page : intro.getSupportFragmentManager().getFragments()) if (page.isMenuVisible()) return page.getView();
        return null;
    }

    private static String title(IntroActivity intro) {
        return ((TextView) page(intro).findViewById(R.id.rzambrDiseas)).getText().toString();
    }

    private static TextView action(IntroActivity intro) {
        return page(intro).findViewById(R.id.sweeperGolde);
    }

    private static void next(IntroActivity intro) {
        intro.findViewById(R.id.button).performClick();
        TestSupport.settle();
    }

    /** What the app started since the last call. */
    private List<Intent> started() {
        List<Intent> started = new ArrayList<>();
        // Each getNextStartedActivity call removes the intent it returns, so draining here means a
        // later call sees only newer starts.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) started.add(next);
        return started;
    }

    /** Closes what the page asked on showing, taps its action and closes that too, as the user would: what it asked. */
    private String asked(IntroActivity intro) {
        // Anything the page started on showing is closed first. After that, the first intent the
        // action starts must be the platform permission request, and its first requested name is
        // returned.
        for (Intent shown : started()) shadowOf(intro).receiveResult(shown, Activity.RESULT_CANCELED, null);
        action(intro).performClick();
        Intent ask = started().get(0);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        shadowOf(intro).receiveResult(ask, Activity.RESULT_CANCELED, null);
        return ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0];
    }

    /** The titles of the pages the button walks through, up to leaving. */
    private static List<String> titles(IntroActivity intro) {
        List<String> titles = new ArrayList<>();
        // The cap of eight stops the loop if the intro never finishes. Each pass records the
        // current title and then presses next.
        for (int page = 0; page < 8 && !intro.isFinishing(); page++) {
            titles.add(title(intro));
            next(intro);
        }
        return titles;
    }

    @Test
    public void nextWalksThePages_thePermissionPagesAsk_theLastPageOptsOutAndLeavesForHome() {
        IntroActivity intro = start();
        TextView button = intro.findViewById(R.id.button);
        assertEquals("Welcome", title(intro));
        // The welcome page has no action, and the button shows its first label.
        assertEquals(View.GONE, action(intro).getVisibility());
        assertEquals(intro.getString(R.string.qwalkedNabajot), button.getText().toString());
        next(intro);
        assertEquals("Location", title(intro));
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked(intro));
        next(intro);
        assertEquals("Phone state", title(intro));
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked(intro));

        next(intro);
        assertEquals("Display over other apps", title(intro));
        // Drains earlier starts so that get(0) is the overlay intent itself, which targets this
        // package as "package:" plus its name.
        started();
        action(intro).performClick();
        Intent overlay = started().get(0);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), overlay.getData());

        next(intro);
        assertEquals("All set", title(intro));
        // On the last page the button label changes, and the action opens a dialog whose positive
        // button stores neverPermissions.
        assertEquals(intro.getString(R.string.djoakimWherein), button.getText().toString());
        action(intro).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertTrue(prefs.getBoolean("neverPermissions", false));

        started();
        next(intro);
        // Leaving starts KingdoAvenge with Ref "IntroActivity" and finishes the intro.
        Intent home = started().get(0);
        assertEquals(KingdoAvenge.class.getName(), home.getComponent().getClassName());
        assertEquals("IntroActivity", home.getStringExtra("Ref"));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void permissionPagesShowOnlyWhileStillNeeded() {
        // With every Perm_ flag true and find and state unset, only the two fixed pages remain.
        assertEquals(Arrays.asList("Welcome", "All set"), titles(start("Perm_Location", "Perm_State", "Perm_Overlay")));
        // The "find" preference decides the location page, "state" the phone-state and overlay pages.
        prefs.edit().putInt("find", 0).putInt("state", 0).apply();
        // Is_Chinese, Is_Xiaomi and Perm_Xiaomi together give Auto-start. Is_Xiaomi alone, with
        // find 1, gives Location followed by Background permissions.
        assertEquals(Arrays.asList("Welcome", "Auto-start", "All set"), titles(start("Is_Chinese", "Is_Xiaomi", "Perm_Xiaomi")));
        prefs.edit().putInt("find", 1).apply();
        assertEquals(Arrays.asList("Welcome", "Location", "Background permissions", "All set"), titles(start("Is_Xiaomi")));
    }
}
