/*
 * Runs the subscription purchase screen. onCreate reads the SKU and key from resources, builds a
 * BillingProcessor, and wires a buy button and a link to the Play Store subscription page. The
 * billing library reports back through the callbacks below; onBillingInitialized sets
 * billingReady, which the buy listener requires. A successful purchase is saved to preferences as
 * an encoded record plus the isPurchased flag, which disables the buy button on later visits, and
 * then a dialog restarts the app. onPause and onDestroy release the processor, and onResume
 * reapplies the stored font scale and clears ExtraData, a key name PossessSacrifi also writes.
 */
package the.catholic.bible.offline.fmsreprofi;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;

import the.catholic.bible.offline.BaseActivity;
import the.catholic.bible.offline.ChaananThirt;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.maintaalone.ShouldBenjami;

/**
 * Subscription screen that buys the single SKU read from resources and receives the billing
 * callbacks onBillingInitialized, onProductPurchased, onBillingError and onPurchaseHistoryRestored.
 */
public class ThitherLatche extends BaseActivity implements BillingProcessor.IBillingHandler {

    /**
     * Created only in onCreate and set to null when released in onPause or onDestroy, so after a
     * release it stays null for this activity instance and the buy listener's null check skips the
     * purchase.
     */
    private BillingProcessor billingProcessor;
    /**
     * Kept for the subscribe() call and for the isFinishing check in showRestartDialog.
     */
    private AppCompatActivity activity;
    /**
     * Read once in onCreate and placed first in the saved purchase record.
     */
    private String userId;
    /**
     * The stored fontSize preference, read in onCreate and turned into a font scale on each
     * onResume.
     */
    private int fontSize;
    /**
     * False until the billing library calls onBillingInitialized; taps on the buy button are
     * ignored until then.
     */
    private boolean billingReady;
    /**
     * Static, so every instance shares it; reassigned from resources on each onCreate and used by
     * both the buy call and the manage link.
     */
    private static String sku;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.having_false);
        ChaananThirt.actionCounter = 0;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        activity = this;
        settings.applyWindowStyle(context, getWindow());
        if(analytics != null) analytics.logScreenView(ThitherLatche.this, "Subscription");
        sku = context.getResources().getString(R.string.fiqckHigh);
        String licenseKey = context.getResources().getString(R.string.tcontendDesires);
        // Set to true in this screen by onProductPurchased.
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        userId = settings.getUserId(context);
        // The default comes from a string resource, so Integer.parseInt throws
        // NumberFormatException if that string is not a whole number.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.mjemaiWherea)));
        // Written on every open of this screen, whether or not a purchase has been made.
        prefs.edit().putInt("removeAds", 1).apply();

        // This activity is passed as the handler, so the billing callbacks below arrive here.
        billingProcessor = new BillingProcessor(
                context.getApplicationContext(),
                "YOUR_GOOGLE_PLAY_LICENSE_KEY",
                licenseKey, this);
        // The connection completes later through onBillingInitialized, so billingReady is still
        // false when the listeners below are set.
        billingProcessor.initialize();

        Button buyPlusOne = findViewById(R.id.buy);

        // Only the saved flag is checked here; the button is not re-enabled or disabled while the
        // screen stays open.
        if(isPurchased) buyPlusOne.setEnabled(false);

        buyPlusOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(billingProcessor != null) {
                    // All three checks must pass, being online, billing ready through onBillingInitialized()
                    // and the static isIabServiceAvailable check, or the tap does nothing.
                    if(settings.isNetworkAvailable(context) && billingReady && BillingProcessor.isIabServiceAvailable(context.getApplicationContext())){
                        // If subscription updates are not supported, the tap is dropped without
                        // any message.
                        if(billingProcessor.isSubscriptionUpdateSupported()){
                            billingProcessor.subscribe(activity, sku);
                        }
                    }
                }
            }
        });

        TextView manageSubscriptions = findViewById(R.id.odragoRvzos);
        manageSubscriptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps are ignored; otherwise the Play Store subscription page opens,
                // filtered by this SKU and the package name.
                if(settings.isNetworkAvailable(context)){
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + sku + "&package=" + context.getPackageName())));
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Nulling the field after release makes the release in onPause and here run at most once.
        if (billingProcessor != null) {
            billingProcessor.release();
            billingProcessor = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        if(menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        if (billingProcessor != null) {
            billingProcessor.release();
            billingProcessor = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored font size becomes the fractional part of the scale, e.g. 2 -> 1.2
        String res = "1." + fontSize + "f";
        // Float.parseFloat accepts the trailing f suffix, so the built string parses directly; a
        // fontSize of 15 gives 1.15.
        settings.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(res));
        // Clears any action that PossessSacrifi stored under the same key name.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onBillingInitialized() {
        billingReady = true;
    }

    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {

        // A null PurchaseInfo saves nothing, so isPurchased stays unchanged and no dialog appears.
        if(details != null) {
            long purchaseTime = details.purchaseData.purchaseTime.getTime();
            String orderId = details.purchaseData.orderId;
            // This is the Date.toString text of the purchase time, while purchaseTimeStr below
            // holds the same moment as epoch milliseconds.
            String purchaseDate = String.valueOf(details.purchaseData.purchaseTime);
            String signature = details.signature;
            String purchaseTimeStr = String.valueOf(purchaseTime);
            // Six fields joined by | in a fixed order: user id, product id, order id, date text,
            // milliseconds, signature; anything reading the record must split it in that order.
            String info = userId + "|" + productId + "|" + orderId + "|" + purchaseDate + "|" + purchaseTimeStr + "|" + signature;

            SharedPreferences.Editor editor = prefs.edit();
            // Only the encoded form is stored; apply() writes asynchronously.
            editor.putString("purchaseInfo", settings.encode(info));
            editor.putBoolean("isPurchased", true);
            editor.apply();

            // Runs before the analytics event and the restart dialog.
            ShouldBenjami.getInstance().onPurchaseCompleted(this);
            if(analytics != null) analytics.logEvent(context,"Subscription", "Result", "Success");
            showRestartDialog();
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // String concatenation turns a null throwable into the text null in the event label.
        if(analytics != null) analytics.logEvent(context,"Subscription", "Result", "Error: " + error);
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.uentryDothan), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    /**
     * Builds a non-cancelable dialog whose only way out is its OK button, which ends the process
     * and relaunches the app.
     */
    private void showRestartDialog() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.decre_therefo, null);
        Button okButton = view.findViewById(R.id.hjebusitFounde);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Schedules the start screen shortly after the process exits, restarting the app
                Intent restartIntent = new Intent(ThitherLatche.this, DeparteSearch.class);
                PendingIntent pendingIntent;
                // From Android 12 a PendingIntent must declare its mutability, hence
                // FLAG_IMMUTABLE; FLAG_CANCEL_CURRENT drops any earlier pending intent with this
                // request code and intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getActivity(ThitherLatche.this, 3432456, restartIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(ThitherLatche.this, 3432456, restartIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                }
                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                if (mgr != null) {
                    // An RTC alarm 100 ms ahead does not wake a sleeping device; it must be set
                    // before System.exit below, which ends the process at once.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
                }
                System.exit(0);
            }
        });

        dialog.setContentView(view);
        dialog.setCancelable(false);
        // When the activity is already finishing, no dialog is shown and so no restart happens.
        if (activity != null && !activity.isFinishing()) dialog.show();
    }

}
