/*
 * Opens the settings activity SyriansLearnin, takes the PreferenceFragmentCompat from
 * settings_container and drives its preferences as a user would: clicking them, picking list
 * entries in their dialogs, and answering permission requests and activity results. Each test then
 * checks what the clicks left behind: preference values, the next alarm in the shadow
 * AlarmManager, started activities and services, toasts and the default night mode. The open
 * helper must run first, because every other step works on the fragment it returns and on the
 * activity and controller it stores. The reset method runs around every test, so a night mode set
 * by one test does not reach the next.
 */
package the.catholic.bible.offline.intercalve;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import the.catholic.bible.offline.R;
import the.catholic.bible.offline.TestSupport;
import the.catholic.bible.offline.fmsreprofi.JosephTestim;
import the.catholic.bible.offline.fmsreprofi.ThitherLatche;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen (SyriansLearnin hosting SettingsFragment). */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The test reads verTime and verFreq from this default store, while modType and toolbar_mode
     * are read through AppUtils.getPreferences.
     */
    private final SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Kept so a test can drive the lifecycle after open, as the pause and resume of the speech
     * engine check does.
     */
    private ActivityController<SyriansLearnin> controller;
    private SyriansLearnin activity;

    /**
     * Runs both before and after each test because AppCompatDelegate's default night mode is
     * process-wide, and the night mode click sets it to MODE_NIGHT_YES.
     */
    @Before
    @After
    public void reset() {
        TestSupport.dayMode();
    }

    /**
     * setup takes the activity through create, start and resume. settle lets the fragment
     * transaction and posted work finish before the fragment is looked up. A missing fragment
     * gives null here and fails later at the first use.
     */
    private PreferenceFragmentCompat open() {
        controller = Robolectric.buildActivity(SyriansLearnin.class).setup();
        activity = controller.get();
        TestSupport.settle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** Picks an entry of a list preference in its dialog, as the user does. */
    private void choose(PreferenceFragmentCompat settings, String key, int entry) {
        // A list preference opens its dialog on click, and the settle before the item click lets
        // that dialog show. The entry index is both the dialog list position and the index into
        // the preference's entries.
        settings.findPreference(key).performClick();
        TestSupport.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, entry, entry);
        // Lets the change listeners' posted work, such as alarm scheduling, finish before the
        // caller asserts.
        TestSupport.settle();
    }

    private ShadowAlarmManager alarms() {
        // peekNextScheduledAlarm on this shadow returns the alarm due soonest without removing it.
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    /**
     * Collects text depth first, in pre-order. Only rows the list has laid out as children are
     * seen, so a title scrolled off screen would be missing.
     */
    private static void texts(View view, List<String> into) {
        if (view instanceof TextView) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
    }

    @Test
    public void preferencesShowAndAct() {
        // These must be registered before open, because the screen's speech engine reports only
        // the languages and voices the shadow knows when it is created.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es"));
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-sfg-local", Locale.US, 400, 200, false, null));
        ShadowTextToSpeech.addVoice(new Voice("es-es-x-eea-local", new Locale("es", "ES"), 400, 200, false, null));
        PreferenceFragmentCompat settings = open();
        List<String> shown = new ArrayList<>();
        texts(settings.getListView(), shown);
        // The list is passed as the message so that a failure shows every text found.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Text size", "Night mode", "Daily verse reminder")));

        // The speech engine answers: the audio lists hold its languages and the voices of the language.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The language entry value is the locale tag with an underscore. The entry is the locale's
        // English display name: es_ES shows as "Spanish (Spain)".
        ListPreference languages = settings.findPreference("pref_audio_lang");
        assertTrue(Arrays.asList(languages.getEntryValues()).contains("es_ES"));
        assertTrue(Arrays.asList(languages.getEntries()).contains("Spanish (Spain)"));
        ListPreference voices = settings.findPreference("pref_audio_voices");
        // Voice entries are the locale followed by the part of the voice name after "-x-",
        // capitalised word by word: "en-us-x-sfg-local" becomes "en_US (Sfg Local)". Only voices
        // of the selected language are listed, so the Spanish voice is absent until Spanish is
        // picked.
        assertEquals(Arrays.asList("en_US (Sfg Local)"), Arrays.asList(voices.getEntries()));
        choose(settings, "pref_audio_lang", Arrays.asList(languages.getEntryValues()).indexOf("es_ES"));
        assertEquals(Arrays.asList("es_ES (Eea Local)"), Arrays.asList(voices.getEntries()));
        // The engine shut at a pause (another screen over this one) starts again on the return.
        controller.pause().resume();
        // The last instance is the engine created on resume, which must still be running.
        assertFalse(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());

        settings.findPreference("btnDateFilter").performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 21:05 is stored as "21:5", with the minute not padded to two digits. The alarm that
        // follows repeats daily at that hour and minute.
        picker.updateTime(21, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("21:5", defaults.getString("verTime", null));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));

        settings.findPreference("pref_text_size").performClick();
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(sizes.isShowing());
        assertEquals(10, sizes.getListView().getCount());
        // Dismissed so that the location dialog flow below is not confused with this one.
        sizes.dismiss();

        // The location switch asks for the permission; refused, it turns off with the message.
        TwoStatePreference location = settings.findPreference("pref_perm_location");
        location.performClick();
        TestSupport.settle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(android.Manifest.permission.ACCESS_COARSE_LOCATION), Arrays.asList(asked.requestedPermissions));
        // The shadow only records the permission request, so the test delivers the refusal itself
        // with the request's own code.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        TestSupport.settle();
        assertEquals(app.getString(R.string.crestorGlutte), ShadowToast.getTextOfLatestToast());
        assertFalse(location.isChecked());
        TwoStatePreference overlay = settings.findPreference("pref_perm_overlay");
        overlay.performClick();
        Intent overlaySettings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlaySettings.getAction());
        // Cleared because the location refusal already showed the same message, so only a new
        // toast can pass the next check.
        ShadowToast.reset();
        shadowOf(activity).receiveResult(overlaySettings, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.crestorGlutte), ShadowToast.getTextOfLatestToast());
        assertFalse(overlay.isChecked());

        settings.findPreference("pref_subscribe").performClick();
        assertEquals(ThitherLatche.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The settings menu item is hidden while the settings screen itself is showing.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_settings).isVisible());
        shadowOf(activity).clickMenuItem(R.id.menu_notes);
        assertEquals(JosephTestim.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        settings.findPreference("pref_night_mode").performClick();
        TestSupport.settle();
        // modType reads 1 when it is unset, so 2 shows that the click switched it.
        assertEquals(2, AppUtils.INSTANCE.getPreferences(app).getInt("modType", 1));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void frequencyReschedulesFromTheStoredTimeAndNeverCancels() {
        // The stored time is "0:00". Picking entry 1 stores "week" and schedules an alarm at 8:00
        // that repeats every seven days.
        defaults.edit().putString("verTime", "0:00").apply();
        PreferenceFragmentCompat settings = open();
        choose(settings, "pref_daily_verses", 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval);
        assertEquals("week", defaults.getString("verFreq", null));

        // Entry 2 stores "never" and leaves no alarm scheduled at all.
        choose(settings, "pref_daily_verses", 2);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals("never", defaults.getString("verFreq", null));
    }

    @Test
    public void toolbarSwitchStartsAndStopsTheToolbar() {
        PreferenceFragmentCompat settings = open();
        // The first click starts TreasurAnswere and sets toolbar_mode to 1. The second click stops
        // it and sets toolbar_mode to 2, which isToolbarEnabled reads as off.
        settings.findPreference("pref_toolbar").performClick();
        assertEquals(TreasurAnswere.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, AppUtils.INSTANCE.getPreferences(app).getInt("toolbar_mode", 0));

        settings.findPreference("pref_toolbar").performClick();
        assertEquals(TreasurAnswere.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(2, AppUtils.INSTANCE.getPreferences(app).getInt("toolbar_mode", 0));
        assertFalse(AppUtils.INSTANCE.isToolbarEnabled(app));
    }
}
