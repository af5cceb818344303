/*
 * Opens the settings screen from a notification: it applies the stored night mode, logs the event
 * and starts SyriansLearnin with no history.
 */
package the.catholic.bible.offline.intercalve;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import the.catholic.bible.offline.BaseActivity;

public class SinnerCertai extends BaseActivity {

    int modType;
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i;
        // The default of 1 equals AppCompatDelegate.MODE_NIGHT_NO, so without a stored value the
        // light theme is used.
        modType = prefs.getInt("modType", 1);
        AppCompatDelegate.setDefaultNightMode(modType);
        AnalyticsTracker.INSTANCE.logEvent(this, "Settings", "Open", "From notification");
        i = new Intent(this, SyriansLearnin.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(i);
    }
}
