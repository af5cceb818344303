package the.catholic.bible.offline.intercalve;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import app.bible.database.BibleDatabaseHelper;
import pub.devrel.easypermissions.PermissionRequest;
import the.catholic.bible.offline.ChaananThirt;
import the.catholic.bible.offline.KingdoAvenge;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.activities.VersesActivity;
import the.catholic.bible.offline.fmsreprofi.RejoiChrist;
import the.catholic.bible.offline.mhxiberzell.ConfounAwzgf;
import the.catholic.bible.offline.push.PushMessagingService;

/**
 * The app's shared operations, one member each. "BiblePreferences" is its preferences file; the
 * default preferences hold the settings screen's keys, verTime and verFreq.
 */
public enum AppUtils {
    /**
     * The single enum constant is the one instance, created when the class loads.
     */
    INSTANCE;

    /** The ten mark colours: the code stored in versiculos.mark is the position here + 1. */
    private static final String[] COLOR_NAMES = {"SoftGray", "SoftBlue", "SoftPink", "SoftSkyblue",
            "SoftMarineblue", "SoftYellow", "SoftOrange", "SoftViolet", "SoftGreen", "SoftBrown"};
    /**
     * The order must match COLOR_NAMES one for one, because getColorByName uses the same index in
     * both arrays.
     */
    private static final int[] COLORS = {R.color.sheet_gray, R.color.sheet_blue, R.color.sheet_pink,
            R.color.sheet_skyblue, R.color.sheet_marineblue, R.color.sheet_yellow, R.color.sheet_orange,
            R.color.sheet_violet, R.color.sheet_green, R.color.sheet_brown};
    /** Verse-image backgrounds (dark, so the white verse text stays readable). */
    private static final int[] BACKGROUNDS = {0xFF37474F, 0xFF4E342E, 0xFF1B5E20, 0xFF0D47A1,
            0xFF4A148C, 0xFF880E4F};
    /** Snackbar tint per kind: 0 plain, 1 favourites, 2 notes, 3 marks, 4 audio. */
    private static final int[] SNACKBAR_TINTS = {0, 0xFFAD1457, 0xFF2E7D32, 0xFF1565C0, 0xFF6A1B9A};
    /**
     * This value is saved under ShorcutInstalled when a pin succeeds. Comparing the two tells
     * whether this shortcut version was requested.
     */
    private static final int SHORTCUT_VERSION = 1;
    private static final int OVERLAY_REQUEST = 45;
    private static final String DAILY_TARGET = "mhxiberzell.ConfounAwzgf";
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    /** Vendor auto-start settings screens; callers open the first one that resolves. */
    public final List<Intent> autostartIntents = Arrays.asList(
            component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            component("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            component("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            component("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            component("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"));

    private static Intent component(String pkg, String cls) {
        return new Intent().setComponent(new ComponentName(pkg, cls));
    }

    // ---- preferences and text ----

    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    private SharedPreferences defaults(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The app's text hiding: the text is stored plain, so it comes back as given. */
    public String decode(String text, String key) {
        return text;
    }

    public String encode(String text) {
        return text;
    }

    /** A note date "yyyy-MM-dd HH:mm:ss" in the device's date and time format. */
    public String formatDate(String date) {
        try {
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date));
        } catch (ParseException e) {
            // Text that does not match the pattern comes back unchanged.
            return date;
        }
    }

    /** A TTS voice variant ("female 1 local") as a label ("Female 1 Local"). */
    public String formatVariant(String variant) {
        StringBuilder out = new StringBuilder();
        for (String word : variant.trim().split("\\s+")) {
            // Splitting an empty string yields one empty word, which is skipped. "  female 1 "
            // becomes "Female 1".
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            // Only the first letter of each word changes; the rest keeps its case.
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    /** The last chapter read in a book, as GreecCoven stores it ("last" + book name), or null. */
    public String getLastChapter(Context context, String bookName) {
        return getPreferences(context).getString("last" + bookName, null);
    }

    // ---- share text and mark colours ----

    /** Share text per channel: "FB" (quote), "WA" (bold reference) and "Other" (with store link). */
    public String buildShareText(Context context, String channel, String bookName, String chapter, String verse, String text) {
        // HTML tags are stripped from the verse, and a null text becomes an empty quote.
        String plain = Html.fromHtml(text == null ? "" : text).toString().trim();
        String reference = bookName + " " + chapter + ":" + verse;
        String link = STORE_URL + context.getPackageName();
        // An unknown channel gets the "Other" text. A null channel throws NullPointerException in
        // the switch.
        switch (channel) {
            case "FB":
                return "\"" + plain + "\" " + reference;
            case "WA":
                // For "WA" the result looks like "*Genesis 1:1*", then the verse, a blank line and
                // the store link.
                return "*" + reference + "*\n" + plain + "\n\n" + link;
            default:
                return "\"" + plain + "\"\n" + reference + "\n\n" + context.getString(R.string.app_name) + ": " + link;
        }
    }

    /** Mark code (1..10) to colour name; "" for none. */
    public String getColorName(int code) {
        // Code 3 gives "SoftPink". Codes 0, 11 and negative codes give "".
        return code >= 1 && code <= COLOR_NAMES.length ? COLOR_NAMES[code - 1] : "";
    }

    /** Colour name to the code stored in mark; 0 for an unknown name. */
    public int getColorCode(String name) {
        // indexOf returns -1 for an unknown name, so -1 + 1 gives 0.
        return Arrays.asList(COLOR_NAMES).indexOf(name) + 1;
    }

    /** Colour name to its colour; transparent for an unknown name. */
    public int getColorByName(Context context, String name) {
        int index = Arrays.asList(COLOR_NAMES).indexOf(name);
        return index < 0 ? Color.TRANSPARENT : context.getResources().getColor(COLORS[index]);
    }

    /** Mark code to its position among the ten colours. */
    public int toColorIndex(int code) {
        // The code is clamped to 0..9. Code 0 or below gives 0 (gray), and 12 gives 9. Unlike
        // getColorName, code 0 does not mean no colour here.
        return Math.max(0, Math.min(COLORS.length - 1, code - 1));
    }

    /** The colour at a position among the ten colours. */
    public int getHighlightColor(Context context, int index) {
        // The index must be 0..9; anything else throws ArrayIndexOutOfBoundsException.
        return context.getResources().getColor(COLORS[index]);
    }

    // ---- daily verse and its alarm ----

    /**
     * The verse of the day, picked once a day from the blessings: [0] chapter count, [1] text,
     * [2] book id, [3] book name, [4] verse, [5] chapter, [6] day (yyyyMMdd), [7] image background.
     * Empty when no verse could be read.
     */
    public ArrayList<String> getDailyVerse(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(Calendar.getInstance().getTime());
        ArrayList<String> verse = new ArrayList<>();
        // The pick is kept for one calendar day. The stored yyyyMMdd string must equal today's for
        // the cached list to be used.
        if (day.equals(prefs.getString("dailyDay", ""))) {
            try {
                JSONArray stored = new JSONArray(prefs.getString("dailyVerse", "[]"));
                for (int i = 0; i < stored.length(); i++) verse.add(stored.getString(i));
                // A stored list is reused only when it holds all eight fields. Fewer fields or
                // unreadable JSON fall through to a fresh pick.
                if (verse.size() >= 8) return verse;
            } catch (JSONException ignored) {
            }
            // This clear is needed because the loop may have added some entries before a short or
            // broken list was found. Without it, the new pick would be appended after them and
            // every index would shift.
            verse.clear();
        }
        BibleDatabaseHelper db = BibleDatabaseHelper.getInstance(context.getApplicationContext());
        if (!db.isDatabaseOpen() && context.getDatabasePath("bible.db").exists()) db.openDatabase();
        ArrayList<String> blessing = db.getRandomBlessing();
        // Fewer than five fields means no blessing was read. The empty list comes back and nothing
        // is stored, so the next call tries again.
        if (blessing.size() < 5) return verse;
        // Field 1 of the blessing is the book id. A non-numeric value throws NumberFormatException
        // here.
        int bookId = Integer.parseInt(blessing.get(1));
        // The order of the adds must match the indexes in the method comment, because callers read
        // the result by position. The blessing's fields are [0] verse, [1] book id, [2] chapter,
        // [3] book name, [4] text.
        verse.add(String.valueOf(db.getChapterCount(bookId)));
        verse.add(blessing.get(4));
        verse.add(blessing.get(1));
        verse.add(blessing.get(3));
        verse.add(blessing.get(0));
        verse.add(blessing.get(2));
        verse.add(day);
        verse.add(String.valueOf(getImageBackground(context)));
        // The list is stored with its day, so every call on the same day gets the same verse and
        // image background.
        prefs.edit().putString("dailyDay", day).putString("dailyVerse", new JSONArray(verse).toString()).apply();
        return verse;
    }

    /** Default daily-verse time, "H:mm". */
    public String getDefaultVerseTime() {
        return "8:00";
    }

    /**
     * Sets the daily-verse alarm: at time "H:M", every "day" or "week", or cancels it ("never").
     * The time is stored in the default preferences under timeKey and the frequency under verFreq.
     * target is the receiver, relative to the app package.
     */
    public void scheduleAlarm(int requestCode, String time, Context context, String frequency,
                              String target, int alarmType, String timeKey) {
        // The time and frequency are saved before anything else, including "never", so
        // setupCardAlarm re-arms from exactly what was last chosen.
        defaults(context).edit().putString(timeKey, time).putString("verFreq", frequency).apply();
        Intent intent = new Intent().setClassName(context, context.getPackageName() + "." + target);
        // The same requestCode and target give the same PendingIntent, which lets the cancel below
        // remove the earlier alarm. Apps targeting Android 12 or later must state FLAG_IMMUTABLE
        // or FLAG_MUTABLE.
        PendingIntent pending = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The old alarm is cancelled first, so a change of time or frequency never leaves two
        // alarms running.
        alarms.cancel(pending);
        if (frequency.equals("never")) return;
        // The time must be "H:M" with two numbers, as in "8:00" giving 8 and 0. A missing part
        // throws ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException.
        String[] parts = time.split(":");
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
        at.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // A time at or before now moves to tomorrow; at 9:30, "8:00" means 8:00 the next day.
        // Without this step, a start time in the past would fire at once.
        if (at.getTimeInMillis() <= System.currentTimeMillis()) at.add(Calendar.DAY_OF_YEAR, 1);
        // Any frequency other than "week" repeats daily. A week is 7 × 86,400,000 = 604,800,000
        // ms.
        long interval = frequency.equals("week") ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY;
        // On API 19 and later, setRepeating is inexact, so the alarm may arrive somewhat after the
        // set minute.
        alarms.setRepeating(alarmType, at.getTimeInMillis(), interval, pending);
    }

    /** Re-arms the daily-verse alarm from the stored time and frequency, if one was set. */
    public void setupCardAlarm(Context context) {
        SharedPreferences prefs = defaults(context);
        // When no frequency was ever chosen, the default "never" means no alarm is set.
        String frequency = prefs.getString("verFreq", "never");
        if (!frequency.equals("never")) {
            // Alarm type 1 is AlarmManager.RTC, which does not wake the device. Request code 1
            // must stay the same so each re-arm replaces the existing alarm.
            scheduleAlarm(1, prefs.getString("verTime", getDefaultVerseTime()), context, frequency, DAILY_TARGET, 1, "verTime");
        }
    }

    // ---- opening screens and links ----

    /** Opens the reader at a verse; daily 1 marks it as the verse of the day. */
    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily) {
        Intent intent = new Intent(context, VersesActivity.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        start(context, intent);
    }

    /** Leaves the intro (or another start screen) for home, telling it where it came from. */
    public void exitActivity(Context context, String ref) {
        start(context, new Intent(context, KingdoAvenge.class).putExtra("Ref", ref));
        if (context instanceof Activity) ((Activity) context).finish();
    }

    /** Opens a web section ("str" store, "vid" video). */
    public void openFeature(Context context, String key) {
        start(context, new Intent(context, RejoiChrist.class).putExtra("whoUrl", key));
    }

    /** Whether a web section ("str", "vid") is switched on. */
    public boolean isFeatureEnabled(Context context, String key) {
        // Any key other than "str" reads the video switch.
        int res = key.equals("str") ? R.string.feature_store : R.string.feature_video;
        return context.getString(res).equals("1");
    }

    /** Opens a link outside the app (browser, or the store for market links). */
    public void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (url.startsWith("market://details?id=")) {
                openUrl(context, STORE_URL + url.substring("market://details?id=".length()));
            }
        }
    }

    /** Opens the app's store page. */
    public void rateApp(Context context) {
        openUrl(context, "market://details?id=" + context.getPackageName());
    }

    private void start(Context context, Intent intent) {
        // A service or application context has no task of its own, so starting an activity from
        // one without NEW_TASK throws.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ---- rate dialog and tooltip (they set the rateMe* keys that gate them) ----

    /** Whether a store app can take the rating. */
    public boolean canShowRateDialog(Context context) {
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        return store.resolveActivity(context.getPackageManager()) != null;
    }

    /** The home screen's rate dialog (rateMeNow). */
    public Dialog showRateDialog(Context context, Activity host) {
        return rateDialog(host, "rateMeNow", R.string.rate_message, "Play");
    }

    /** The chapters screen's rate dialog (rateMeCall); type names it in analytics. */
    public Dialog showRateDialog(Context context, String type) {
        return rateDialog(context, "rateMeCall", R.string.rate_message, type);
    }

    /** The short rate prompt (rateMeTool). */
    public Dialog showRateTooltip(Context context, String type) {
        return rateDialog(context, "rateMeTool", R.string.rate_tooltip, type);
    }

    /** Rate now or never set gateKey to 1, so the prompt is not offered again; later leaves it. */
    private Dialog rateDialog(final Context context, final String gateKey, int message, final String type) {
        AnalyticsTracker.INSTANCE.logEvent(context, "Rate", "Show", type);
        return new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(message)
                .setPositiveButton(R.string.rate_now, (d, w) -> {
                    getPreferences(context).edit().putInt(gateKey, 1).apply();
                    AnalyticsTracker.INSTANCE.logEvent(context, "Rate", "Now", type);
                    rateApp(context);
                })
                .setNeutralButton(R.string.rate_later, null)
                .setNegativeButton(R.string.rate_never, (d, w) -> getPreferences(context).edit().putInt(gateKey, 1).apply())
                .show();
    }

    // ---- home-screen shortcut ----

    public int getShortcutVersion(Context context) {
        return SHORTCUT_VERSION;
    }

    public boolean canAddShortcut(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    /** Pins a shortcut to the app and stores its version under ShorcutInstalled. */
    public void addShortcut(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no launch intent, no shortcut is requested and no version is stored.
        if (launch == null) return;
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "bible")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher))
                .setIntent(launch.setAction(Intent.ACTION_MAIN))
                .build();
        // True means the launcher accepted the request; the user may still decline the pin. The
        // version is stored only in that case.
        if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
            // The key is spelled "ShorcutInstalled", and readers must use the same spelling.
            getPreferences(context).edit().putInt("ShorcutInstalled", SHORTCUT_VERSION).apply();
        }
    }

    // ---- session flags ----

    /** Marks the app session as started (isSessionActive). */
    public void initSession(Context context) {
        getPreferences(context).edit().putBoolean("sessionActive", true).apply();
    }

    public void setAppRunning(Context context, boolean running) {
        getPreferences(context).edit().putBoolean("sessionActive", running).apply();
    }

    /** Like setAppRunning, but a screen being recreated keeps the session. */
    public void setActivityActive(boolean active, Activity activity) {
        // A rotation destroys and recreates the activity. Skipping the write then keeps
        // sessionActive from briefly turning false.
        if (!activity.isChangingConfigurations()) setAppRunning(activity, active);
    }

    public boolean isSessionActive(Context context) {
        return getPreferences(context).getBoolean("sessionActive", false);
    }

    /** Set while the verse screen was opened from a call; the home screen then closes. */
    public void setLaunchedFromCall(Context context, boolean fromCall) {
        getPreferences(context).edit().putBoolean("launchedFromCall", fromCall).apply();
    }

    public boolean shouldFinish(Activity activity) {
        return getPreferences(activity).getBoolean("launchedFromCall", false);
    }

    /** Whether the start screen must run first: this process has not prepared the database yet. */
    public boolean isStartupRequired(Context context) {
        // The flag is static, so a new process always goes through the start screen again.
        return !ChaananThirt.databaseReady;
    }

    // ---- toolbar service ----

    /** Starts the toolbar service when its switch is on. */
    public void initServices(Context context) {
        if (isToolbarEnabled(context) && !isToolbarRestricted(context)) startToolbar(context);
    }

    public boolean isToolbarEnabled(Context context) {
        return defaults(context).getBoolean("pref_toolbar", false);
    }

    public void setToolbarEnabled(Context context, boolean enabled) {
        defaults(context).edit().putBoolean("pref_toolbar", enabled).apply();
    }

    /** The toolbar is a notification, so it is of no use while the app's notifications are off. */
    public boolean isToolbarRestricted(Context context) {
        return !NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public void startToolbar(Context context) {
        try {
            ContextCompat.startForegroundService(context, new Intent(context, TreasurAnswere.class));
        } catch (IllegalStateException e) {
            // Android 12+ refuses a foreground service started from the background.
            AnalyticsTracker.INSTANCE.logEvent(context, "Tool service", "Start", "Error: " + e);
        }
    }

    public void setToolbarServiceRunning(Context context, boolean running) {
        getPreferences(context).edit().putBoolean("toolbarRunning", running).apply();
    }

    // ---- permissions ----

    /** An EasyPermissions request from a fragment, with the app's rationale. */
    public PermissionRequest buildPermissionRequest(Context context, Fragment host, int requestCode, String... perms) {
        return new PermissionRequest.Builder(host, requestCode, perms)
                .setRationale(R.string.permission_rationale)
                .setPositiveButtonText(android.R.string.ok)
                .setNegativeButtonText(android.R.string.cancel)
                .setTheme(R.style.popupRationaleStyle)
                .build();
    }

    /** True when overlays are allowed; otherwise opens the overlay settings for the fragment. */
    public boolean checkOverlayPermission(Context context, Fragment host) {
        // Before API 23, the overlay permission is granted at install, so the method reports true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) return true;
        // The result returns to the host's onActivityResult under OVERLAY_REQUEST (45). The
        // permission has to be checked again there.
        host.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())), OVERLAY_REQUEST);
        return false;
    }

    /**
     * Lets the app post notifications: creates the daily-verse channel (on Android 13 the system
     * asks apps targeting 12L or lower then).
     */
    public void requestNotificationPermission(Context context) {
        ConfounAwzgf.createChannel(context);
    }

    // ---- window, sizes, animation ----

    /** Colours the status and navigation bars with the theme's dark primary colour. */
    public void applyWindowStyle(Context context, Window window) {
        // Status and navigation bar colours exist only from API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        TypedValue value = new TypedValue();
        // Resolving references makes value.data hold the colour itself. A theme without the
        // attribute leaves both bars unchanged.
        if (!context.getTheme().resolveAttribute(R.attr.colorPrimaryDark, value, true)) return;
        window.setStatusBarColor(value.data);
        window.setNavigationBarColor(value.data);
    }

    /** Applies the font scale the screens build ("1." + fontSize) to the context's resources. */
    public void applyFontScale(Context context, Configuration configuration, float scale) {
        configuration.fontScale = scale;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Conversions from sp use scaledDensity, so setting only fontScale would leave the current
        // metrics stale. With scale 1.2 and density 2.0, scaledDensity becomes 2.4, and 16 sp is
        // 38.4 px.
        metrics.scaledDensity = scale * metrics.density;
        context.getResources().updateConfiguration(configuration, metrics);
    }

    public int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The text size (sp) for a verse: the base size, smaller for longer text. */
    public float getFittingTextSize(int baseSize, String text) {
        int length = text.length();
        // Longer text gets a smaller size. With base 20, a 250-character verse gets 16 sp and a
        // 350-character verse gets 14 sp.
        if (length > 300) return baseSize * 0.7f;
        if (length > 200) return baseSize * 0.8f;
        if (length > 120) return baseSize * 0.9f;
        return baseSize;
    }

    /** Fades a view (a list or grid) in over ms milliseconds. */
    public void animateView(View view, int ms) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(ms).start();
    }

    /** Fades a row's background from one colour to another; repeat extra runs (daily verse: 1). */
    public void animateBackgroundColor(Context context, final View view, int from, int to, int ms, int repeat) {
        // ArgbEvaluator blends each colour channel separately. Interpolating the packed ints would
        // pass through unrelated colours.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.addUpdateListener(a -> view.setBackgroundColor((int) a.getAnimatedValue()));
        animator.setDuration(ms);
        // The repeat count is extra runs. A count of 1 plays the fade twice, 2 × ms in total.
        animator.setRepeatCount(repeat);
        animator.start();
    }

    /** The row view at a list position: the visible child, or one the adapter makes. */
    public View getViewByPosition(int position, ListView list) {
        int first = list.getFirstVisiblePosition();
        // If the first visible position is 10 and there are 5 children, last is 14, and position
        // 12 is child 2.
        int last = first + list.getChildCount() - 1;
        // An off-screen row is built fresh by the adapter and is not attached to the list, so
        // changes to it are not shown.
        if (position < first || position > last) return list.getAdapter().getView(position, null, list);
        return list.getChildAt(position - first);
    }

    // ---- messages ----

    /** A snackbar on root: length "LONG" or "SHORT", kind 0 plain, 1 favourites, 2 notes, 3 marks, 4 audio. */
    public void showSnackbar(Context context, View root, String message, String length, int kind) {
        Snackbar bar = Snackbar.make(root, message, length.equals("LONG") ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
        // Kind 0 and out-of-range kinds keep the default tint, so SNACKBAR_TINTS[0] is never
        // applied.
        if (kind > 0 && kind < SNACKBAR_TINTS.length) bar.setBackgroundTint(SNACKBAR_TINTS[kind]);
        bar.show();
    }

    /** The audio hint is shown the first three times a reading starts. */
    public boolean shouldShowAudioHint(Context context) {
        SharedPreferences prefs = getPreferences(context);
        int shown = prefs.getInt("audioHint", 0);
        // Each call that returns true uses up one showing. Counts 0, 1 and 2 give true, and from
        // then on the result is always false.
        if (shown >= 3) return false;
        prefs.edit().putInt("audioHint", shown + 1).apply();
        return true;
    }

    // ---- verse images ----

    /** A random verse-image background. */
    public int getImageBackground(Context context) {
        // The result is 0..5, a position in BACKGROUNDS and not a colour.
        return new Random().nextInt(BACKGROUNDS.length);
    }

    public Drawable getBackgroundDrawable(Context context, int index) {
        // abs and modulo map any index to 0..5; 8 gives 2 and -1 gives 1.
        return new ColorDrawable(BACKGROUNDS[Math.abs(index) % BACKGROUNDS.length]);
    }

    public Bitmap getBitmapFromView(View view) {
        // A view that has not been laid out has width or height 0. createBitmap rejects a zero
        // size, so the bitmap is at least 1×1 px.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the verse image as cache/images/[folder/]imageName.jpg (kept if present unless
     * replace) and returns its content Uri for sharing, or null when it cannot be written.
     */
    public Uri saveShareImage(Context context, Bitmap bitmap, boolean fromButton, String reference,
                              String verseText, String imageName, String folder, boolean replace) {
        File dir = new File(new File(context.getCacheDir(), "images"), folder);
        File file = new File(dir, imageName + ".jpg");
        // An existing file is reused unless replace is set, so repeated calls with the same
        // imageName return the cached image.
        if (replace || !file.exists()) {
            dir.mkdirs();
            // If the directory could not be made, the failure shows up here as an IOException, and
            // the method returns null.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                return null;
            }
        }
        // The authority must match a FileProvider declared as package name + ".fileprovider" whose
        // paths cover cache/images; otherwise getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    // ---- installed apps and connectivity ----

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            // On Android 11 and later, a package not declared in the manifest's queries is
            // reported as absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A Facebook app is installed (share target, and Facebook ads need it). */
    public boolean isFacebookAvailable(Context context) {
        return isPackageInstalled(context, "com.facebook.katana") || isPackageInstalled(context, "com.facebook.orca")
                || isPackageInstalled(context, "com.facebook.lite");
    }

    public boolean isInstagramAvailable(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    // ---- ads ----

    /** 0 clear then Facebook native, 1 Facebook native, 2 AdMob native, 3 web banner, 4 AdMob banner. */
    public int getBannerType(Context context) {
        // The resource must hold an integer, or NumberFormatException is thrown.
        return Integer.parseInt(context.getString(R.string.banner_type));
    }

    /** 1 = AdMob native ad, otherwise an AdMob banner. */
    public int getNativeAdMode(Context context) {
        return Integer.parseInt(context.getString(R.string.native_ad_mode));
    }

    /** A banner as wide as the screen, 50 dp high. */
    public AdSize getBannerAdSize(Context context, Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Width is in dp and truncated: 1080 px at density 2.75 gives 392 dp.
        return new AdSize((int) (metrics.widthPixels / metrics.density), 50);
    }

    /** Binds a native ad's headline, body (when showBody) and action into its view. */
    public void populateNativeAdView(NativeAd ad, NativeAdView view, boolean showBody) {
        TextView headline = view.findViewById(R.id.ad_headline);
        TextView body = view.findViewById(R.id.ad_body);
        TextView action = view.findViewById(R.id.ad_call_to_action);
        if (headline != null) {
            headline.setText(ad.getHeadline());
            view.setHeadlineView(headline);
        }
        if (body != null) {
            body.setText(ad.getBody());
            // The body is hidden when showBody is false or the ad has no body.
            body.setVisibility(showBody && ad.getBody() != null ? View.VISIBLE : View.GONE);
            view.setBodyView(body);
        }
        if (action != null) {
            action.setText(ad.getCallToAction());
            view.setCallToActionView(action);
        }
        // The asset views are registered before setNativeAd, as the ads library expects.
        view.setNativeAd(ad);
    }

    /** Shows an interstitial: AdMob first, then Facebook, each when switched on. */
    public boolean showInterstitialAd(Context context, AppCompatActivity activity) {
        // The second network is tried only when the first showed nothing or is switched off.
        boolean shown = ChaananThirt.admobEnabled && InterstitialAdManager.INSTANCE.showInterstitial(context, activity);
        if (!shown && ChaananThirt.facebookEnabled) shown = FacebookInterstitialAdManager.INSTANCE.showAd(context);
        return shown;
    }

    /** Whether the app's own promotion replaces a network interstitial. */
    public boolean shouldShowOwnAd(Context context) {
        return context.getString(R.string.own_ad).equals("1");
    }

    /** The app's own promotion: its more-apps page. */
    public void showOwnAd(Context context, String tag) {
        AnalyticsTracker.INSTANCE.logEvent(context, "Own ad", "Show", tag);
        openUrl(context, context.getString(R.string.sclosedFaithf));
    }

    // ---- device and install details (registration) ----

    /** A stable id for this install. */
    public String getUserId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String id = prefs.getString("userId", "");
        // The id is made once and kept in BiblePreferences. Clearing app data produces a new one.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("userId", id).apply();
        }
        return id;
    }

    /** Device name. */
    public String getName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** OS version. */
    public String getVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Country code from the SIM, else from the locale. */
    public String getCountry(Context context) {
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = phone == null ? null : phone.getSimCountryIso();
        // Devices without a SIM report an empty country, so the locale's country is used instead.
        if (country == null || country.isEmpty()) country = Locale.getDefault().getCountry();
        // Locale.US keeps the upper-casing free of locale-specific letter rules.
        return country.toUpperCase(Locale.US);
    }

    public int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The installer's package name, "" when unknown. */
    public String getInstallSource(Context context) {
        String source = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return source == null ? "" : source;
    }

    /** 1 when the app is installed: 1 Facebook, 2 Twitter, 3 Instagram, 4 WhatsApp, 5 Chrome. */
    public int getSocialState(int code, Context context) {
        String[] packages = {"", "com.facebook.katana", "com.twitter.android", "com.instagram.android",
                "com.whatsapp", "com.android.chrome"};
        // Code 0 and out-of-range codes give 0 without a lookup. Entry 0 is empty so that codes
        // equal positions.
        return code > 0 && code < packages.length && isPackageInstalled(context, packages[code]) ? 1 : 0;
    }

    public boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.PRODUCT.contains("sdk");
    }

    /** Push type "FOR": registers the push token again, which re-posts these details. */
    public void handleForceMessage(Context context) {
        PushMessagingService.getInstance().registerToken(context);
    }
}
