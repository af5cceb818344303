package the.catholic.bible.offline.fmsreprofi;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import app.bible.database.BibleDatabaseHelper;
import pub.devrel.easypermissions.EasyPermissions;
import the.catholic.bible.offline.ChaananThirt;
import the.catholic.bible.offline.KingdoAvenge;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.intercalve.AppUtils;
import the.catholic.bible.offline.intro.IntroActivity;

/**
 * Launcher: prepares the bundled database (copied from the assets on the first run), then opens the
 * intro on the first run or home with Ref "Splash". A toolbar action handed over by PossessSacrifi
 * ("Action") is kept in "ExtraData", which home reads and opens.
 *
 * It is not a BaseActivity on purpose: BaseActivity opens the database file as soon as it exists,
 * which may be while the copy is still writing it.
 */
public class DeparteSearch extends AppCompatActivity {

    /**
     * Main-looper handler, so the polling and the switch to the next screen run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SharedPreferences prefs;

    // Checks every 100 ms whether the database is ready, then moves on.
    private final Runnable waitForDatabase = new Runnable() {
        @Override
        public void run() {
            // This polls a flag set by the database helper and has no time limit: it keeps
            // rescheduling until the flag is true.
            if (ChaananThirt.databaseReady) {
                openNextScreen();
            } else {
                // Reposts itself; onDestroy removes it so polling stops with the screen.
                handler.postDelayed(this, 100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_splash);
        // Read directly, since this screen does not get BaseActivity's prefs.
        prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

        String action = getIntent().getStringExtra("Action");
        // Only a non-empty action is stored. A missing or empty one leaves any earlier ExtraData
        // unchanged.
        if (action != null && !action.equals("")) {
            prefs.edit().putString("ExtraData", action).apply();
        }

        // Copies the database from the assets (in the background) or marks it ready.
        BibleDatabaseHelper.getInstance(getApplicationContext()).initialize();
        // The first check runs on a later loop pass, after onCreate has returned.
        handler.post(waitForDatabase);
    }

    private void openNextScreen() {
        // The screen may have been closed while waiting for the database.
        if (isFinishing()) return;
        Intent next;
        // Home counts a session for every start from here or from the intro, so no session yet
        // means the first run.
        if (prefs.getInt("numRun", 0) == 0) {
            next = new Intent(this, IntroActivity.class);
            next.putExtra("Perm_Location", EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION));
            next.putExtra("Perm_State", EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE));
            // Below Android M this is always false.
            next.putExtra("Perm_Overlay", Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this));
            // Counts as granted only when stored as 1.
            next.putExtra("Perm_Chinese", prefs.getInt("chinesePermission", 0) == 1);
            next.putExtra("Perm_Xiaomi", prefs.getInt("xiaomiPermission", 0) == 1);
            next.putExtra("Is_Chinese", hasAutoStartScreen());
            // Matched on the manufacturer name, ignoring case.
            next.putExtra("Is_Xiaomi", "xiaomi".equalsIgnoreCase(Build.MANUFACTURER));
        } else {
            next = new Intent(this, KingdoAvenge.class);
            next.putExtra("Ref", "Splash");
        }
        startActivity(next);
        // Finished so that back from the next screen does not return here.
        finish();
    }

    // True when one of the vendor auto-start screens the intro offers exists on this device.
    private boolean hasAutoStartScreen() {
        for (Intent intent : AppUtils.INSTANCE.autostartIntents) {
            // An intent counts only if some activity resolves for a default launch.
            if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(waitForDatabase);
        super.onDestroy();
    }
}
