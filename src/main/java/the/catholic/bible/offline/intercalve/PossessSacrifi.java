/*
 * Handles taps on the toolbar notification buttons that TreasurAnswere points at this service;
 * each tap arrives as an intent whose action names a screen. It records the action under the
 * ExtraData preference. It then either forwards the action to DeparteSearch when the app needs its
 * startup screen, or opens the matching activity directly, filling in verse extras for Daily. A
 * missing or unknown action starts nothing.
 */
package the.catholic.bible.offline.intercalve;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;

import the.catholic.bible.offline.KingdoAvenge;
import the.catholic.bible.offline.fmsreprofi.ConfinHimsel;
import the.catholic.bible.offline.fmsreprofi.DeparteSearch;
import the.catholic.bible.offline.fmsreprofi.JosephTestim;
import the.catholic.bible.offline.fmsreprofi.RegarChariot;

public class PossessSacrifi extends IntentService {


    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppUtils settings = AppUtils.INSTANCE;

    public PossessSacrifi() {
        super("notificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = null;
        Context context = getApplicationContext();
        // Collapses the notification shade only below Android 12, where apps may still send this
        // broadcast; a failure is logged and handling continues.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S){
            try {
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } catch (Exception e) {
                analytics.logEvent(context,"Tool service", "Close notification",
                        "Error: " + e);
            }
        }
        if (intent != null) {
            action = intent.getAction();
            analytics.logEvent(context,"Toolbar", "Action", action);
        }
        // Runs even when the intent is null, so ExtraData then holds null.
        settings.getPreferences(context).edit().putString("ExtraData", action).apply();
        if(action == null) return;

        Intent i = null;

        // When no session is active and startup is required, DeparteSearch receives the action as
        // the Action extra instead of the target screen opening directly.
        if(!settings.isSessionActive(context) && settings.isStartupRequired(context)){
            i = new Intent(context, DeparteSearch.class);
            i.putExtra("Action", action);
        } else {
            switch (action) {
                case "Random":
                    i = new Intent(context, RegarChariot.class);
                    break;
                case "Daily":
                    i = new Intent(context, RegarChariot.class);
                    ArrayList<String> list = settings.getDailyVerse(context);
                    // A non-empty list must hold at least eight entries, with whole numbers at
                    // indexes 0, 2, 4, 5 and 7; index 6 is not read.
                    if (list.size() > 0) {
                        int chapQuant = Integer.parseInt(list.get(0));
                        String text = list.get(1);
                        int bookId = Integer.parseInt(list.get(2));
                        String bName = list.get(3);
                        int vNumber = Integer.parseInt(list.get(4));
                        int cNumber = Integer.parseInt(list.get(5));
                        int imgBg = Integer.parseInt(list.get(7));
                        i.putExtra("ChapQuant", chapQuant);
                        i.putExtra("v_text", text);
                        i.putExtra("b_name", bName);
                        i.putExtra("v_number", vNumber);
                        i.putExtra("c_number", cNumber);
                        i.putExtra("b_id", bookId);
                        i.putExtra("imgBg", imgBg);
                        // Marks the intent as coming from the Daily path; the Random case passes
                        // no extras at all.
                        i.putExtra("from", "daily");
                    }
                    break;
                case "Bible":
                    i = new Intent(context, KingdoAvenge.class);
                    break;
                case "Favorites":
                    i = new Intent(context, ConfinHimsel.class);
                    break;
                case "Notes":
                    i = new Intent(context, JosephTestim.class);
                    break;
                case "Settings":
                    i = new Intent(context, SyriansLearnin.class);
                    // Any other action leaves i null, so nothing starts.
                    break;
            }
        }

        if(i != null) {
            // NEW_TASK is required to start an activity from a service context; CLEAR_TOP brings
            // an existing instance of the target forward and removes the activities above it.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }
}
