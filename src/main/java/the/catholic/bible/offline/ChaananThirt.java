package the.catholic.bible.offline;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import the.catholic.bible.offline.intercalve.AnalyticsTracker;
import the.catholic.bible.offline.intercalve.AppUtils;
import the.catholic.bible.offline.intercalve.FacebookInterstitialAdManager;
import the.catholic.bible.offline.intercalve.InterstitialAdManager;
import the.catholic.bible.offline.push.PushMessagingService;

/**
 * The Application, and the process-wide state the screens, services and helpers share.
 * At start it sets up what nothing else starts: analytics, the push token, the interstitials,
 * the toolbar service (when switched on) and the ad switches.
 */
public class ChaananThirt extends Application {

    /**
     * Set in onCreate; both are null before the Application is created.
     */
    private static ChaananThirt instance;
    private static Context appContext;

    /** Text key, the "kxatcnBulloc" preference (default "DEFAULT"); AppUtils.decode takes it. */
    public static String mode = "DEFAULT";
    /** Ad switches, set on at start; a purchase and noBanner are checked by the screens. */
    public static boolean admobEnabled;
    public static boolean facebookEnabled;
    /** Screen counters each screen resets when it is created. */
    public static int counter;
    public static int actionCounter;
    public static int adCounter;
    public static int screenState;
    public static int lastSelected;
    public static int versesOpenCount;
    /** Reader state: back presses before the exit dialog, last orientation, in foreground. */
    public static int backPressCount;
    public static int lastOrientation;
    public static boolean inForeground;
    /** AdMob interstitial (InterstitialAdManager): loaded and ready, and failed tries so far. */
    public static boolean interstitialReady;
    /**
     * These counters and flags live only in memory and start at 0 or false in each new process.
     */
    public static int interstitialRetries;
    /** Facebook interstitial (FacebookInterstitialAdManager): loaded, and failed tries so far. */
    public static boolean interstitialLoaded;
    public static int interstitialRetryCount;
    /** Database helper: random-blessing retries, and whether the database is ready. */
    public static int blessingRetryCount;
    public static boolean databaseReady;

    /** The intro's permission step that is waiting for its settings screen to return. */
    private int currentPermissionStep;

    public static ChaananThirt getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public int getCurrentPermissionStep() {
        return currentPermissionStep;
    }

    /**
     * Not stored: a process restart while the settings screen is open resets the step to 0.
     */
    public void setCurrentPermissionStep(int step) {
        currentPermissionStep = step;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the static getters work for the code called below.
        instance = this;
        appContext = getApplicationContext();
        // Both ad networks are switched on at every process start, whatever a screen set earlier.
        admobEnabled = true;
        facebookEnabled = true;

        AnalyticsTracker.INSTANCE.initFirebase(this);
        AnalyticsTracker.INSTANCE.initFacebook(this);

        // The token is (re)registered when none is stored yet or the app version changed.
        AppUtils utils = AppUtils.INSTANCE;
        SharedPreferences prefs = utils.getPreferences(this);
        // An empty stored id, such as on the first run, or a version code different from
        // appVersion triggers registration. Otherwise it is skipped.
        if (prefs.getString("registration_id", "").isEmpty()
                || prefs.getInt("appVersion", 0) != utils.getVersionCode(this)) {
            PushMessagingService.getInstance().registerToken(this);
        }

        // Both interstitials start loading at process start, before any screen is shown.
        InterstitialAdManager.INSTANCE.loadInterstitial(this, getString(R.string.admob_interstitial_id));
        FacebookInterstitialAdManager.INSTANCE.loadAd(this);

        utils.initServices(this);
    }
}
