/*
 * Builds an intro pager whose page list depends on permission and device flags from the launching
 * intent and on stored preferences, then hands that list to PageAdapter and links a tab strip to
 * the pager. One button moves forward a page per tap. The page-change listener swaps the button's
 * label on the last page, and the click handler treats that label on the last index as the signal
 * to call utils.exitActivity. onResume reapplies a font scale built from the stored font size.
 */
package the.catholic.bible.offline.intro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import adapters.PageAdapter;
import the.catholic.bible.offline.BaseActivity;
import the.catholic.bible.offline.R;

public class IntroActivity extends BaseActivity {
    private ViewPager pager;
    private boolean permLocation;
    private boolean permState;
    private boolean permOverlay;
    private boolean permChinese;
    private boolean permXiaomi;
    private boolean isChinese = false;
    private boolean isXiaomi = false;
    private Button nextButton;

    /**
     * Read once from the adapter after the page list is final; both listeners compare the pager
     * position against it.
     */
    private int pageCount;
    private int fontSize, findPref, statePref;
    private List<Integer> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bdgwt_thithe);
        utils.applyWindowStyle(context, getWindow());
        if (analyticsTracker != null)
            analyticsTracker.logScreenView(this, "Intro");
        // With no extras or an empty bundle, every permission and device flag stays false. Every
        // page whose preference condition holds is then shown, and pages 4 and 5 are skipped.
        Bundle extras = getIntent().getExtras();
        if (extras != null && !extras.isEmpty()) {
            permLocation = extras.getBoolean("Perm_Location");
            permState = extras.getBoolean("Perm_State");
            permOverlay = extras.getBoolean("Perm_Overlay");
            permChinese = extras.getBoolean("Perm_Chinese");
            permXiaomi = extras.getBoolean("Perm_Xiaomi");
            isChinese = extras.getBoolean("Is_Chinese");
            isXiaomi = extras.getBoolean("Is_Xiaomi");
        }
        SharedPreferences preferences = sharedPreferences;
        if (preferences != null) {
            // The defaults come from string resources through Integer.parseInt, so a non-numeric
            // resource throws here. If preferences is null, all three values stay 0, which skips
            // pages 1 to 3 and gives a font scale of 1.0.
            findPref = preferences.getInt("find", Integer.parseInt(getString(R.string.klifetimThrown)));
            statePref = sharedPreferences.getInt("state", Integer.parseInt(getString(R.string.dproviYzsok)));
            fontSize = sharedPreferences.getInt("fontSize", Integer.parseInt(context.getString(R.string.mjemaiWherea)));
        }

        // Intro pages to show; permission pages only when still needed.
        pages.add(0);
        // Example: no extras, find=1 and state=0 gives pages [0, 1, 6] and pageCount 3. Pages 0
        // and 6 are always added, so the count is at least 2.
        if (!permLocation && findPref == 1)
            pages.add(1);
        if (!permState && statePref == 1)
            pages.add(2);
        // This uses the same statePref gate as page 2, differing only in which permission flag is
        // checked.
        if (!permOverlay && statePref == 1)
            pages.add(3);
        if (isChinese && !permChinese)
            pages.add(4);
        if (isXiaomi && !permXiaomi)
            pages.add(5);
        pages.add(6);
        pager = findViewById(R.id.juttermoChamb);
        TabLayout tabLayout = findViewById(R.id.tabs);
        nextButton = findViewById(R.id.button);
        PageAdapter pageAdapter = new PageAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, pages);
        pager.setAdapter(pageAdapter);
        tabLayout.setupWithViewPager(pager);
        pageCount = pageAdapter.getCount();
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nextButton.getText().toString().equals(getResources().getString(R.string.djoakimWherein)) && (pager.getCurrentItem() + 1) == pageCount)
                    utils.exitActivity(context, "IntroActivity");
                // This runs even after exitActivity on the last page. ViewPager clamps an index
                // past the end to the last item, so the pager stays where it is.
                if (pager.getCurrentItem() < pageCount) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The last index is pageCount - 1; only there does the button show the finish label
                // that the click handler checks for.
                if (position == (pageCount - 1)) {
                    nextButton.setText(R.string.djoakimWherein);
                } else {
                    nextButton.setText(R.string.qwalkedNabajot);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The integer is spliced in as decimal digits, and parseFloat accepts the trailing f.
        // Example: 2 gives "1.2f" and 1.2, while 15 gives "1.15f" and 1.15.
        String fontSizeConstant = "1." + fontSize + "f";
        utils.applyFontScale(this, this.getResources().getConfiguration(), Float.parseFloat(fontSizeConstant));
    }

}
