/*
 * Builds a preference screen and reacts to its changes: onCreatePreferences inflates one of two
 * XML layouts by API level, hides or checks entries from values in the helper's preference store,
 * starts a text-to-speech engine and wires click handlers, and onSharedPreferenceChanged turns
 * each changed key into a permission request, a service start or stop, a night mode switch, a
 * voice list reload or an alarm schedule. The speech engine lives in the tts field:
 * onCreatePreferences and onResume create it, onPause, onDestroyView, onDestroy and onDetach stop
 * it, and its onInit callback fills the language and voice lists. Permission outcomes come back
 * through EasyPermissions under request code 25 for location and 35 for phone state, and the
 * overlay outcome is checked in onActivityResult. The verse time is a colon-separated hours and
 * minutes string that is passed to the helper's scheduleAlarm with a day, week or never period.
 */
package app.intro.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.Set;

import dialogs.TextSizeDialog;
import pub.devrel.easypermissions.EasyPermissions;
import the.catholic.bible.offline.ChaananThirt;
import the.catholic.bible.offline.KingdoAvenge;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.fmsreprofi.CaptivSongs;
import the.catholic.bible.offline.fmsreprofi.ConfinHimsel;
import the.catholic.bible.offline.fmsreprofi.JosephTestim;
import the.catholic.bible.offline.fmsreprofi.ThitherLatche;
import the.catholic.bible.offline.intercalve.AnalyticsTracker;
import the.catholic.bible.offline.intercalve.AppUtils;
import the.catholic.bible.offline.intercalve.TreasurAnswere;

/**
 * The fragment implements four callbacks, so it receives preference changes, native time picker
 * results, speech engine readiness and permission outcomes itself; these callbacks read fields set
 * in onAttach and onCreatePreferences, so they rely on those having run first.
 */
public class SettingsFragment extends androidx.preference.PreferenceFragmentCompat
		implements SharedPreferences.OnSharedPreferenceChangeListener,
		TimePickerDialog.OnTimeSetListener,
		TextToSpeech.OnInitListener,
		EasyPermissions.PermissionCallbacks {

	/**
	 * Shared helper used for preference access, alarms, feature checks, window styling and the
	 * autostart intent list.
	 */
	private final AppUtils settingsHelper = AppUtils.INSTANCE;
	private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
	/**
	 * Default shared preferences, assigned in onCreatePreferences; the permission denial path,
	 * loadLanguages and onActivityResult read or write through it.
	 */
	private SharedPreferences prefs;
	/**
	 * Host activity captured in onAttach; it starts the menu screens and its isFinishing check
	 * gates showing either time dialog.
	 */
	private Activity activity;
	/**
	 * Spinner-based time dialog, built only on API 21, 22 and 23; kept in a field so onDestroy can
	 * close it.
	 */
	private Dialog timeDialog;
	/**
	 * Native time picker used on every other API level; also closed in onDestroy.
	 */
	private TimePickerDialog timePickerDialog;
	/**
	 * These preference references are filled by findPreference in onCreatePreferences, which
	 * returns null for a key the inflated XML lacks; most uses below check for null first.
	 */
	private SwitchPreference locationPref;
	private ListPreference dailyVersesPref;
	private SwitchPreference statePref;
	private SwitchPreference overlayPref;
	private ListPreference audioLangPref;
	private ListPreference audioVoicesPref;
	/**
	 * Speech engine; set to null in onPause until onResume builds a new one, and loadLanguages and
	 * loadVoices treat null as no engine.
	 */
	private TextToSpeech tts;
	/**
	 * Set in onAttach, replaced by the application context in onCreatePreferences if still null,
	 * and cleared in onDetach.
	 */
	private Context context;
	/**
	 * Night mode state read from the helper's store under modType with default 1; 2 means night
	 * mode on, and the pref_night_mode branch flips it.
	 */
	private int modType;
	/**
	 * Once set it stays true for the rest of the fragment's life; nothing resets it.
	 */
	private boolean textSizeChanged;
	/**
	 * Last verse time read from storage; the value "0:00" is treated as unset and replaced by the
	 * helper's default time.
	 */
	private String verTime;
	/**
	 * True once any of the helper's autostart intents resolves to an activity on this device; it
	 * decides whether the autostart switch is shown.
	 */
	private boolean autostartAvailable = false;

	public SettingsFragment() {
	}

	/**
	 * Both ends are inclusive, so isSdkInRange(21, 22) is true on API 21 and 22 and false on 23.
	 */
	private static boolean isSdkInRange(int min, int max) {
		final int current = Build.VERSION.SDK_INT;
		return current >= min && current <= max;
	}

	/**
	 * True only on API 21 and 22; showTimePicker combines it with an API 23 check to choose the
	 * spinner dialog.
	 */
	private static boolean isLollipopOnly() {
		return isSdkInRange(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
	}

	/**
	 * Inflates the shared menu and hides the entry that would open this same settings screen; the
	 * store and video entries stay only when the helper reports those features enabled for the
	 * context.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuCompat.setGroupDividerEnabled(menu, true);
		inflater.inflate(R.menu.declare_cupbea, menu);
		MenuItem settings = menu.findItem(R.id.menu_settings);
		MenuItem store = menu.findItem(R.id.menu_store);
		MenuItem video = menu.findItem(R.id.menu_video);

		if (!settingsHelper.isFeatureEnabled(context, "str")) {
			store.setVisible(false);
		}
		if (!settingsHelper.isFeatureEnabled(context, "vid")) {
			video.setVisible(false);
		}
		settings.setVisible(false);
	}

	@Override
	public void onDestroy() {
		shutdownSpeech(tts);
		if (textSizeChanged) {
			TextSizeDialog.INSTANCE.dismiss();
		}
		if (timeDialog != null) {
			timeDialog.dismiss();
			timeDialog.cancel();
		}
		if (timePickerDialog != null) {
			timePickerDialog.dismiss();
			timePickerDialog.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		shutdownSpeech(tts);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		context = null;
	}

	/**
	 * Each recognised item logs a "Conf menu" click, then either handles itself and returns, or
	 * sets nextScreen and falls through to the single startActivity at the end; unknown ids go to
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		Intent nextScreen;
		if (id == R.id.menu_fav) {
			analytics.logEvent(context, "Conf menu", "Click", "Favorites");
			nextScreen = new Intent(activity, ConfinHimsel.class);
		} else if (id == R.id.menu_notes) {
			analytics.logEvent(context, "Conf menu", "Click", "Notes");
			nextScreen = new Intent(activity, JosephTestim.class);
		} else if (id == R.id.menu_high) {
			analytics.logEvent(context, "Conf menu", "Click", "High");
			nextScreen = new Intent(activity, CaptivSongs.class);
		} else if (id == R.id.menu_feedback) {
			analytics.logEvent(context, "Conf menu", "Click", "Feedback");
			// Feedback builds an email send intent whose recipient and subject prefix come from
			// string resources, with the package name appended to the subject, and shows it
			// through a chooser.
			Intent i = new Intent(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.dinstrucHandm)});
			i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.rrejoiceRiche) + ": " + context.getPackageName());
			// The message/rfc822 type restricts the chooser to apps that handle email.
			i.setType("message/rfc822");
			startActivity(Intent.createChooser(i, getResources().getString(R.string.bfountaLearn)));
			return true;
		} else if (id == R.id.menu_store) {
			analytics.logEvent(context, "Conf menu", "Click", "Store");
			settingsHelper.openFeature(context, "str");
			return true;
		} else if (id == R.id.menu_video) {
			analytics.logEvent(context, "Conf menu", "Click", "Video");
			settingsHelper.openFeature(context, "vid");
			return true;
		} else if (id == R.id.menu_ads) {
			analytics.logEvent(context, "Conf menu", "Click", "Remove ads");
			// The purchase screen opens only when both string resources are non-empty; otherwise
			// the click is consumed and nothing opens.
			if ((!context.getResources().getString(R.string.fiqckHigh).equals("")) && (!context.getResources().getString(R.string.tcontendDesires).equals(""))) {
				nextScreen = new Intent(activity, ThitherLatche.class);
			} else {
				return true;
			}
		} else if (id == R.id.menu_home) {
			analytics.logEvent(context, "Conf menu", "Click", "Home");
			nextScreen = new Intent(activity, KingdoAvenge.class);
		} else if (id == android.R.id.home) {
			// The toolbar up arrow acts as back, and the superclass still receives the item.
			activity.onBackPressed();
			return super.onOptionsItemSelected(item);
		} else {
			return super.onOptionsItemSelected(item);
		}
		activity.startActivity(nextScreen);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// This pairs with the registration in onResume. A null from getSharedPreferences() throws.
		Objects.requireNonNull(getPreferenceManager().getSharedPreferences()).unregisterOnSharedPreferenceChangeListener(this);
		shutdownSpeech(tts);
		tts = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		Objects.requireNonNull(getPreferenceManager().getSharedPreferences()).registerOnSharedPreferenceChangeListener(this);
		// The engine shut down at the pause starts again.
		if (tts == null) {
			// The engine is built with the application context and a named engine package; when
			// ready it calls onInit on this fragment, which rebuilds both lists.
			tts = new TextToSpeech(ChaananThirt.getAppContext(), this, "com.google.android.tts");
		}
	}

	/**
	 * Dismisses the text size dialog when the screen leaves the foreground, but only if it was
	 * opened from here.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (textSizeChanged) {
			TextSizeDialog.INSTANCE.dismiss();
		}
	}

	/**
	 * Undoes a switch the user turned on: for code 25 (location) or 35 (phone state) the stored
	 * boolean is set false and the switch unchecked. Any other code skips the switch reset but
	 * still shows the denial toast.
	 */
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		TwoStatePreference locInPref;
		switch (requestCode) {
			case 25:
				analytics.logEvent(context, "Permission", "Location", "Denied");
				prefs.edit().putBoolean("pref_perm_location", false).apply();
				locInPref = locationPref;
				locInPref.setChecked(false);
				break;
			case 35:
				analytics.logEvent(context, "Permission", "State", "Denied");
				prefs.edit().putBoolean("pref_perm_state", false).apply();
				locInPref = statePref;
				locInPref.setChecked(false);
				break;
		}
		Toast.makeText(context, String.valueOf(getResources().getText(R.string.crestorGlutte)), Toast.LENGTH_LONG).show();
	}

	/**
	 * Only logs the grant; the switch is already on, since turning it on is what started the
	 * request.
	 */
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		switch (requestCode) {
			case 25:
				analytics.logEvent(context, "Permission", "Location", "Granted");
				break;
			case 35:
				analytics.logEvent(context, "Permission", "State", "Granted");
				break;
		}
	}

	/**
	 * Setup runs in a fixed order: inflate the XML, resolve the context, read stored values, look
	 * up preferences, apply visibility rules by API level, start the speech engine, register the
	 * change listener, attach click handlers, and finally hide the permission category if nothing
	 * in it is left visible.
	 */
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		final int getVersion = Build.VERSION.SDK_INT;
		int res;
		// API 21 and later inflate the switch-based layout; older ones inflate pref_low, and the
		// older branch below casts the same keys to CheckBoxPreference.
		if (getVersion >= Build.VERSION_CODES.LOLLIPOP) {
			res = R.xml.pref;
		} else {
			res = R.xml.pref_low;
		}
		setHasOptionsMenu(true);
		addPreferencesFromResource(res);

		if (context == null) {
			context = ChaananThirt.getAppContext();
		}
		if (getActivity() != null && getActivity().getWindow() != null) {
			settingsHelper.applyWindowStyle(context, getActivity().getWindow());
		}

		SharedPreferences mPreferences = settingsHelper.getPreferences(context);
		// modType and the font size, service and find flags come from the helper's store, with
		// defaults parsed from integer string resources; a resource that is not an integer makes
		// parseInt throw.
		modType = mPreferences.getInt("modType", 1);

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final int pref_text_size = mPreferences.getInt("fontSize", Integer.parseInt(context.getString(R.string.mjemaiWherea)));
		final int pref_service = mPreferences.getInt("state", Integer.parseInt(context.getString(R.string.dproviYzsok)));
		final int pref_location = mPreferences.getInt("find", Integer.parseInt(context.getString(R.string.klifetimThrown)));
		locationPref = (SwitchPreference) findPreference("pref_perm_location");
		statePref = (SwitchPreference) findPreference("pref_perm_state");
		overlayPref = (SwitchPreference) findPreference("pref_perm_overlay");
		SwitchPreference autostartPref = (SwitchPreference) findPreference("pref_perm_autostart");
		dailyVersesPref = (ListPreference) findPreference("pref_daily_verses");
		audioLangPref = (ListPreference) findPreference("pref_audio_lang");

		audioVoicesPref = (ListPreference) findPreference("pref_audio_voices");
		// The stored size becomes the digits after "1.", so a size of 2 gives "1.2f", parsed as
		// 1.2, and 15 gives 1.15; Float.parseFloat accepts the trailing f.
		String fontScale = "1." + pref_text_size + "f";
		//Set text size in settings as we load it
		settingsHelper.applyFontScale(context, getResources().getConfiguration(), Float.parseFloat(fontScale));
		// The phone state switch is hidden on every path here; the pref_caller branch of
		// onSharedPreferenceChanged can show it again.
		if (statePref != null) {
			statePref.setVisible(false);
		}
		// Both branches apply the same rules and differ in casting the entries to SwitchPreference
		// or CheckBoxPreference, to match the XML inflated above.
		if (getVersion >= Build.VERSION_CODES.LOLLIPOP) {
			SwitchPreference locatedPref = (SwitchPreference) findPreference("pref_toolbar");
			SwitchPreference lightsOffPref = (SwitchPreference) findPreference("pref_caller");
			SwitchPreference nightMPref = (SwitchPreference) findPreference("pref_night_mode");

			// The toolbar switch is hidden when the stored toolbar flag is 0 or the helper reports
			// the toolbar as restricted.
			if (locatedPref != null) {
				int toolbar = mPreferences.getInt("toolbar", Integer.parseInt(context.getString(R.string.ysinkinSobri)));
				if (toolbar == 0 || settingsHelper.isToolbarRestricted(context)) {
					locatedPref.setVisible(false);
				}
			}

			// A stored service state of 0 hides the caller and overlay switches.
			if (pref_service == 0) {
				if (lightsOffPref != null) {
					lightsOffPref.setVisible(false);
				}
				if (overlayPref != null) {
					overlayPref.setVisible(false);
				}
			}
			// The switch reflects the stored mode: checked for 2, unchecked for any other value,
			// including the default 1.
			if (modType == 2) {
				if (nightMPref != null) {
					nightMPref.setChecked(true);
				}
			} else {
				if (nightMPref != null) {
					nightMPref.setChecked(false);
				}
			}
		} else {
			// This local locationPref shadows the field and holds the toolbar checkbox, so the
			// location field itself is untouched in this branch.
			CheckBoxPreference locationPref = (CheckBoxPreference) findPreference("pref_toolbar");
			CheckBoxPreference lightsOffPref = (CheckBoxPreference) findPreference("pref_caller");
			CheckBoxPreference nightMPref = (CheckBoxPreference) findPreference("pref_night_mode");

			if (locationPref != null) {
				int toolbar = mPreferences.getInt("toolbar", Integer.parseInt(context.getString(R.string.ysinkinSobri)));
				if (toolbar == 0 || settingsHelper.isToolbarRestricted(context)) {
					locationPref.setVisible(false);
				}
			}

			if (pref_service == 0) {
				if (lightsOffPref != null) {
					lightsOffPref.setVisible(false);
				}
				if (statePref != null) {
					statePref.setVisible(false);
				}
				if (overlayPref != null) {
					overlayPref.setVisible(false);
				}
			}
			if (modType == 2) {
				if (nightMPref != null) {
					nightMPref.setChecked(true);
				}
			} else {
				if (nightMPref != null) {
					nightMPref.setChecked(false);
				}
			}
		}

		// On API 23 and later, only the location preference depends on the stored "find" value.
		// Below API 23, all permission preferences and their category get setVisible(false).
		if (getVersion >= Build.VERSION_CODES.M) {
			if (pref_location == 0) {
				locationPref.setVisible(false);
			}
		} else {
			if (locationPref != null) {
				locationPref.setVisible(false);
			}
			if (statePref != null) {
				statePref.setVisible(false);
			}
			if (overlayPref != null) {
				overlayPref.setVisible(false);
			}
			if (autostartPref != null) {
				autostartPref.setVisible(false);
			}
			PreferenceCategory category = (PreferenceCategory) findPreference("pref_permissions");
			if (category != null) {
				category.setVisible(false);
			}
		}

		// Stops at the first autostart intent that resolves to an activity; an empty intent list
		// leaves autostartAvailable false and the switch hidden.
		for (Intent intent : settingsHelper.autostartIntents) {
			if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
				autostartAvailable = true;
				break;
			}
		}
		// Below API 23 this can make the switch visible again, although its category was already
		// hidden above.
		if (autostartPref != null) {
			autostartPref.setVisible(autostartAvailable);
		}

		// The first engine is created here; onResume builds one only when the field is null, so on
		// first display this engine is kept.
		tts = new TextToSpeech(ChaananThirt.getAppContext(), this, "com.google.android.tts");
		analytics.logScreenView(activity, "Settings");

		// Registers this fragment for changes in androidx's default preferences, in addition to
		// the registration made in onResume.
		androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);

		// The verse time button opens the picker; returning false lets the preference carry on
		// with its default click handling.
		Preference setTime = findPreference("btnDateFilter");
		if (setTime != null) {
			setTime.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					showTimePicker();
					return false;
				}
			});
		}

		// Subscribe opens the purchase screen directly, without the string resource checks the
		// menu's remove ads entry applies.
		Preference donate = findPreference("pref_subscribe");
		if (donate != null) {
			donate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					analytics.logEvent(context, "Preferences", "Button", "Subscribe");
					Intent skuDetails = new Intent(activity, ThitherLatche.class);
					startActivity(skuDetails);
					return true;
				}
			});
		}

		Preference setText = findPreference("pref_text_size");
		if (setText != null) {
			setText.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// This sets the flag that makes onStop and onDestroy call dismiss.
					TextSizeDialog.INSTANCE.show(context, 1, 1, 1, 1, "", 7);
					textSizeChanged = true;
					return true;
				}
			});
		}
		// setVisible(false) is applied to the category only when isVisible() is false for all four permission
		// preferences. A null preference skips it.
		if (statePref != null && !statePref.isVisible() && autostartPref != null && !autostartPref.isVisible() && locationPref != null && !locationPref.isVisible()) {
			if (overlayPref != null && !overlayPref.isVisible()) {
				PreferenceCategory category = (PreferenceCategory) findPreference("pref_permissions");
				if (category != null) {
					category.setVisible(false);
				}
			}
		}
	}

	/**
	 * Reads the stored verse time, splits it into hours and minutes, and shows either the native
	 * 24-hour picker or, on API 21, 22 and 23, a three-spinner 12-hour dialog. Both paths end in
	 * scheduleAlarm with a period chosen by the pref_daily_verses value.
	 */
	private void showTimePicker() {
		verTime = PreferenceManager.getDefaultSharedPreferences(context).getString("verTime", settingsHelper.getDefaultVerseTime());
		if (verTime.equals("0:00")) {
			verTime = settingsHelper.getDefaultVerseTime();
		}
		// The stored value must hold a colon with integers on both sides; "7:30" gives hours 7 and
		// minutes 30, and any other shape throws from parseInt or the array index.
		String[] pieces = verTime.split(":");
		int minutes = Integer.parseInt(pieces[1]);
		int hours = Integer.parseInt(pieces[0]);

		// True except on API 21, 22 and 23, which get the spinner dialog instead.
		if (!isLollipopOnly() && Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
			// Theme 0 selects the default dialog theme and true requests 24-hour mode, so
			// onTimeSet receives hours 0 to 23.
			timePickerDialog = new TimePickerDialog(getActivity(), 0, this, hours, minutes, true);
			// Showing a dialog on a finishing activity fails, so in that case the dialog is built
			// but not shown.
			if (activity != null && !activity.isFinishing()) {
				timePickerDialog.show();
			}
		} else {
			String aMpM = "AM";
			// Hours above 12 become PM minus 12, so 15 becomes 03 PM; 12 stays 12 AM and 0 stays
			// 00 AM.
			if (hours > 12) {
				aMpM = "PM";
				hours -= 12;
			}

			String nHours;
			// Padding to two digits matches the spinner entries built below so getPosition can
			// find them; 7 becomes "07".
			if (hours < 10) {
				nHours = "0" + hours;
			} else {
				nHours = String.valueOf(hours);
			}

			String nMinutes;
			if (minutes < 10) {
				nMinutes = "0" + minutes;
			} else {
				nMinutes = String.valueOf(minutes);
			}

			List<String> hoursList = new ArrayList<>();
			// Hour entries run "00" to "12", thirteen items, covering every hour left after the PM
			// shift.
			for (int x = 0; x <= 12; x++) {
				String itemHours = Integer.toString(x);
				if (x < 10) {
					itemHours = "0" + itemHours;
				}
				hoursList.add(itemHours);
			}
			ArrayAdapter<String> hoursAdapter = new ArrayAdapter<>(context, R.layout.comman_himself, hoursList);

			List<String> minutesList = new ArrayList<>();
			// Minute entries run "00" to "59", matching the padded minute from the stored time.
			for (int x = 0; x <= 59; x++) {
				String itemMinutes = Integer.toString(x);
				if (x < 10) {
					itemMinutes = "0" + itemMinutes;
				}
				minutesList.add(itemMinutes);
			}
			ArrayAdapter<String> minutesAdapter = new ArrayAdapter<>(context, R.layout.comman_himself, minutesList);

			List<String> aMpMList = new ArrayList<>();
			aMpMList.add("AM");
			aMpMList.add("PM");
			ArrayAdapter<String> aMpMAdapter = new ArrayAdapter<>(context, R.layout.comman_himself, aMpMList);

			timeDialog = new Dialog(context, R.style.popupRationaleStyle);
			timeDialog.setCancelable(true);

			LinearLayout timeView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.enemie_meaneth, null);

			final Spinner hourSpinner = timeView.findViewById(R.id.dxwjgkBarab);
			hourSpinner.setAdapter(hoursAdapter);

			final Spinner minuteSpinner = timeView.findViewById(R.id.lwinepreEnterin);
			minuteSpinner.setAdapter(minutesAdapter);

			final Spinner aMpMSpinner = timeView.findViewById(R.id.kafraidQuarrel);
			aMpMSpinner.setAdapter(aMpMAdapter);

			hourSpinner.setSelection(hoursAdapter.getPosition(nHours));
			minuteSpinner.setSelection(minutesAdapter.getPosition(nMinutes));
			aMpMSpinner.setSelection(aMpMAdapter.getPosition(aMpM));

			Button cancel = timeView.findViewById(R.id.afirstfrFurther);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					timeDialog.dismiss();
				}
			});

			Button ok = timeView.findViewById(R.id.opestleGebbe);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// PM adds 12 back, so "03" PM gives 15. "12" PM and "12" AM both give 12.
					int hour = Integer.parseInt(hourSpinner.getSelectedItem().toString());
					if (aMpMSpinner.getSelectedItem().toString().equals("PM") && hour < 12) {
						hour = hour + 12;
					}
					// Only the day value "0" and week value "1" schedule; for any other value the
					// dialog just closes. The minute goes in as the padded spinner text, so 3 PM
					// with minute 05 is passed as "15:05".
					if (dailyVersesPref.getValue().equals("0")) {
						settingsHelper
								.scheduleAlarm(
										1,
										hour + ":" + minuteSpinner.getSelectedItem().toString(),
										context,
										"day",
										"mhxiberzell.ConfounAwzgf",
										1,
										"verTime");
					} else if (dailyVersesPref.getValue().equals("1")) {
						settingsHelper
								.scheduleAlarm(
										1,
										hour + ":" + minuteSpinner.getSelectedItem().toString(),
										context,
										"week",
										"mhxiberzell.ConfounAwzgf",
										1,
										"verTime");
					}
					timeDialog.dismiss();
				}
			});
			// The dialog is stretched to full width with its height wrapping the content.
			timeDialog.setContentView(timeView);
			if (timeDialog.getWindow() != null) {
				timeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			if (activity != null && !activity.isFinishing()) {
				timeDialog.show();
			}
		}
	}

	/**
	 * The engine calls this once it is ready; both lists are rebuilt whatever the status value is.
	 */
	@Override
	public void onInit(int status) {
		loadLanguages();
		loadVoices();
	}

	/**
	 * Builds the language list from every JVM locale for which the engine returns exactly
	 * LANG_AVAILABLE, so locales reported at country or variant level are skipped.
	 */
	private void loadLanguages() {
		List<SpeechOption> items = new ArrayList<>();
		Locale[] locales = Locale.getAvailableLocales();
		for (Locale locale : locales) {
			// A MissingResourceException for one locale skips only that locale and the scan
			// continues.
			try {
				if ((tts != null && tts.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE)) {
					// Capitalises only the first letter in the default locale, so "english (United
					// States)" would become "English (United States)".
					String s = locale.getDisplayName().substring(0, 1).toUpperCase(Locale.getDefault()) +
							locale.getDisplayName().substring(1);
					// The key is Locale.toString, such as en_US, and becomes the value stored for
					// the list choice.
					items.add(new SpeechOption(String.valueOf(locale), s));
				}
			} catch (MissingResourceException ignored) {
			}
		}
		// Sorted by label without regard to case, through BY_LABEL.
		Collections.sort(items, SpeechOption.BY_LABEL);
		int count = items.size();
		CharSequence[] entries = new CharSequence[count];
		CharSequence[] entryValues = new CharSequence[items.size()];
		for (int i = 0; i < count; i++) {
			entries[i] = (items.get(i).getLabel());
			entryValues[i] = (items.get(i).key);
		}
		// With no available languages, the list keeps whatever entries the XML defines.
		if (count > 0) {
			audioLangPref.setEntries(entries);
			audioLangPref.setEntryValues(entryValues);
			audioLangPref.setPersistent(true);
		}
		// When nothing is stored yet, the default language from resources is selected, and
		// setValue persists it through the preference.
		if (prefs.getString("pref_audio_lang", null) == null) {
			audioLangPref.setValue(getString(R.string.sisaacSorrow));
		}
	}

	/**
	 * Lists the engine's voices whose locale string starts with the language part of the stored
	 * pref_audio_lang, turns each voice name into a readable label, and fills the voice list; with
	 * no engine or below API 21 the voice entry is hidden instead.
	 */
	private void loadVoices() {
		if (tts == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			audioVoicesPref.setVisible(false);
		} else {
			List<SpeechOption> items = new ArrayList<>();
			// Any exception while reading voices is swallowed, and whatever items were gathered
			// before it are still listed.
			try {
				Set<Voice> voices = tts.getVoices();
				if (voices != null) {
					for (Voice voice : voices) {
						// The stored language is read again for each voice; "en_US" is cut to
						// "en", so every voice whose locale starts with "en" matches.
						String lang = PreferenceManager.getDefaultSharedPreferences(context)
								.getString("pref_audio_lang", getString(R.string.sisaacSorrow)
								);
						if (lang.contains("_")) {
							lang = lang.split("_")[0];
						}
						if (voice.getLocale().toString().startsWith(lang)) {
							// The stored value for a voice packs name, locale, quality, latency,
							// network need and features joined by semicolons, while the label is
							// the bare voice name.
							String purpose = voice.getName() + ";" + voice.getLocale()
									+ ";" + voice.getQuality()
									+ ";" + voice.getLatency()
									+ ";" + voice.isNetworkConnectionRequired()
									+ ";" + voice.getFeatures();
							items.add(new SpeechOption(purpose, voice.getName()));
						}
					}
				} else { //No voices at all
					// A null voice set opens the engine's screen for installing speech data.
					Intent installIntent = new Intent();
					installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					startActivity(installIntent);
				}
			} catch (Exception ignored) {
			}
			Collections.sort(items, SpeechOption.BY_LABEL);
			int count = items.size();
			CharSequence[] entries = new CharSequence[count];
			CharSequence[] entryValues = new CharSequence[items.size()];
			for (int i = 0; i < count; i++) {
				String theText = items.get(i).label;
				// A name such as "en-us#female_1-local" becomes "en_US (" plus formatVariant of
				// "female 1 local" plus ")"; the checks that follow then run on this rewritten
				// text.
				if (theText.contains("#")) {
					String[] localName = theText.split("#");
					String accent = localName[1].replace("_", " ").replace("-", " ");
					String[] language = localName[0].split("-");
					theText = language[0] + "_" + language[1].toUpperCase() + " (" + settingsHelper.formatVariant(accent) + ")";
				}
				// A name such as "en-us-x-abc-local" splits into "en-us" and "abc-local" and
				// becomes "en_US (" plus formatVariant of "abc local" plus ")".
				if (theText.contains("-x-")) {
					String[] extra = theText.split("-x-");
					String[] language = extra[0].split("-");
					String accent = extra[1].replace("-", " ");
					theText = language[0] + "_" + language[1].toUpperCase() + " (" + settingsHelper.formatVariant(accent) + ")";
				}
				// Text still holding hyphens is rewritten by part count: "en-US" gives "en (" plus
				// formatVariant of "US" plus ")", "en-US-abc" gives "en_US (" plus formatVariant
				// of "abc" plus ")", and other counts are left as they are.
				if (theText.contains("-")) {
					String[] voiceParts = theText.split("-");
					if (voiceParts.length == 2) {
						theText = voiceParts[0] + " (" + settingsHelper.formatVariant(voiceParts[1]) + ")";
					} else if (voiceParts.length == 3) {
						theText = voiceParts[0] + "_" + voiceParts[1] + " (" + settingsHelper.formatVariant(voiceParts[2]) + ")";
					}
				}
				entries[i] = theText;
				// Entries get the rewritten labels while values keep the packed keys; the sort
				// above ordered items by the raw voice names, not by these labels.
				entryValues[i] = (items.get(i).key);
			}
			if (count > 0) {
				audioVoicesPref.setEntries(entries);
				audioVoicesPref.setEntryValues(entryValues);
				audioVoicesPref.setPersistent(true);
			}
		}
	}

	/**
	 * Hands the system result to EasyPermissions, which calls onPermissionsGranted or
	 * onPermissionsDenied on this fragment.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	/**
	 * Each key has its own branch checked in turn, and keys not listed here cause no action.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Helper preference store fetched with the application context; the writes below are
		// skipped when it is null.
		SharedPreferences mPreferences = settingsHelper.getPreferences(ChaananThirt.getAppContext());
		if (sharedPreferences != null) {
			if (key.equals("pref_perm_location")) {
				// Turning location on requests coarse location with code 25 only when it is not
				// already held; turning it off only shows a toast and leaves a granted permission
				// in place.
				if (sharedPreferences.getBoolean("pref_perm_location", true)) {
					if (!EasyPermissions.hasPermissions(context,
							Manifest.permission.ACCESS_COARSE_LOCATION)) {
						EasyPermissions.requestPermissions(
								settingsHelper.buildPermissionRequest(
										context,
										this,
										25,
										Manifest.permission.ACCESS_COARSE_LOCATION
								)
						);
					}
				} else {
					Toast.makeText(context, String.valueOf(getResources().getText(R.string.linterpCaptivi)), Toast.LENGTH_LONG).show();
				}
			}

			// Same pattern for phone state, with request code 35.
			if (key.equals("pref_perm_state")) {
				if (sharedPreferences.getBoolean("pref_perm_state", true)) {
					if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
						EasyPermissions.requestPermissions(
								settingsHelper.buildPermissionRequest(
										context,
										this,
										35,
										Manifest.permission.READ_PHONE_STATE
								)
						);
					}
				} else {
					Toast.makeText(context, String.valueOf(getResources().getText(R.string.linterpCaptivi)), Toast.LENGTH_LONG).show();
				}
			}

			// Turning overlay on hands off to the helper with this fragment; separately,
			// onActivityResult turns the switch off whenever overlays are not allowed on API 23
			// and later.
			if (key.equals("pref_perm_overlay")) {
				if (sharedPreferences.getBoolean("pref_perm_overlay", true)) {
					settingsHelper.checkOverlayPermission(context, this);
				}
			}

			// Any change to the autostart switch, on or off, opens the first resolvable autostart
			// screen and stores chinesePermission as 1.
			if (key.equals("pref_perm_autostart")) {
				for (Intent intent : settingsHelper.autostartIntents) {
					if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
						startActivity(intent);
						if (mPreferences != null) {
							mPreferences.edit().putInt("chinesePermission", 1).apply();
						}
						break;
					}
				}
			}

			// The new state is read through the helper's isToolbarEnabled: off stops the
			// TreasurAnswere service and stores toolbar_mode 2, on stores 1 and starts the toolbar
			// through the helper.
			if (key.equals("pref_toolbar")) {
				boolean isSet = settingsHelper.isToolbarEnabled(context);
				if (!isSet) {
					context.stopService(new Intent(context, TreasurAnswere.class));
					if (mPreferences != null) {
						mPreferences.edit().putInt("toolbar_mode", 2).apply();
					}
				} else {
					if (mPreferences != null) {
						mPreferences.edit().putInt("toolbar_mode", 1).apply();
					}
					settingsHelper.startToolbar(context);
				}
				analytics.logEvent(context, "Preferences", "Toolbar", String.valueOf(isSet));
			}

			// The phone state and overlay switches follow the new pref_caller value, with true as
			// the default.
			if (key.equals("pref_caller")) {
				boolean state = sharedPreferences.getBoolean("pref_caller", true);
				if (statePref != null) {
					statePref.setVisible(state);
				}
				if (overlayPref != null) {
					overlayPref.setVisible(state);
				}
			}

			if (key.equals("pref_night_mode")) {
				analytics.logEvent(ChaananThirt.getAppContext(), "Preferences", "Action", "NightMode");
				// Toggling cycles modType 2 to 1 and 1 to 2, and any other value to 1. The new
				// value is stored and passed to setDefaultNightMode, matching the rule in onCreatePreferences that
				// checks night mode only for 2.
				if (modType == 2) {
					modType = 1;
					if (mPreferences != null) {
						mPreferences.edit().putInt("modType", modType).apply();
					}
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				} else if (modType == 1) {
					modType = 2;
					if (mPreferences != null) {
						mPreferences.edit().putInt("modType", modType).apply();
					}
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
				} else {
					modType = 1;
					if (mPreferences != null) {
						mPreferences.edit().putInt("modType", modType).apply();
					}
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				}
			}

			// Writes the list's current value back under the same key it came from, on API 21 and
			// later only.
			if (key.equals("pref_audio_voices")) {
				if (audioVoicesPref != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("pref_audio_voices", audioVoicesPref.getValue());
						editor.apply();
					}
				}
			}

			// Changing the language rebuilds the voice list so it offers only voices of that
			// language.
			if (key.equals("pref_audio_lang")) {
				loadVoices();
			}

			// Reschedules at the stored time with the chosen period, where "2" passes "never". The
			// time string is rebuilt from the parsed ints, so a stored "7:05" is passed as "7:5".
			if (key.equals("pref_daily_verses")) {
				if (dailyVersesPref != null) {
					verTime = sharedPreferences.getString("verTime", settingsHelper.getDefaultVerseTime());
					if (verTime.equals("0:00")) {
						verTime = settingsHelper.getDefaultVerseTime();
					}
					String[] pieces = verTime.split(":");
					int minutes = Integer.parseInt(pieces[1]);
					int hours = Integer.parseInt(pieces[0]);
					switch (dailyVersesPref.getValue()) {
						case "0":
							settingsHelper
									.scheduleAlarm(
											1,
											hours + ":" + minutes,
											context,
											"day",
											"mhxiberzell.ConfounAwzgf",
											1,
											"verTime");
							analytics.logEvent(context, "Alarm", "Set", "day");
							break;
						case "1":
							settingsHelper
									.scheduleAlarm(
											1,
											hours + ":" + minutes,
											context,
											"week",
											"mhxiberzell.ConfounAwzgf",
											1,
											"verTime");
							analytics.logEvent(context, "Alarm", "Set", "week");
							break;
						case "2":
							analytics.logEvent(context, "Alarm", "Set", "never");
							settingsHelper
									.scheduleAlarm(
											1,
											hours + ":" + minutes,
											context,
											"never",
											"mhxiberzell.ConfounAwzgf",
											1,
											"verTime");
							break;
					}
				}
			}
		}
	}

	/**
	 * Native picker result: hours arrive as 0 to 23 and minutes unpadded, so 9:05 goes in as
	 * "9:5". Only the day and week values schedule; for other values the picked time is dropped.
	 */
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		if (dailyVersesPref.getValue().equals("0")) {
			settingsHelper
					.scheduleAlarm(
							1,
							hourOfDay + ":" + minute,
							context,
							"day",
							"mhxiberzell.ConfounAwzgf",
							1,
							"verTime");
		} else if (dailyVersesPref.getValue().equals("1")) {
			settingsHelper
					.scheduleAlarm(
							1,
							hourOfDay + ":" + minute,
							context,
							"week",
							"mhxiberzell.ConfounAwzgf",
							1,
							"verTime");
		}
	}

	/**
	 * On API 23 and later every activity result rechecks the overlay permission, whatever the
	 * request code; if it is not granted, the stored flag and the switch are turned off and the
	 * denial toast is shown.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(context.getApplicationContext())) {
				prefs.edit().putBoolean("pref_perm_overlay", false).apply();
				overlayPref.setChecked(false);
				Toast.makeText(context, String.valueOf(getResources().getText(R.string.crestorGlutte)), Toast.LENGTH_LONG).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Stores the attach context and the host activity for the other methods; getActivity returns
	 * the host once super.onAttach has run.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		activity = getActivity();
	}

	/**
	 * Stops any ongoing speech and then releases the engine; a null engine is ignored.
	 */
	private void shutdownSpeech(TextToSpeech speech) {
		if (speech != null) {
			speech.stop();
			speech.shutdown();
		}
	}

	/**
	 * Pairs a stored list value (key) with its display text (label); both list builders create
	 * these, sort them with BY_LABEL and copy them into the preference arrays.
	 */
	static class SpeechOption implements Comparable<SpeechOption> {
		private final String key;
		private final String label;
		/**
		 * Orders by label without regard to case, so "english" and "English" compare as equal.
		 */
		public static Comparator<SpeechOption> BY_LABEL = new Comparator<SpeechOption>() {
			public int compare(SpeechOption a, SpeechOption b) {
				return a.getLabel().toUpperCase().compareToIgnoreCase(b.getLabel().toUpperCase());
			}
		};

		SpeechOption(String key, String label) {
			this.key = key;
			this.label = label;
		}

		@Override
		public int compareTo(SpeechOption op) {
			return 0;
		}

		public String getLabel() {
			return label;
		}
	}

}
