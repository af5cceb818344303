/*
 * Shows one intro slide per slider position and, when asked, runs that slide's permission action.
 * The position indexes seven parallel arrays of title, description, icon and background ids, and
 * the title id doubles as the key for the action. Taps on the icon or the action label go through
 * performAction, which asks for a runtime permission via EasyPermissions, checks the overlay
 * permission, opens an auto-start settings screen or opens a permission editor screen; the
 * permission outcomes are sent to analytics. The application object holds a current step id:
 * onCreate reads it into savedStep, setMenuVisibility replays it and records the visible slide's
 * step, and onDestroy writes 0 back.
 */
package app.intro.permissions;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import the.catholic.bible.offline.ChaananThirt;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.intercalve.AnalyticsTracker;
import the.catholic.bible.offline.intercalve.AppUtils;

/**
 * Implementing the EasyPermissions callbacks lets onRequestPermissionsResult hand results back to
 * onPermissionsGranted and onPermissionsDenied on this same fragment.
 */
public class PermissionStepFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private Context appContext;
    /**
     * Seven entries indexed by slider position, so the position must be 0 to 6. Every other array
     * is read with the same index. The value also serves as the step key compared in
     * runStepAction, performAction and setMenuVisibility.
     */
    private static final int[] titleIds = new int[]{
            R.string.rarrowsIdols,
            R.string.aeatetQtuyi,
            R.string.sperfecDestro,
            R.string.nrascgSafety,
            R.string.nrksodOrder,
            R.string.tdancingTvxjz,
            R.string.eforgiveSkirts
    };
    /**
     * Positions 4 and 5 share the same description string.
     */
    private static final int[] descriptionIds = new int[]{
            R.string.tgrindiManslay,
            R.string.rthirstRepreh,
            R.string.fthouEvil,
            R.string.arevmaViney,
            R.string.brationFores,
            R.string.brationFores,
            R.string.sabrahamWashed
    };

    private static final int[] iconIds = new int[]{
            R.drawable.present_doing,
            R.drawable.thrashi_sendin,
            R.drawable.borders_statute,
            R.drawable.thunde_behold,
            R.drawable.apostle_blesse,
            R.drawable.chamber_slain,
            R.drawable.covetou_uixsf
    };

    /**
     * All seven positions use the same background drawable.
     */
    private static final int[] backgroundIds = new int[]{
            R.drawable.inherit_hands,
            R.drawable.inherit_hands,
            R.drawable.inherit_hands,
            R.drawable.inherit_hands,
            R.drawable.inherit_hands,
            R.drawable.inherit_hands,
            R.drawable.inherit_hands
    };
    /**
     * Loaded in onCreate from preferences and turned into a font scale in onResume.
     */
    private int fontSize;
    private SharedPreferences prefs;
    /**
     * Read from the fragment arguments in onCreate. It stays 0, the first slide, when there are no
     * arguments.
     */
    private int sliderPosition;
    private final AppUtils permissionHelper = AppUtils.INSTANCE;

    // Title id of the step whose action was pending when the fragment was created
    private int savedStep = 0;

    /**
     * Used only to remove pendingRunnable in onPause, onDestroy and performAction.
     */
    private final StepHandler handler = new StepHandler(this);

    private Runnable pendingRunnable;

    /**
     * Runs the same dispatch as performAction, but it is keyed directly by a title id instead of a
     * slider position. Called with savedStep, so a value of 0 or the first or last slide's title
     * id matches no branch and does nothing.
     */
    private void runStepAction(int step) {
        if (step == R.string.aeatetQtuyi) {
            requestLocationPermission();
        } else if (step == R.string.sperfecDestro) {
            requestPhoneStatePermission();
        } else if (step == R.string.nrascgSafety) {
            // The result is ignored here, while performAction logs a grant when the helper returns
            // true.
            permissionHelper.checkOverlayPermission(appContext, this);
        } else if (step == R.string.nrksodOrder) {

            // Open the first vendor auto-start screen that exists on this device
            for (Intent intent : permissionHelper.autostartIntents) {
                // With MATCH_DEFAULT_ONLY, resolveActivity returns null when no activity on the
                // device handles the intent. Screens that are absent are skipped rather than
                // started.
                if (appContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    // The flag goes to two stores, the helper's preferences and the default shared
                    // preferences.
                    if (prefs != null) {
                        prefs.edit().putInt("chinesePermission", 1).apply();
                    }
                    PreferenceManager.getDefaultSharedPreferences(appContext)
                            .edit()
                            .putBoolean("pref_perm_autostart", true)
                            .apply();
                    // Stops after the first screen that resolves, so at most one settings screen
                    // opens.
                    break;
                }
            }
        } else if (step == R.string.tdancingTvxjz) {

            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
            // Passes this app's package name so the editor screen opens on this app.
            intent.putExtra("extra_pkgname", appContext.getPackageName());
            startActivity(intent);
            if (prefs != null) {
                prefs.edit().putInt("xiaomiPermission", 1).apply();
            }
            PreferenceManager.getDefaultSharedPreferences(appContext)
                    .edit()
                    .putBoolean("pref_perm_startinbg", true)
                    .apply();
        }
    }

    /**
     * A Handler subclass with no message handling. The fragment only calls removeCallbacks on it.
     */
    private static class StepHandler extends Handler {
        public StepHandler(PermissionStepFragment fragment) {
            new WeakReference<>(fragment);
        }
    }

    /**
     * Storing position and quantity as arguments lets the framework recreate the fragment with the
     * same values, and onCreate reads them back.
     */
    public static PermissionStepFragment newInstance(int sliderPosition, int sliderQuantity) {

        PermissionStepFragment fragment = new PermissionStepFragment();

        Bundle args = new Bundle();
        args.putInt("slider-position", sliderPosition);
        args.putInt("slider-quantity", sliderQuantity);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Asks only when READ_PHONE_STATE is missing. Request code 35 identifies this request in the
     * result callbacks.
     */
    private void requestPhoneStatePermission() {
        if (!EasyPermissions.hasPermissions(appContext, Manifest.permission.READ_PHONE_STATE))
            EasyPermissions.requestPermissions(permissionHelper.buildPermissionRequest(appContext, this, 35, Manifest.permission.READ_PHONE_STATE));
    }

    private void requestLocationPermission() {
        // Asks only when the permission is missing; request code 25 marks location in the result
        // callbacks.
        if (!EasyPermissions.hasPermissions(appContext, Manifest.permission.ACCESS_COARSE_LOCATION))
            EasyPermissions.requestPermissions(permissionHelper.buildPermissionRequest(appContext, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.teache_boile, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        savedStep = 0;
        // requireActivity throws if the fragment is detached, and the cast requires the
        // application to be a ChaananThirt.
        ChaananThirt app = (ChaananThirt) requireActivity().getApplication();
        app.setCurrentPermissionStep(0);
    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        if (isVisibleToUser) {

            if (sliderPosition > 0) {
                // Replays the step that was saved when the fragment was created, not the step of
                // this slide.
                runStepAction(savedStep);
                // Records this slide's title id for positions 1 to 5; positions 0 and 6 leave the
                // stored step unchanged. For example, position 1 has titleIds[1] == aeatetQtuyi,
                // so that id is stored.
                if (titleIds[sliderPosition] == R.string.aeatetQtuyi || titleIds[sliderPosition] == R.string.sperfecDestro || titleIds[sliderPosition] == R.string.nrascgSafety || titleIds[sliderPosition] == R.string.nrksodOrder) {
                    ChaananThirt app = (ChaananThirt) requireActivity().getApplication();
                    app.setCurrentPermissionStep(titleIds[sliderPosition]);
                } else if (titleIds[sliderPosition] == R.string.tdancingTvxjz) {
                    ChaananThirt app = (ChaananThirt) requireActivity().getApplication();
                    app.setCurrentPermissionStep(titleIds[sliderPosition]);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // appContext is null only when getContext returned null in onCreate.
        if (appContext != null) {
            // The stored font size becomes the fractional part of the scale, e.g. 2 -> 1.2
            String fontSizeStr = "1." + fontSize + "f";
            // The string is parsed as a decimal, so a fontSize of 15 gives "1.15f", or 1.15.
            // parseFloat accepts the trailing f, but a negative fontSize would throw
            // NumberFormatException.
            permissionHelper.applyFontScale(appContext, this.getResources().getConfiguration(), Float.parseFloat(fontSizeStr));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needs appContext to be non-null and sliderPosition to be within the seven array entries.
        view.setBackground(ContextCompat.getDrawable(appContext, backgroundIds[sliderPosition]));

        final TextView title = view.findViewById(R.id.rzambrDiseas);
        final TextView description = view.findViewById(R.id.description);
        final ImageView icon = view.findViewById(R.id.kconstraAlready);

        title.setText(titleIds[sliderPosition]);
        description.setText(descriptionIds[sliderPosition]);
        icon.setImageResource(iconIds[sliderPosition]);

        // The action label is optional in the layout, so each use of it is null-checked.
        final TextView actionView = view.findViewById(R.id.sweeperGolde);
        if (actionView != null) {
            // The first slide hides the action. The last slide gets the opt-out label, which the
            // click handler later detects by comparing text.
            if (titleIds[sliderPosition] == R.string.rarrowsIdols) {
                actionView.setVisibility(View.GONE);
            } else if (titleIds[sliderPosition] == R.string.eforgiveSkirts) {
                actionView.setText(getText(R.string.mtwelvWhelps));
            }
        }

        if (actionView != null) {
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The opt-out label asks for confirmation first.
                    if (actionView.getText().toString().equals(appContext.getString(R.string.mtwelvWhelps))) {

                        // The dialog cannot be cancelled, so the user must pick a button. The
                        // negative button has no listener and just closes it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(appContext, R.style.popupRationaleStyle);
                        builder.setTitle(appContext.getString(R.string.uembroidCongre))
                                .setMessage(appContext.getString(R.string.kuntilWuje))
                                .setCancelable(false)
                                .setPositiveButton(appContext.getString(R.string.stirefStood), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (prefs != null) {
                                            // Saves the opt-out flag and logs it, but it does not
                                            // change the slide or the label.
                                            prefs.edit().putBoolean("neverPermissions", true).apply();
                                        }
                                        analytics.logEvent(appContext, "Intro", "Click", "Never permissions");
                                    }
                                })
                                .setNegativeButton(appContext.getString(R.string.edestrWalketh), null).show();
                    } else {
                        // Any other label runs the action for this slide's position.
                        performAction(sliderPosition);
                    }

                }

            });
        }

        // An icon tap always calls performAction. On positions 0 and 6 no branch matches, so the
        // call only clears a pending runnable.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performAction(sliderPosition);
            }
        });
    }

    // Request code 25 is the location permission, 35 the phone state permission
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        // Only codes 25 and 35 are logged, but the toast below is shown for every denial.
        String location = null;
        if (requestCode == 25) {
            location = "Location";
            analytics.logEvent(appContext, "Permission", location, "Denied");
        } else if (requestCode == 35) {
            location = "State";
            analytics.logEvent(appContext, "Permission", location, "Denied");
        }

        Toast.makeText(appContext, String.valueOf(getResources().getText(R.string.crestorGlutte)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        // Unknown request codes return before anything is logged.
        String location = null;
        if (requestCode == 25) {
            location = "Location";
        } else if (requestCode == 35) {
            location = "State";
        } else {
            return;
        }
        analytics.logEvent(appContext, "Permission", location, "Granted");
    }

    /**
     * Cancels any pending runnable first, then dispatches on the title id at the given position.
     * Positions 1 to 5 each map to exactly one branch.
     */
    public void performAction(int sliderPosition) {
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }

        if (titleIds[sliderPosition] == R.string.aeatetQtuyi) {
            requestLocationPermission();
        } else if (titleIds[sliderPosition] == R.string.sperfecDestro) {
            requestPhoneStatePermission();
        } else if (titleIds[sliderPosition] == R.string.nrascgSafety) {
            // Logs a grant only when the helper returns true.
            if (permissionHelper.checkOverlayPermission(appContext, this))
                analytics.logEvent(appContext, "Permission", "Overlay", "Granted");
        } else if (titleIds[sliderPosition] == R.string.nrksodOrder) {
            // Opens the first auto-start intent that resolves and records that in preferences, the
            // same as the matching branch in runStepAction.
            for (Intent intent : permissionHelper.autostartIntents) {
                if (appContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    if (prefs != null) {
                        prefs.edit().putInt("chinesePermission", 1).apply();
                    }
                    PreferenceManager.getDefaultSharedPreferences(appContext)
                            .edit()
                            .putBoolean("pref_perm_autostart", true)
                            .apply();
                    break;
                }
            }
        } else if (titleIds[sliderPosition] == R.string.tdancingTvxjz) {
            // Opens an explicit editor activity for this app and records that in both preference
            // stores.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", appContext.getPackageName());
            startActivity(intent);
            if (prefs != null) {
                prefs.edit().putInt("xiaomiPermission", 1).apply();
            }
            PreferenceManager.getDefaultSharedPreferences(appContext)
                    .edit()
                    .putBoolean("pref_perm_startinbg", true)
                    .apply();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions sorts granted and denied permissions and calls back onPermissionsGranted
        // and onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores the request and result codes and rechecks overlay permission after any activity
        // returns. Settings.canDrawOverlays exists only from API 23, so older devices skip the
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(appContext.getApplicationContext())) {
                Toast.makeText(appContext, String.valueOf(getResources().getText(R.string.crestorGlutte)), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The context is cached once. Most later methods use it without a null check, so they
        // assume the fragment was attached here.
        appContext = getContext();
        if (appContext != null) {
            prefs = permissionHelper.getPreferences(appContext);
            // The default comes from a string resource that must parse as an integer, or
            // Integer.parseInt throws NumberFormatException.
            fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.mjemaiWherea)));
        }

        ChaananThirt app = (ChaananThirt) requireActivity().getApplication();
        // Stores the step id held by the application so setMenuVisibility can replay it through
        // runStepAction.
        savedStep = app.getCurrentPermissionStep();

        if (getArguments() != null) {
            sliderPosition = getArguments().getInt("slider-position");
            getArguments().getInt("slider-quantity");
        }
    }

}
