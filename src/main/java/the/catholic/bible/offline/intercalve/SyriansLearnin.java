package the.catholic.bible.offline.intercalve;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import the.catholic.bible.offline.BaseActivity;
import the.catholic.bible.offline.R;

/**
 * Settings screen. Its layout hosts app.intro.permissions.SettingsFragment, which inflates the
 * options menu (declare_cupbea) and handles its items, including the up button.
 */
public class SyriansLearnin extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.syrians_learnin);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is null when the theme has no action bar. Without this check,
        // onCreate would throw.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.settings_title);
        }
    }
}
