/*
 * Shows one Bible verse on a full-screen background, lets the user refresh it, share it as an
 * image, or open its chapter, and fills an ad area under it. The verse comes from the launch
 * intent, saved instance state, or a random pick from bibleData, which returns a list of verse
 * number, book id, chapter, book name and text. A runnable posted to the ad container measures its
 * height once laid out and picks both the verse text size and the native ad layouts. Ad loading
 * runs as a fallback chain across AdMob banner, Audience Network native and AdMob native, counted
 * by adAttempts, and ends on a WebView banner. Sharing builds an ACTION_SEND intent, aimed at one
 * app when asked, and attaches a bitmap of the verse layout when a receiver exists.
 */
package the.catholic.bible.offline.fmsreprofi;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import the.catholic.bible.offline.BaseActivity;
import the.catholic.bible.offline.ChaananThirt;
import the.catholic.bible.offline.KingdoAvenge;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.intercalve.KnowethDwelli;

/**
 * Activity hosting the verse screen; it also receives EasyPermissions results, which feed back
 * into sharing.
 */
public class RegarChariot extends BaseActivity implements EasyPermissions.PermissionCallbacks{
private AppCompatActivity activity;
private String bookName;
private String reference;
private String imageName;
private String verseText;
private String ref;
private String launchSource;
private int verseNumber;
private int chapterNumber;
private int bookId;
/**
 * Layout resources used when an ad loads; they start at mid-size defaults and are replaced by the
 * layout runnable once the container height is known.
 */
private int admobNativeLayout;
private int facebookNativeLayout;
private int chapterCount;
private int backgroundIndex;
/**
 * Text size in sp that the layout runnable sets from the container height; refreshing a verse
 * reuses the last value.
 */
private int baseTextSize;
private int fontSize;
private RelativeLayout verseLayout;
private LinearLayout adContainer;
private LinearLayout facebookAdView;
private NativeAdView admobNativeAdView;
private NativeAd facebookNativeAd;
private NativeAdLayout nativeAdLayout;
private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
private AdView bannerAdView;
private WebView bannerWebView;
/**
 * Holds whichever runnable was posted last to adContainer, either the layout pass or the AdMob
 * banner setup, so onPause and onDestroy can cancel it.
 */
private Runnable layoutRunnable;
private NativeAdListener nativeAdListener;
private MediaView adIconView;
private MediaView adMediaView;
/**
 * True when the verse was picked at random; only then does the refresh control swap in a new
 * verse.
 */
private boolean isRandomVerse;
/**
 * Set below Lollipop, where the alternate layout is used and the refresh control gets the
 * low-resolution image.
 */
private boolean useLowImage;
/**
 * Set by onReceivedError and reset at each page start; onPageFinished hides the web banner when it
 * is set.
 */
private boolean webLoadFailed;
private KnowethDwelli verseTextView;
private TextView referenceTextView;
/**
 * Random-verse row from bibleData: index 0 verse number, 1 book id, 2 chapter, 3 book name, 4
 * verse text.
 */
private ArrayList<String> verseData;
// Number of ad load attempts; after six, the web banner is shown instead
private int adAttempts = 1;
/**
 * Called on each failed or skipped ad source; once the count passes 6, every loader falls through
 * to showWebBanner.
 */
private void incrementAdAttempts(){
adAttempts++;}
@Override
public boolean onSupportNavigateUp(){
	onBackPressed();
return true;}
@Override
public void onPermissionsDenied(int requestCode, List<String> perms){
analytics.logEvent(appContext, "Permission", "Write external", "Denied");
String target;
	switch (requestCode){
            case 12:target = "all";break;
            case 13:target = "fb";break;
            case 14:target = "wp";break;
            case 15:target = "ig";break;
            default:return;}
// Shares even though the permission was denied, passing fromButton false, the same as the granted
// path below.
shareVerseImage(verseLayout, false, target);}
@Override
public void onPermissionsGranted(int requestCode, List<String> perms){
analytics.logEvent(appContext, "Permission", "Write external", "Granted");
String target;
	switch (requestCode){
            case 12:target = "all";break;
            case 13:target = "fb";break;
            case 14:target = "wp";break;
            case 15:target = "ig";break;
            default:return;}
shareVerseImage(verseLayout, false, target);}
@Override
public void onBackPressed(){
super.onBackPressed();
if (launchSource != null){
if (launchSource.equals("call")){
appUtils.setLaunchedFromCall(getApplicationContext(), false);
finishAffinity();}else{
finish();}}else{
finish();}}
@Override
protected void onCreate(Bundle savedState){
super.onCreate(savedState);
// Must run before setContentView, since window features cannot be requested once content is set.
requestWindowFeature(Window.FEATURE_NO_TITLE);
activity = this;
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
setContentView(R.layout.becau_cyurs);}else{
setContentView(R.layout.carmel_coast);
useLowImage = true;}
ActionBar actionBar = getSupportActionBar();
appUtils.applyWindowStyle(appContext, getWindow());
verseLayout = findViewById(R.id.opursuedAssyri);
adContainer = findViewById(R.id.bflighAscend);
verseTextView = findViewById(R.id.yjustifStren);
referenceTextView = findViewById(R.id.idevoureDedica);
// Shows the app's package name; the empty text set first is overwritten at once.
TextView packageTextView = findViewById(R.id.ctrusteDivisio);
String empty = "";
verseTextView.setText(empty);
referenceTextView.setText(empty);
packageTextView.setText(empty);
packageTextView.setText(appContext.getPackageName());
admobNativeLayout = R.layout.spirit_wicket;
facebookNativeLayout = R.layout.dwnck_josapha;
if (actionBar != null){
actionBar.hide();}
if (analytics != null) {
analytics.logScreenView(this, "After");}
boolean purchased = prefs.getBoolean("isPurchased", false);
boolean noBanner = prefs.getBoolean("noBanner", false);
// The default font step is a string resource parsed as an int; onResume turns it into a font
// scale.
fontSize = prefs.getInt("fontSize",Integer.parseInt(appContext.getString(R.string.mjemaiWherea)));
// Resets a shared static counter each time this screen is created.
ChaananThirt.adCounter = 0;
boolean networkAvailable = appUtils.isNetworkAvailable(appContext);
// Ads load only with a network, the noBanner preference off, and no purchase; bannerType 0 and 1
// start Audience Network native (0 also empties the container first), 2 AdMob native, 3 the web
// banner, 4 the AdMob banner, and any other value shows no ad.
if (networkAvailable == true){
    if(noBanner == false){
        if(purchased == false){
    int bannerType = appUtils.getBannerType(appContext);
            if(bannerType == 0){
                if (adContainer != null) {
                adContainer.removeAllViews();}
                loadFacebookNative();}
            else if(bannerType == 1){
                loadFacebookNative();}
            else if(bannerType == 2){loadAdmobNative();}
            else if(bannerType == 3){showWebBanner();}
            else if(bannerType == 4){loadAdmobBanner();}}}}
// A random verse is fetched on every create, even when the intent supplies the verse, because the
// "call" path and the refresh button read from it; a recreated screen takes back the one it showed.
verseData = savedState == null ? bibleData.getRandomBlessing() : savedState.getStringArrayList("verse");
Bundle extras = getIntent().getExtras();
// Intent extras take priority over saved state; with no extras and no saved state a random verse
// is used.
if (extras != null){
launchSource = extras.getString("from");
ref = extras.getString("ref");
// Launch source "call" shows a random verse; any other source takes the verse from the intent
// extras and sets the refresh control's icon and label.
if (launchSource != null && launchSource.equals("call")){
isRandomVerse = true;
// An empty random list leaves every verse field at its default, unlike the no-extras branch, which
// asks bibleData again.
if (verseData.size() > 0){
verseText = verseData.get(4);
bookName = verseData.get(3);
verseNumber = Integer.parseInt(verseData.get(0));
chapterNumber = Integer.parseInt(verseData.get(2));
bookId = Integer.parseInt(verseData.get(1));
chapterCount = bibleData.getChapterCount(bookId);
backgroundIndex = appUtils.getImageBackground(appContext);}
}else{
ImageView refreshImage = findViewById(R.id.hdropAscal);
TextView refreshText = findViewById(R.id.hwithouCrucif);
if (useLowImage){
refreshImage.setImageResource(R.drawable.ic_low_image);}else{
refreshImage.setImageResource(R.drawable.shalt_pleas);}
refreshText.setText(R.string.badoreCommmit);
verseText = extras.getString("v_text");
bookName = extras.getString("b_name");
verseNumber = extras.getInt("v_number");
chapterNumber = extras.getInt("c_number");
bookId = extras.getInt("b_id");
chapterCount = extras.getInt("ChapQuant");
backgroundIndex = extras.getInt("imgBg");}
}
else if (savedState != null){
verseText = savedState.getString("v_text");
bookName = savedState.getString("b_name");
verseNumber = savedState.getInt("v_number");
chapterNumber = savedState.getInt("c_number");
bookId = savedState.getInt("b_id");
chapterCount = savedState.getInt("ChapQuant");
backgroundIndex = savedState.getInt("imgBg");
isRandomVerse = savedState.getBoolean("random");
ref = savedState.getString("ref");}
else{
isRandomVerse = true;
// A single retry; a second empty list would make get(4) throw.
if (verseData.size() == 0){
verseData = bibleData.getRandomBlessing();}
verseText = verseData.get(4);
bookName = verseData.get(3);
verseNumber = Integer.parseInt(verseData.get(0));
chapterNumber = Integer.parseInt(verseData.get(2));
bookId = Integer.parseInt(verseData.get(1));
backgroundIndex = appUtils.getImageBackground(appContext);
chapterCount = bibleData.getChapterCount(bookId);}
// Digits are joined with no separator, so book 1, chapter 12, verse 3 gives the package name
// followed by "_1123".
imageName = getPackageName() + "_" + bookId + chapterNumber + verseNumber;
verseLayout.setBackground(appUtils.getBackgroundDrawable(appContext, backgroundIndex));
Animation fadeIn = AnimationUtils.loadAnimation(appContext, R.anim.levites_nobody);
verseLayout.startAnimation(fadeIn);
final String quotedText = "\"" + verseText + "\"";
reference = bookName + " " + chapterNumber + ":" + verseNumber;
baseTextSize = 15;
// Pick ad layouts and verse text size from the ad container height in dp
adContainer.post(layoutRunnable = new Runnable(){
@Override
public void run(){
int h = adContainer.getHeight();
h = appUtils.pxToDp(appContext, h);
if (h <= 150){
admobNativeLayout = R.layout.mothe_another;
facebookNativeLayout = R.layout.phili_whether;
baseTextSize = 10;}
else if (h > 150 && h <= 190){
admobNativeLayout = R.layout.spirit_wicket;
facebookNativeLayout = R.layout.dwnck_josapha;
baseTextSize = 14;}
else if (h > 190 && h <= 250){
admobNativeLayout = R.layout.little_learne;
facebookNativeLayout = R.layout.seeking_discov;
baseTextSize = 16;}
else if (h > 250 && h <= 350){
admobNativeLayout = R.layout.device_leavene;
facebookNativeLayout = R.layout.jxwbk_camels;
baseTextSize = 18;}
else if (h > 350 && h <= 450){
admobNativeLayout = R.layout.plains_preserv;
facebookNativeLayout = R.layout.dzfcn_forre;
baseTextSize = 22;}
else if (h > 450 && h <= 550){
admobNativeLayout = R.layout.plains_preserv;
facebookNativeLayout = R.layout.dzfcn_forre;
baseTextSize = 24;}
else{
baseTextSize = 26;
admobNativeLayout = R.layout.plains_preserv;
facebookNativeLayout = R.layout.dzfcn_forre;}
// The size is in scaled pixels, so it follows the user's font scale.
verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, appUtils.getFittingTextSize(baseTextSize, quotedText));
Animation textFadeIn = AnimationUtils.loadAnimation(appContext, R.anim.levites_nobody);
verseTextView.startAnimation(textFadeIn);
verseTextView.setText(quotedText);
referenceTextView.setText(reference);}});
verseTextView.setOnClickListener(new View.OnClickListener(){
@Override
public void onClick(View view){
// Tapping either the verse or the reference opens the whole chapter at this verse.
appUtils.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);}});
referenceTextView.setOnClickListener(new View.OnClickListener(){
@Override
public void onClick(View view){
appUtils.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);}});}
@Override
public void onDestroy(){
// Frees each ad object and the WebView, cancels the pending runnable so it cannot touch views
// afterwards, then empties the containers.
super.onDestroy();
if (admobNativeAd != null){
admobNativeAd.destroy();}
if (bannerAdView != null){
bannerAdView.destroy();}
if (bannerWebView != null){
bannerWebView.destroy();}
if (adContainer != null){
Runnable runnable = layoutRunnable;
if (runnable != null){
adContainer.removeCallbacks(runnable);}}
if (adContainer != null) {
adContainer.removeAllViews();}
if (facebookNativeAd != null){
// The native ad is destroyed and unregistered, then dropped so a late listener callback sees null.
facebookNativeAd.destroy();
facebookNativeAd.unregisterView();
facebookNativeAd = null;}
if (nativeAdLayout != null) {
nativeAdLayout.removeAllViews();
nativeAdLayout = null;}
if (nativeAdListener != null){
nativeAdListener = null;}
if (adIconView != null){
adIconView.destroy();}
if (adMediaView != null){
adMediaView.destroy();}}
@Override
public void onPause(){
// The WebView is paused only when a network is present, the same check onResume applies before
// resuming it.
boolean networkAvailable = appUtils.isNetworkAvailable(appContext);
if (networkAvailable){
if (bannerWebView != null) {
bannerWebView.onPause();}}
if (bannerAdView != null){
bannerAdView.pause();}
// Cancels a layout or banner runnable still queued, so it does not run while the screen is hidden.
if (adContainer != null){
Runnable runnable = layoutRunnable;
if (runnable != null){
adContainer.removeCallbacks(runnable);}}
super.onPause();}
@Override
public void onRequestPermissionsResult(int requestCode, String [] permissions, int [] grantResults){
super.onRequestPermissionsResult(requestCode, permissions, grantResults);
EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);}
@Override
public void onResume(){
// Builds the scale as text: fontSize 3 gives "1.3f", which parseFloat reads as 1.3; fontSize 15
// gives 1.15. It is applied before super.onResume.
String scale = "1." + fontSize + "f";
appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(scale));
if (bannerAdView != null){
bannerAdView.resume();}
boolean networkAvailable = appUtils.isNetworkAvailable(appContext);
if (networkAvailable){
if (bannerWebView != null) {
bannerWebView.onResume();}}
super.onResume();}
@Override
protected void onSaveInstanceState(Bundle outState){
// Saves what onCreate reads back when there are no intent extras, plus the random row so the same
// verse returns after recreation.
super.onSaveInstanceState(outState);
outState.putInt("ChapQuant", chapterCount);
outState.putString("v_text", verseText);
outState.putString("b_name", bookName);
outState.putInt("v_number", verseNumber);
outState.putInt("c_number", chapterNumber);
outState.putInt("b_id", bookId);
outState.putInt("imgBg", backgroundIndex);
outState.putString("ref", ref);
outState.putBoolean("random", isRandomVerse);
outState.putStringArrayList("verse", verseData);}
@Override
public void onStart(){
super.onStart();}
@Override
public void onStop(){
super.onStop();}
@SuppressLint("SetJavaScriptEnabled")
private void showWebBanner() {
// Shows and loads the WebView banner; with no network or no WebView in the layout nothing happens
// and the ad area stays empty.
boolean networkAvailable = appUtils.isNetworkAvailable(appContext);
if (networkAvailable) {
bannerWebView = findViewById(R.id.invgpThorns);
if (bannerWebView != null ) {
bannerWebView.setVisibility(View.VISIBLE);
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
// Hardware layers from KitKat on, software layers before.
bannerWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
}else{
bannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE , null);
}
WebSettings webSettings = bannerWebView.getSettings();
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
// Third-party cookies can only be enabled per WebView from Lollipop.
CookieManager.getInstance().setAcceptThirdPartyCookies(bannerWebView, true);}
webSettings.setJavaScriptEnabled(true);
webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
webSettings.setLoadWithOverviewMode(true);
webSettings.setPluginState(WebSettings.PluginState.ON);
webSettings.setAppCacheEnabled(true);
webSettings.setDomStorageEnabled(true);
webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
webSettings.setSupportMultipleWindows(true);
bannerWebView.setWebViewClient(new WebViewClient(){
@Override
public void onPageStarted(WebView view, String url, Bitmap favicon) {
webLoadFailed = false;}
@Override
public void onPageFinished(WebView view, String url) {
if (webLoadFailed) {
bannerWebView.setVisibility(View.INVISIBLE);}}
@Override
public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
webLoadFailed = true;}
@Override
public boolean shouldOverrideUrlLoading(WebView view, String url) {
// Links out of the banner page open outside the WebView
if(url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))){
if(!url.endsWith(".banner.html")){
appUtils.openUrl(appContext, url);
return true;}else{
return false;}}else{
return false;}}});
// Address is a base string resource plus "a/", the package name and ".banner.html".
String displayURL = getResources().getString(R.string.uteethZabulon) + "a/" + getPackageName() + ".banner.html";
bannerWebView.loadUrl(displayURL);}}}
/**
 * Renders the given view to a bitmap and saves it through appUtils, which returns the uri to
 * attach or null.
 */
private Uri captureShareImage(View view, boolean fromButton) {
        Bitmap bitmap = appUtils.getBitmapFromView(view);
        Uri uri = appUtils.saveShareImage(appContext, bitmap, fromButton, reference, verseText, imageName, "", true);
        return uri;
    }
/**
 * Target "fb", "wp" or "ig" pins the intent to that app's package when appUtils reports it
 * available; "all" or an unavailable app leaves the system chooser open to every receiver.
 */
private void shareVerseImage(View view, boolean fromButton, String target) {
        String shareText = appUtils.buildShareText(appContext, "Other", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, appContext.getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setType("image/jpeg");
        switch (target){
            case "fb":
                if (appUtils.isFacebookAvailable(appContext)){
                        if(analytics != null){
                            analytics.logEvent(appContext, "After", "Share image", "Facebook");}
                        // The first installed package among the four names checked, in this order,
                        // receives the share.
                        if (appUtils.isPackageInstalled(appContext, "com.facebook.katana") == true){
                            intent.setPackage("com.facebook.katana");}
                        else if (appUtils.isPackageInstalled(appContext, "com.facebook.orca") == true){
                            intent.setPackage("com.facebook.orca");}
                        else if (appUtils.isPackageInstalled(appContext, "com.facebook.android") == true){
                            intent.setPackage("com.facebook.android");}
                        else if (appUtils.isPackageInstalled(appContext, "com.facebook.lite") == true){
                            intent.setPackage("com.facebook.lite");}
                }
                break;
            case "ig":
                if (appUtils.isInstagramAvailable(appContext)){
                    try{
                        if(analytics != null){
                            analytics.logEvent(appContext, "After", "Share image", "Instagram");}
                        intent.setPackage("com.instagram.android");}catch(ActivityNotFoundException e){}}
                break;
            case "wp":
                if (appUtils.isWhatsAppInstalled(appContext)){
                    try{
                        if(analytics != null){
                            analytics.logEvent(appContext, "After", "Share image", "Whatsapp");}
                        intent.setPackage("com.whatsapp");}catch(ActivityNotFoundException e){}}
                break;}
        final String chooserTitle = appContext.getResources().getString(R.string.qgreetinXbkzv);
        PackageManager packageManager = getPackageManager();
        // The image is rendered and saved only when some activity can take the intent; otherwise
        // the text goes out alone as text/plain.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean isIntentSafe = activities.size() > 0;
        if (isIntentSafe) {
            Uri attachmentUri = captureShareImage(view, fromButton);
            // A null image uri shares the text alone, as plain text.
            if(attachmentUri != null){
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, attachmentUri);}
            else{
                intent.setType("text/plain");}
        } else {
            intent.setType("text/plain");
        }
        try{
            // The chooser is started whatever type the intent ends with; a missing handler is
            // caught and ignored.
            startActivity(Intent.createChooser(intent, chooserTitle));}catch(ActivityNotFoundException e){}
    }
private void loadAdmobBanner() {
// First step of the chain: if AdMob is disabled it goes straight to Audience Network native
// without counting an attempt.
if (adAttempts <= 6) {
if (ChaananThirt.admobEnabled == true && adContainer != null) {
// Posted so the container has its laid-out width and height before the ad size is computed.
adContainer.post(layoutRunnable = new Runnable(){
@Override
public void run(){
AdSize adSize;
int orientation = getResources().getConfiguration().orientation;
int width = adContainer.getWidth();
width = appUtils.pxToDp(appContext, width);
int height = adContainer.getHeight();
height = appUtils.pxToDp(appContext, height);
// Status bar height in dp, kept free of the ad.
int buffer = appUtils.pxToDp(appContext, appUtils.getStatusBarHeight(appContext));
int adHeight = height - buffer;
// Portrait example: 360 by 200 dp container and a 24 dp status bar give a 290 by 166 ad; landscape
// takes 70 from the height and the bar plus 30 from the width.
if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
adHeight = height - 70;
width = width - buffer - 30;}else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
adHeight = adHeight -10;
width = width- 70;}
if ( width > 0 && adHeight > 0 ) {
adSize = new AdSize(width, adHeight);}else{
// full width, automatic height
adSize = new AdSize(-1, -2);}
bannerAdView = new AdView(appContext);
bannerAdView.setAdSize(adSize);
bannerAdView.setAdUnitId(appContext.getString(R.string.vikjrcFrogs));
    adContainer.setGravity(Gravity.CENTER);
AdRequest.Builder builder = new AdRequest.Builder();
adContainer.addView(bannerAdView);
bannerAdView.loadAd(builder.build());
    // Set after loadAd is called; a failure removes the view, counts an attempt and moves on to
    // Audience Network native.
    bannerAdView.setAdListener(new AdListener() {
	@Override
	public void onAdFailedToLoad(LoadAdError error) {
	adContainer.removeView(bannerAdView);
analytics.logEvent(appContext, "Admob", "Banner", "Error: " + error);
incrementAdAttempts();
loadFacebookNative();
}
	@Override
	public void onAdLoaded() {
}
	@Override
	public void onAdClicked() {
analytics.logEvent(appContext, "Admob", "Banner", "Click");
}
 	@Override
	public void onAdClosed() {
analytics.logEvent(appContext, "Admob", "Banner", "Closed");
}
 	@Override
	public void onAdOpened() {
}
});
}});
return;}
loadFacebookNative();
}else{
showWebBanner();
}}
private void loadFacebookNative() {
// Second step: an Audience Network error counts an attempt and tries AdMob native; if the library
// or network is off, it counts an attempt and tries AdMob native at once.
if (adAttempts <= 6) {
if (appUtils.isFacebookAvailable(appContext) && ChaananThirt.facebookEnabled && adContainer != null) {
facebookNativeAd = new NativeAd(appContext, getString(R.string.fbushelsBeare));
nativeAdListener = new NativeAdListener(){
@Override
public void onMediaDownloaded(Ad ad) {
}
@Override
public void onLoggingImpression(Ad ad) {
}
@Override
public void onError(Ad ad, AdError adError) {
analytics.logEvent(appContext, "Facebook", "Native", "Error: " + adError.getErrorMessage());
		adContainer.removeView(facebookAdView);
incrementAdAttempts();
loadAdmobNative();
}
@Override
public void onAdLoaded(Ad ad) {
// With the ad still held, any earlier view registration is dropped, the chosen layout is inflated
// into the native ad frame, and its text and views are filled.
if(facebookNativeAd != null){
facebookNativeAd.unregisterView();
nativeAdLayout = findViewById(R.id.yquailsUpward);
if (nativeAdLayout != null) {
nativeAdLayout.setVisibility(View.VISIBLE);
LayoutInflater inflater = LayoutInflater.from(RegarChariot.this);
facebookAdView = (LinearLayout) inflater.inflate(facebookNativeLayout, nativeAdLayout, false);}
if (facebookAdView != null && nativeAdLayout != null) {
nativeAdLayout.addView(facebookAdView);
adIconView = facebookAdView.findViewById(R.id.bsaluteSynagog);
TextView adSocialContext = facebookAdView.findViewById(R.id.uvisionsPriva);
TextView adBody = facebookAdView.findViewById(R.id.yambusheThnsv);
adMediaView = facebookAdView.findViewById(R.id.native_ad_media);
Button adCallToAction = facebookAdView.findViewById(R.id.gewtdmVisio);
adSocialContext.setText(facebookNativeAd.getAdvertiserName());
adBody.setText(facebookNativeAd.getAdBodyText());
adCallToAction.setText(facebookNativeAd.getAdCallToAction());
LinearLayout adChoicesContainer = findViewById(R.id.brkuwbPledg);
// Places the ad-choices icon, colored and at 15 dp, as the first child of its container.
AdOptionsView adOptionsView = new AdOptionsView(RegarChariot.this, facebookNativeAd,  nativeAdLayout);
adOptionsView.setIconColor(ContextCompat.getColor(appContext, R.color.cdanieDrawin));
adOptionsView.setSingleIcon(true);
adOptionsView.setIconSizeDp(15);
adChoicesContainer.removeAllViews();
adChoicesContainer.addView(adOptionsView, 0);
List<View> clickableViews = new ArrayList<>();
clickableViews.add(adIconView);
clickableViews.add(adSocialContext);
clickableViews.add(adBody);
clickableViews.add(adCallToAction);
// Only the icon, advertiser name, body and call-to-action button are passed in as clickable.
facebookNativeAd.registerViewForInteraction(facebookAdView, adMediaView, adIconView, clickableViews);}
}else{
// Reached when onDestroy has already released the ad; this branch tries AdMob native without
// counting an attempt.
analytics.logEvent(appContext, "Facebook", "Native", "Error: null onAdLoaded");
		adContainer.removeView(facebookAdView);
loadAdmobNative();}}
@Override
public void onAdClicked(Ad ad) {
analytics.logEvent(appContext, "Facebook", "Native", "Click");}
};
facebookNativeAd.loadAd(facebookNativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());}
else{
incrementAdAttempts();
loadAdmobNative();}}
else{
showWebBanner();}}
@SuppressLint("InflateParams")
private void loadAdmobNative() {
    // Third step: a failed load counts an attempt and goes to the AdMob banner, a native mode
    // other than 1 goes to the banner uncounted, and disabled AdMob counts an attempt and goes
    // back to Audience Network.
    if (adAttempts <= 6) {
if (ChaananThirt.admobEnabled == true && adContainer != null) {
int adMode = appUtils.getNativeAdMode(appContext);
if (adMode == 1) {
final AdLoader.Builder builder = new AdLoader.Builder(appContext, getString(R.string.jnuzydTwenty));
builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
	@Override
    public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd unifiedNativeAd) {
// isDestroyed exists only from API 17; below that only finishing and configuration changes are
// checked.
boolean isDead = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? isDestroyed() : false;
if (isDead  || isFinishing() || isChangingConfigurations()) {
// An ad arriving after the screen is gone or being recreated is released and not shown.
unifiedNativeAd.destroy();
return;}
// The previous ad is released before the reference is replaced.
if (admobNativeAd != null) {
admobNativeAd.destroy();}
admobNativeAd = unifiedNativeAd;
// Inflated with no parent, using the layout the height pass picked, then it replaces whatever the
// container held.
admobNativeAdView = (NativeAdView) getLayoutInflater().inflate(admobNativeLayout, null);
appUtils.populateNativeAdView(unifiedNativeAd, admobNativeAdView, true);
adContainer.removeAllViews();
adContainer.addView(admobNativeAdView);}});
VideoOptions videoOptions = new VideoOptions.Builder()
    .setStartMuted(true)
    .build();
NativeAdOptions adOptions = new NativeAdOptions.Builder()
    .setVideoOptions(videoOptions)
    .build();
builder.withNativeAdOptions(adOptions);
AdRequest.Builder requestBuilder = new AdRequest.Builder();
AdLoader adLoader = builder.withAdListener(new AdListener() {
	@Override
	public void onAdFailedToLoad(LoadAdError error) {
adContainer.removeView(admobNativeAdView);
analytics.logEvent(appContext, "Admob", "Native", "Error: " + error);
incrementAdAttempts();
loadAdmobBanner();
}
	@Override
	public void onAdClicked() {
analytics.logEvent(appContext, "Admob", "Native", "Click");
}
 	@Override
	public void onAdClosed() {
analytics.logEvent(appContext, "Admob", "Native", "Closed");
}
}).build();
adLoader.loadAd(requestBuilder.build());}
else{
loadAdmobBanner();}}
else{
incrementAdAttempts();
loadFacebookNative();}}
else{
showWebBanner();}}
/**
 * Click handler wired to views by id; each action has two ids, for example image and label, and
 * they open another screen, refresh the verse, or share to all, fb, wp or ig.
 */
public void qmomenMeat(View view) {
int id = view.getId();
String target ="";
if (id == R.id.ofiftyBmtjd || id == R.id.dinhabHeresy){
startActivity(new Intent(this, KingdoAvenge.class));}
else if (id == R.id.hwithouCrucif || id == R.id.hdropAscal){
// A new background is picked on every refresh, even when the verse stays the same.
verseLayout.setBackground(appUtils.getBackgroundDrawable(appContext, appUtils.getImageBackground(appContext)));
Animation fadeIn = AnimationUtils.loadAnimation(appContext, R.anim.levites_nobody);
verseLayout.startAnimation(fadeIn);
// Only a randomly chosen verse is replaced by a new one
if (isRandomVerse && (verseData = bibleData.getRandomBlessing()).size() > 0){
verseText = verseData.get(4);
bookName = verseData.get(3);
verseNumber = Integer.parseInt(verseData.get(0));
chapterNumber = Integer.parseInt(verseData.get(2));
bookId = Integer.parseInt(verseData.get(1));
chapterCount = bibleData.getChapterCount(bookId);
imageName = getPackageName() + "_" + bookId + chapterNumber + verseNumber;
reference = bookName + " " + chapterNumber + ":" + verseNumber;
referenceTextView.setText(reference);
// Keeps the size from the last height pass and fits it to the new quoted text, as the layout
// runnable does.
verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, appUtils.getFittingTextSize(baseTextSize, "\"" + verseText + "\""));
verseTextView.setText("\"" + verseText + "\"");}}
else if (id == R.id.snbvpfClear || id == R.id.fplayedFamines){
target = "all";
// fromButton true tells the image saver the share came from a button rather than a permission
// callback.
shareVerseImage(verseLayout, true, target);}
else if (id == R.id.qbrotherThanks || id == R.id.vzqkjHws){
target = "fb";
shareVerseImage(verseLayout, true, target);}
else if (id == R.id.kknownCovet || id == R.id.fijnuaDragge){
target = "wp";
shareVerseImage(verseLayout, true, target);}
else if (id == R.id.talmigGabaon || id == R.id.rsentesGrands){
target = "ig";
shareVerseImage(verseLayout, true, target);}}}
