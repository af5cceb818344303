/*
 * Shows one chapter of a book as a scrolling list of verses and handles everything done to them:
 * highlighting, favourites, notes, copying, sharing, search and text-to-speech. onCreate reads the
 * book and chapter from the launch extras and the display flags from preferences, builds the
 * adapter and starts loader 112; onLoadFinished then swaps the loaded cursor into the adapter, and
 * most edits (mark, favourite, note, display toggle) restart that same loader so the rows are
 * redrawn from fresh data. Ads are tried in a cycle (AdMob native, AdMob banner, Facebook native
 * banner), with adStage counting failures until a WebView banner takes over. Speech goes through a
 * single static TextToSpeech engine that initTts creates asynchronously before speaking.
 */
package the.catholic.bible.offline.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapters.VerseAdapter;
import dialogs.ChaptersDialog;
import dialogs.NoteManager;
import dialogs.TextSizeDialog;
import helpers.LinkTouchMovementMethod;
import helpers.OnSwipeTouchListener;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import the.catholic.bible.offline.BaseActivity;
import the.catholic.bible.offline.ChaananThirt;
import the.catholic.bible.offline.KingdoAvenge;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.fmsreprofi.CaptivSongs;
import the.catholic.bible.offline.fmsreprofi.ConfinHimsel;
import the.catholic.bible.offline.fmsreprofi.JosephTestim;
import the.catholic.bible.offline.fmsreprofi.RegarChariot;
import the.catholic.bible.offline.fmsreprofi.ThitherLatche;
import the.catholic.bible.offline.intercalve.BibleContentProvider;
import the.catholic.bible.offline.intercalve.SyriansLearnin;

public class VersesActivity extends BaseActivity
    implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {

  /**
   * Set when one of the singleton dialogs has been shown, so that onPause, onStop or onDestroy
   * dismiss only a dialog this screen actually opened; pageFailed is shared between the web
   * banner's load callbacks.
   */
  private boolean fontSizeChanged;
  private boolean notesChanged;
  private boolean chapterDialogOpened;
  private boolean pageFailed;

  /**
   * Values from the launch extras, except bookTotal, which comes from preferences. verseNumber is
   * the 1-based verse to scroll to and tint, and 0 means none. dailyFlag is 1 when the chapter was
   * opened for the daily verse.
   */
  private int chapterCount, bookId, chapter, verseNumber, dailyFlag, fontSize, bookTotal;
  /**
   * The show flags are persisted preferences read by the adapter. searchActive blocks speech while
   * the list may hold search results. ttsReady becomes true only after the engine reports SUCCESS.
   * needsReload suppresses the interstitial in onResume after a restart, a new intent or an
   * orientation change.
   */
  private boolean showComments, showNotes, showNumbers, searchActive, ttsReady, needsReload;
  /**
   * Last cursor taken from the adapter by getView or a click handler; onDestroy closes it.
   */
  private Cursor currentCursor;
  private Dialog exitDialog;
  private boolean purchased;
  private VerseAdapter verseAdapter;
  /**
   * Colours resolved once in onCreate. nightMode holds the value given to AppCompatDelegate,
   * toggled between 1 and 2 by the night menu item.
   */
  private int secondaryColor,
      primaryTextColor,
      accentColor,
      backgroundColor,
      headingTextColor,
      nightMode;
  /**
   * Background image id from utils, passed on when a verse is shared as an image.
   */
  private int imageBackgroundId;
  private ImageView commentsButton, notesButton, numbersButton, soundButton;
  private ListView verseList;
  private ViewGroup rootView;
  private String bookName, referer, audioLanguage, audioVoices;
  private TextView titleView;
  private ProgressDialog loadingDialog;
  private AppCompatActivity hostActivity;

  /**
   * Static, so every VersesActivity instance shares one engine; releaseTts in any instance shuts
   * it down and clears it for all of them.
   */
  private static SoftReference<TextToSpeech> ttsReference;
  private UtteranceProgressListener utteranceListener;

  private LinearLayout adContainer, controlsLayout, fbAdView;
  private NativeAdView admobNativeView;
  private NativeAd admobNativeAd;
  private RelativeLayout progressLayout;
  private AdView admobBanner;
  private NativeBannerAd fbBannerAd;
  private NativeAdLayout fbAdLayout;
  private WebView webView;
  /**
   * Starts at 1 and is raised by one on each failed ad attempt; once it passes 6, every ad loader
   * falls through to the web banner.
   */
  private int adStage = 1;
  private Menu optionsMenu;
  private TextView emptyView;
  private BottomSheetDialog bottomSheet;

  /**
   * Holder of the row most recently bound in getView.
   */
  private VerseAdapter.VerseHolder viewHolder;

  /**
   * Pitch and rate are computed in initTts from preferences stored in tenths.
   */
  private double speechPitch;
  private double speechRate;
  /**
   * ttsPosition is the cursor row where chapter reading starts and is moved by the utterance
   * listener. bookIndex is the database book number used as the key for headings, commentary and
   * notes. cursorCount is the row count seen by the last speakChapter.
   */
  private int ttsPosition;
  private int bookIndex;
  private int cursorCount;

  /**
   * Plain Handler subclass; its only job here is posting the delayed note snackbar from
   * onNewIntent.
   */
  private static class WeakHandler extends Handler {

    public WeakHandler(VersesActivity activity) {
      new WeakReference<>(activity);
    }
  }

  /**
   * pendingRunnable remembers the posted snackbar so onPause and onDestroy can remove it before it
   * runs.
   */
  private final WeakHandler uiHandler = new WeakHandler(this);
  private Runnable pendingRunnable;

  /**
   * Parallel arrays handed to the adapter: the cursor column "numero" is bound to
   * R.id.verse_number and "texto" to R.id.verse_text, matched by index.
   */
  private final String[] columnNames = new String[] {"numero", "texto"};
  private final int[] viewIds = new int[] {R.id.verse_number, R.id.verse_text};

  public AbsListView.OnScrollListener scrollListener =
      new AbsListView.OnScrollListener() {

        public void onScroll(
            AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

        public void onScrollStateChanged(AbsListView view, int scrollState) {}
      };

  /**
   * First entry of the ad cycle. With AdMob on and native mode 1, it requests a native ad and
   * shows it in adContainer; with another mode it goes straight to the AdMob banner; with AdMob
   * off or no container, it counts a failure and tries the Facebook banner. After more than six
   * failures it shows the web banner instead.
   */
  @SuppressLint("InflateParams")
  private void loadNativeAd() {

    // Guard that ends the cycle: each failure path calls advanceAdStage, so at most six failures
    // happen before the web banner.
    if (adStage <= 6) {
      if (ChaananThirt.admobEnabled && adContainer != null) {
        if (utils.getNativeAdMode(context) == 1) {
          AdLoader.Builder builder =
              new AdLoader.Builder(context, getString(R.string.admob_native_id));
          builder.forNativeAd(
              nativeAd -> {
                // The ad can arrive after the activity is gone; it is then destroyed instead of
                // being attached to a dead window. isDestroyed exists only from API 17, so the
                // finishing and configuration-change checks cover older devices.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                  if (isDestroyed()) {
                    nativeAd.destroy();
                    return;
                  }
                }
                if (isFinishing() || isChangingConfigurations()) {
                  nativeAd.destroy();
                  return;
                }

                // Only one native ad is kept; the previous one is destroyed before the field is
                // replaced, and onStop or onDestroy destroy the current one.
                if (admobNativeAd != null) {
                  admobNativeAd.destroy();
                }

                admobNativeAd = nativeAd;
                admobNativeView =
                    (NativeAdView) getLayoutInflater().inflate(R.layout.admob_native_ad, null);
                utils.populateNativeAdView(nativeAd, admobNativeView, false);
                adContainer.removeAllViews();
                adContainer.addView(admobNativeView);
              });

          // Video assets in the native ad start muted.
          VideoOptions adOptions = new VideoOptions.Builder().setStartMuted(true).build();
          builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(adOptions).build());
          AdRequest.Builder requestBuilder = new AdRequest.Builder();
          builder
              .withAdListener(
                  new AdListener() {
                    @Override
                    public void onAdClicked() {
                      analytics.logEvent(context, "Admob", "Native", "Click");
                    }

                    @Override
                    public void onAdClosed() {
                      analytics.logEvent(context, "Admob", "Native", "Closed");
                    }

                    // On failure the native view is removed, the stage is advanced and the chain
                    // moves on to the AdMob banner.
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                      adContainer.removeView(admobNativeView);
                      analytics.logEvent(context, "Admob", "Native", "Error: " + error);
                      advanceAdStage();
                      loadAdmobBanner();
                    }
                  })
              .build()
              .loadAd(requestBuilder.build());
        } else {
          loadAdmobBanner();
        }
      } else {
        // AdMob is off or there is no container, which counts as a failure of this stage.
        advanceAdStage();
        loadFacebookNativeBanner();
      }
    } else {
      loadWebBanner();
    }
  }

  /**
   * Stops and shuts down the shared engine and drops the static reference, which makes ttsReady
   * false and forces the next listen to go through initTts. Nothing is shut down when the
   * SoftReference has already been cleared. The sound button is returned to its idle accent colour
   * either way.
   */
  private void releaseTts() {
    if (ttsReference != null) {
      if (ttsReference.get() != null) {
        ttsReference.get().stop();
        ttsReference.get().shutdown();
        ttsReference = null;
        ttsReady = false;
      }
    }

    if (utteranceListener != null) {
      utteranceListener = null;
    }

    if (soundButton != null) {
      soundButton.setColorFilter(getResources().getColor(R.color.accent));
    }
  }

  /**
   * Builds the parameter map for the HashMap forms of speak and playSilence. The utterance id put
   * here is what the progress listener gets back in onDone, and onDone treats the id "Verse"
   * differently from all others.
   */
  private HashMap<String, String> utteranceParams(String utterance) {
    final HashMap<String, String> params = new HashMap<>();
    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utterance);
    return params;
  }

  /**
   * Queues the chapter on the shared engine with QUEUE_ADD: a spoken "book chapter" header and a
   * 1000 ms pause when starting from row 0, then, for each row from ttsPosition on, an optional
   * subheading with a 900 ms pause and the verse text with an 800 ms pause. For example, chapter 3
   * of a book with a heading before verse 1 queues "Name 3", a pause, the heading, a pause, verse
   * 1, a pause, and so on.
   */
  private void speakChapter(Cursor verseCursor) {
    if (analytics != null) {
      analytics.logEvent(context, "Chapter", "TTS", bookName + " " + chapter);
    }

    // Speech is refused while the engine isn't ready or a search filter is active, because the
    // adapter's cursor may then hold filtered rows instead of the whole chapter.
    if (!ttsReady || searchActive) {
      Toast.makeText(hostActivity, getResources().getStringArray(R.array.tts_errors)[0], Toast.LENGTH_LONG).show();
    } else if (ttsReference != null) {
      if (ttsReference.get() != null) {

        HashMap<String, String> verseTtsParams = utteranceParams("Chapter");
        HashMap<String, String> headerTtsParams = utteranceParams("Header");
        HashMap<String, String> silenceTtsParams = utteranceParams("Silence");

        // The audio hint snackbar appears only when utils decides it should.
        if (utils.shouldShowAudioHint(context)) {
          utils.showSnackbar(
              context,
              rootView,
              String.valueOf(getResources().getText(R.string.audio_hint)),
              "SHORT",
              4);
        }

        // The text colour on the sound button marks speech as running; the listener and the pause
        // and stop paths switch it back to accent.
        soundButton.setColorFilter(getResources().getColor(R.color.text_primary));

        // The header is spoken only when reading starts at the first row, not when it continues
        // from a later row.
        if (ttsPosition == 0) {
          ttsReference.get().speak(bookName + " " + chapter, TextToSpeech.QUEUE_ADD, headerTtsParams);
          ttsReference.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceTtsParams);
        }

        if (verseCursor != null) {
          if (!verseCursor.isClosed()) {
            // cursorCount is the end position the listener compares ttsPosition against.
            cursorCount = verseCursor.getCount();
            // If ttsPosition is at or past the last row, moveToPosition fails, no verse is queued
            // and only the final utterance below is added.
            if (verseCursor.moveToPosition(ttsPosition)) {
              do {
                // The verse number column is read as text and parsed; it is needed to look up the
                // heading for that verse.
                int verseNumber =
                    Integer.parseInt(verseCursor.getString(verseCursor.getColumnIndexOrThrow("numero")));

                String heading = db.getSubheading(bookIndex, chapter, verseNumber);

                // A heading that is null or empty is skipped, together with its pause.
                if (heading != null && !heading.equals("")) {
                  ttsReference.get().speak(heading, TextToSpeech.QUEUE_ADD, null);
                  ttsReference.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceTtsParams);
                }

                String verseText = verseCursor.getString(verseCursor.getColumnIndexOrThrow("texto"));

                // Empty verse texts are skipped so no silent utterance or extra pause is queued.
                if (verseText != null && !verseText.equals("")) {
                  ttsReference.get().speak(verseText, TextToSpeech.QUEUE_ADD, verseTtsParams);
                  ttsReference.get().playSilence(800, TextToSpeech.QUEUE_ADD, silenceTtsParams);
                }

              } while (verseCursor.moveToNext());
            }
            ttsReference.get().speak(null, TextToSpeech.QUEUE_ADD, verseTtsParams);
          }
        }
      }
    }
  }

  /**
   * Last stage of the ad cycle: when a network is available, it shows the R.id.web_banner WebView
   * and loads banner_base_url + "a/" + package name + ".banner.html". For the package
   * the.catholic.bible.offline, the path ends in "a/the.catholic.bible.offline.banner.html".
   */
  @SuppressLint("SetJavaScriptEnabled")
  private void loadWebBanner() {
    if (utils.isNetworkAvailable(this)) {
      webView = findViewById(R.id.web_banner);
      if (webView != null) {
        webView.setVisibility(View.VISIBLE);

        // Hardware layers are used from API 19 and software layers on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
          webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        WebSettings settings = webView.getSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          // Third-party cookies can only be set per WebView from API 21.
          CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setSupportMultipleWindows(true);

        webView.setWebViewClient(
            new WebViewClient() {
              // pageFailed is cleared when a page starts and set by onReceivedError, so
              // onPageFinished can hide the view when the load it just finished had failed.
              @Override
              public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageFailed = false;
              }

              @Override
              public void onPageFinished(WebView view, String url) {
                if (pageFailed) {
                  webView.setVisibility(View.INVISIBLE);
                }
              }

              @Override
              public void onReceivedError(
                  WebView view, int errorCode, String description, String failingUrl) {
                pageFailed = true;
              }

              @Override
              public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null
                    && (url.startsWith("http://")
                        || url.startsWith("https://")
                        || url.startsWith("market://"))) {
                  if (url.endsWith(".banner.html")) {
                    return false;
                  } else {
                    utils.openUrl(context, url);
                    return true;
                  }
                }
                return false;
              }
            });

        webView.loadUrl(
            getResources().getString(R.string.banner_base_url)
                + "a/"
                + getPackageName()
                + ".banner.html");
      }
    }
  }

  /**
   * Stops what is being spoken but keeps the engine alive, so ttsReady stays true and the next
   * listen speaks without a new initialisation.
   */
  private void stopSpeech() {
    if (ttsReference != null) {
      if (ttsReference.get() != null) {
        ttsReference.get().stop();
      }
    }
  }

  /**
   * The only place adStage changes; every ad failure path calls it before trying the next network.
   */
  private void advanceAdStage() {
    adStage++;
  }

  /**
   * Stage of the ad cycle for Facebook's native banner. It needs the SDK to be available, the
   * feature flag and a container; otherwise it counts a failure and goes back to the AdMob native
   * ad. Past six failures it shows the web banner instead.
   */
  private void loadFacebookNativeBanner() {
    if (adStage <= 6) {
      if (utils.isFacebookAvailable(this) && ChaananThirt.facebookEnabled && adContainer != null) {
        fbBannerAd = new NativeBannerAd(context, getString(R.string.facebook_native_banner_id));
        NativeAdListener nativeAdListener =
            new NativeAdListener() {
              @Override
              public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
              }

              @Override
              public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                analytics.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                // The half-built view is removed, the failure is counted and the chain continues
                // with the AdMob native ad.
                adContainer.removeView(fbAdView);
                advanceAdStage();
                loadNativeAd();
              }

              @Override
              public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                if (fbBannerAd == null) {
                  // If the ad object is missing when the load succeeds, the chain restarts at the
                  // AdMob native ad without counting a failure.
                  analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                  adContainer.removeView(fbAdView);
                  loadNativeAd();
                  return;
                }

                // Inflate Native Ad into Container
                fbBannerAd.unregisterView();

                // The layout slot comes from the activity's own layout. The banner view is
                // inflated against it with attachToRoot false and then added explicitly, so the
                // slot's layout params are applied.
                fbAdLayout = findViewById(R.id.native_banner_layout);

                if (fbAdLayout != null) {
                  fbAdLayout.setVisibility(View.VISIBLE);
                  LayoutInflater inflater = LayoutInflater.from(VersesActivity.this);
                  fbAdView = (LinearLayout) inflater.inflate(R.layout.facebook_native_banner, fbAdLayout, false);
                }

                // The views can only be bound when both the slot and the inflated banner exist;
                // otherwise the loaded ad is left unshown.
                if (fbAdView != null && fbAdLayout != null) {
                  fbAdLayout.addView(fbAdView);

                  MediaView nativeAdIcon = fbAdView.findViewById(R.id.native_ad_icon);
                  TextView nativeAdTitle = fbAdView.findViewById(R.id.native_ad_title);
                  TextView nativeAdBody = fbAdView.findViewById(R.id.native_ad_body);
                  Button nativeAdCallToAction = fbAdView.findViewById(R.id.native_ad_call_to_action);

                  // Set the Text.
                  nativeAdTitle.setText(fbBannerAd.getAdvertiserName());
                  nativeAdBody.setText(fbBannerAd.getAdBodyText());
                  nativeAdCallToAction.setText(fbBannerAd.getAdCallToAction());

                  // Add the AdOptionsView
                  LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                  // The ad choices icon is rebuilt for each load; the container is cleared first
                  // so icons don't pile up.
                  AdOptionsView adOptionsView =
                      new AdOptionsView(VersesActivity.this, fbBannerAd, fbAdLayout);
                  adOptionsView.setIconColor(
                      ContextCompat.getColor(context, R.color.accent));
                  adOptionsView.setSingleIcon(true);
                  adOptionsView.setIconSizeDp(14);
                  adChoicesContainer.removeAllViews();
                  adChoicesContainer.addView(adOptionsView, 0);

                  // Register the icon, texts and CTA button to listen for clicks.
                  List<View> clickableViews = new ArrayList<>();
                  clickableViews.add(nativeAdIcon);
                  clickableViews.add(nativeAdTitle);
                  clickableViews.add(nativeAdBody);
                  clickableViews.add(nativeAdCallToAction);
                  fbBannerAd.registerViewForInteraction(fbAdView, nativeAdIcon, clickableViews);
                }
              }

              @Override
              public void onAdClicked(Ad ad) {
                // Native ad clicked
                analytics.logEvent(context, "Facebook", "Native", "Click");
              }

              @Override
              public void onLoggingImpression(Ad ad) {
                // Native ad impression
              }
            };

        // The listener goes into the load config; every result of this request arrives through it.
        fbBannerAd.loadAd(
            fbBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
      } else {
        advanceAdStage();
        loadNativeAd();
      }
    } else {
      loadWebBanner();
    }
  }

  /**
   * AdMob banner stage: it builds an AdView sized by utils, adds it to the centred container and
   * loads it. On failure it removes the view, counts the failure and moves on to the Facebook
   * native banner. With AdMob off or no container, it goes on to Facebook without counting a
   * failure.
   */
  private void loadAdmobBanner() {
    if (adStage <= 6) {
      if (ChaananThirt.admobEnabled && adContainer != null) {
        admobBanner = new AdView(context);
        admobBanner.setAdSize(utils.getBannerAdSize(context, hostActivity));
        admobBanner.setAdUnitId(getString(R.string.admob_banner_id));
        adContainer.setGravity(Gravity.CENTER);
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        // The view is added before loading so it takes its place in the container as soon as an ad
        // arrives.
        adContainer.addView(admobBanner);
        admobBanner.loadAd(requestBuilder.build());
        admobBanner.setAdListener(
            new AdListener() {
              @Override
              public void onAdClicked() {
                analytics.logEvent(context, "Admob", "Banner", "Click");
              }

              @Override
              public void onAdClosed() {
                analytics.logEvent(context, "Admob", "Banner", "Closed");
              }

              @Override
              public void onAdFailedToLoad(LoadAdError error) {
                // Removing the failed banner frees the container for the next network.
                adContainer.removeView(admobBanner);
                analytics.logEvent(context, "Admob", "Banner", "Error: " + error);
                advanceAdStage();
                loadFacebookNativeBanner();
              }

              @Override
              public void onAdLoaded() {}

              @Override
              public void onAdOpened() {}
            });
      } else {
        loadFacebookNativeBanner();
      }
    } else {
      loadWebBanner();
    }
  }

  // option: 1 = comments, 2 = notes, 3 = verse numbers
  private void toggleOption(int option) {
    // The empty view is hidden first. The chosen flag is flipped, its button recoloured (accent
    // means shown), the menu title swapped and the flag saved. The notes case stops early with a
    // snackbar when no notes exist, but the adapter is still rebuilt below.
    emptyView.setVisibility(View.GONE);
    // The menu items are null until onCreateOptionsMenu has run, so toggling from the bottom
    // buttons works before the menu exists.
    MenuItem commentsItem = null, notesItem = null, numbersItem = null;
    if (optionsMenu != null) {
      commentsItem = optionsMenu.findItem(R.id.comen);
      notesItem = optionsMenu.findItem(R.id.note);
      numbersItem = optionsMenu.findItem(R.id.numbers);
    }
    switch (option) {
      case 1:
        if (showComments) {
          showComments = false;
          commentsButton.setColorFilter(getResources().getColor(R.color.icon_inactive));

          if (commentsItem != null) {
            commentsItem.setTitle(getResources().getString(R.string.show_comments));
          }

        } else {
          showComments = true;
          commentsButton.setColorFilter(getResources().getColor(R.color.accent));

          if (commentsItem != null) {
            commentsItem.setTitle(getResources().getString(R.string.hide_comments));
          }
        }

        prefs.edit().putBoolean("showComments", showComments).apply();
        break;
      case 2:
        // The notes toggle has no effect without stored notes; flag, colour and title stay as they
        // were.
        if (db.getNotesWithVerses().getCount() == 0) {
          utils.showSnackbar(
              context,
              rootView,
              String.valueOf(getResources().getText(R.string.no_notes)),
              "LONG", 2);
          break;
        }
        if (showNotes) {
          showNotes = false;
          notesButton.setColorFilter(getResources().getColor(R.color.icon_inactive));

          if (notesItem != null) {
            notesItem.setTitle(getResources().getString(R.string.show_notes));
          }

        } else {
          showNotes = true;
          notesButton.setColorFilter(getResources().getColor(R.color.accent));

          if (notesItem != null) {
            notesItem.setTitle(getResources().getString(R.string.hide_notes));
          }
        }

        prefs.edit().putBoolean("showNotes", showNotes).apply();
        break;
      case 3:
        if (showNumbers) {
          showNumbers = false;
          numbersButton.setColorFilter(getResources().getColor(R.color.icon_inactive));

          if (numbersItem != null) {
            numbersItem.setTitle(getResources().getString(R.string.show_numbers));
          }

        } else {
          showNumbers = true;
          numbersButton.setColorFilter(getResources().getColor(R.color.accent));

          if (numbersItem != null) {
            numbersItem.setTitle(getResources().getString(R.string.hide_numbers));
          }
        }

        prefs.edit().putBoolean("showNumbers", showNumbers).apply();
        break;
    }

    // A new adapter is built because it captures the flags when it is created. Its cursor starts
    // as null, so the search provider is carried over and the loader is restarted to deliver a
    // cursor through onLoadFinished.
    FilterQueryProvider searchProvider = verseAdapter.getFilterQueryProvider();
    verseAdapter = createVerseAdapter(showComments, showNotes, showNumbers);
    verseAdapter.setFilterQueryProvider(searchProvider);
    verseList.setAdapter(verseAdapter);
    LoaderManager.getInstance(hostActivity).restartLoader(112, null, VersesActivity.this);
    utils.animateView(verseList, 650);

    verseAdapter.notifyDataSetChanged();
  }

  // mode: 1 = read the chapter, 2 = read one verse, other = only initialise
  private void initTts(final int mode, final String verse, final String verseNumber) {
    // The dialog title says verse or chapter depending on whether a verse number was given;
    // chapter mode passes empty strings.
    loadingDialog = new ProgressDialog(context);
    loadingDialog.setTitle(
        verseNumber != null && !verseNumber.equals("")
            ? getResources().getString(R.string.audio_verse_title)
            : getResources().getString(R.string.audio_chapter_title));
    loadingDialog.setMessage(getResources().getString(R.string.please_wait));
    loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    loadingDialog.setCancelable(true);
    if (hostActivity != null) {
      if (!hostActivity.isFinishing()) {
        loadingDialog.show();
      }
    }

    // Language and voice come from the default preferences; speed and pitch are stored as whole
    // tenths.
    SharedPreferences audioPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    audioLanguage =
        audioPrefs.getString("pref_audio_lang", getString(R.string.default_audio_language));
    audioVoices = audioPrefs.getString("pref_audio_voices", null);
    speechRate = audioPrefs.getInt("pref_audio_speed", 0);
    speechPitch = (double) audioPrefs.getInt("pref_audio_voice", 0);

    // A stored 0 means unset and selects the defaults 1.1 for rate and 0.8 for pitch; any other
    // value is divided by 10, so 15 gives a rate of 1.5.
    speechRate = speechRate == 0 ? 1.1 : (float) speechRate / 10;
    speechPitch = speechPitch == 0 ? 0.8 : (float) speechPitch / 10;

    // An earlier engine (another chapter's, or one that failed) is shut down before the new one.
    releaseTts();
    // The engine is created with the application context and the engine package named at the end
    // of the call. Its setup runs later in onInit, which then starts speech for modes 1 and 2.
    ttsReference =
        new SoftReference<>(
            new TextToSpeech(
                getApplicationContext(),
                new TextToSpeech.OnInitListener() {
                  @Override
                  public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                      try {
                        if (ttsReference != null) {
                          if (ttsReference.get() != null) {
                            // The language preference is split at "_" into language and country; a
                            // value without "_", such as "en", gives an empty country, and "en_US"
                            // gives language en, country US.
                            String[] audioLocale = audioLanguage.split("_");
                            ttsReference.get().setLanguage(new Locale(audioLocale[0], audioLocale.length > 1 ? audioLocale[1] : ""));
                            ttsReference.get().setPitch((float) speechPitch);
                            ttsReference.get().setSpeechRate((float) speechRate);
                          }
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                          // The voice preference is a ";"-separated record: name, locale with "_",
                          // quality, latency, network flag, and a bracketed comma list of
                          // features. It needs at least six fields and a two-part locale, for
                          // example "v;en_US;400;200;false;[a,b]" gives features {a, b}.
                          if (audioVoices != null) {
                            if (audioVoices.contains(";") && audioVoices.length() > 1) {
                              String[] voiceSplit = audioVoices.split(";");
                              if (voiceSplit.length > 1) {
                                String language = voiceSplit[1];
                                String[] parsedLanguage = language.split("_");
                                String featuresSplit = voiceSplit[5];
                                // The first and last characters (the brackets) are cut off before
                                // splitting, so "[a,b]" becomes "a,b".
                                featuresSplit =
                                    featuresSplit.substring(1, featuresSplit.length() - 1);
                                String[] features = featuresSplit.split(",");
                                Set<String> featuresSet = new HashSet<>(Arrays.asList(features));

                                // "female" is checked first because the name "…female…" also
                                // contains "male".
                                if (voiceSplit[0].contains("female")) {
                                  featuresSet.add("female");
                                } else if (voiceSplit[0].contains("male")) {
                                  featuresSet.add("male");
                                }

                                Voice voice =
                                    new Voice(
                                        voiceSplit[0],
                                        new Locale(parsedLanguage[0], parsedLanguage[1]),
                                        Integer.parseInt(voiceSplit[2]),
                                        Integer.parseInt(voiceSplit[3]),
                                        Boolean.parseBoolean(voiceSplit[4]),
                                        featuresSet);

                                if (ttsReference != null) {
                                  if (ttsReference.get() != null) {
                                    ttsReference.get().setVoice(voice);
                                  }
                                }
                              }
                            }
                          }
                        }

                        // The flag is set before dispatching, because speakChapter and speakVerse
                        // refuse to speak while it is false.
                        ttsReady = true;
                        if (mode == 1) {
                          // Mode 1 reads the chapter from the adapter's current cursor and mode 2
                          // the single verse passed in; any other mode only closes the dialog.
                          speakChapter(verseAdapter.getCursor());
                        } else if (mode == 2) {
                          speakVerse(verse, verseNumber);
                        } else {
                          loadingDialog.dismiss();
                        }
                      } catch (NullPointerException ignored) {
                      }
                    } else if (status == TextToSpeech.ERROR) {
                      ttsReady = false;
                      loadingDialog.dismiss();
                      Toast.makeText(hostActivity, getResources().getStringArray(R.array.tts_errors)[0], Toast.LENGTH_LONG).show();
                    }
                  }
                },
                "com.google.android.tts"));

    // The listener is attached right after construction, before onInit runs, so callbacks for the
    // first utterances are received.
    if (ttsReference.get() != null) {
      ttsReference.get().setOnUtteranceProgressListener(
          utteranceListener =
              new UtteranceProgressListener() {
                // The wait dialog closes as soon as any audio starts.
                @Override
                public void onStart(String utteranceId) {
                  loadingDialog.dismiss();
                }

                @Override
                public void onRangeStart(String utteranceId, int start, int end, int frame) {
                  loadingDialog.dismiss();
                }

                // For ids other than "Verse", ttsPosition goes up by one until it equals
                // cursorCount. When it equals cursorCount or a single verse finishes, it goes back
                // to 0 and the button is reset. These callbacks can arrive off the main thread, so
                // the colour change is posted to the list.
                @Override
                public void onDone(String utteranceId) {
                  loadingDialog.dismiss();
                  if (ttsPosition != cursorCount && !utteranceId.equals("Verse")) {
                    ttsPosition++;
                  } else {
                    verseList.post(
                        new Runnable() {
                          @Override
                          public void run() {
                            try {
                              soundButton.setColorFilter(
                                  getResources().getColor(R.color.accent));
                            } catch (Exception ignored) {
                            }
                          }
                        });
                    ttsPosition = 0;
                  }
                }

                // Any speech error resets the reading position and marks the engine as not ready,
                // so the next listen initialises it again.
                @Override
                public void onError(String utteranceId) {
                  ttsPosition = 0;
                  ttsReady = false;
                  loadingDialog.dismiss();
                  Toast.makeText(hostActivity, getResources().getStringArray(R.array.tts_errors)[0], Toast.LENGTH_LONG).show();
                }
              });
    }
  }

  /**
   * Opens the colour and action sheet for one verse. The verse's id, position, prior background,
   * number and text are saved to preferences first, because handleSheetClick, which the sheet's
   * layout calls, reads them back from there. The work runs on the UI thread, and the sheet isn't
   * shown while the activity is finishing.
   */
  public void showHighlightSheet(
      final String verseId,
      final int position,
      final int priorColor,
      final String verseNumber,
      final String verseText) {
    runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("ver_id_color", verseId);
            editor.putInt("ver_position_color", position);
            editor.putInt("ver_prior_color", priorColor);
            editor.putString("ubeheldBetrayeber", verseNumber);
            editor.putString("ver_text", verseText);
            editor.apply();

            int layout = -1;
            // The sheet layout depends on whether the platform is API 21 or higher.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              layout = R.layout.verse_bottom_sheet;
            } else {
              layout = R.layout.verse_bottom_sheet_compat;
            }

            final View sheetView = getLayoutInflater().inflate(layout, null);

            bottomSheet = new BottomSheetDialog(VersesActivity.this);
            bottomSheet.setContentView(sheetView);
            if (hostActivity != null) {
              if (!hostActivity.isFinishing()) {
                bottomSheet.show();
              }
            }
          }
        });
  }

  /**
   * The toolbar's up arrow goes through onBackPressed, so it counts toward the exit dialog and
   * releases speech too.
   */
  public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
  }

  /**
   * The adapter lets go of its cursor, and that cursor is closed here.
   */
  public void onLoaderReset(Loader<Cursor> loader) {
    if (verseAdapter != null) {
      Cursor cursor = verseAdapter.swapCursor(null);
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * A non-empty query shows the empty view and filters through the adapter's FilterQueryProvider.
   * An empty query clears the filter, ends search mode and restarts the loader to bring back the
   * full chapter. A null query is passed to the filter as it is.
   */
  public synchronized boolean onQueryTextChange(String newText) {
    if (newText != null && !newText.equals("")) {
      emptyView.setVisibility(View.VISIBLE);
    }
    searchActive = true;
    if (newText != null && newText.equals("")) {
      verseAdapter.getFilter().filter("");
      searchActive = false;
      LoaderManager.getInstance(hostActivity).restartLoader(112, null, VersesActivity.this);
    } else {
      verseAdapter.getFilter().filter(newText);
    }
    return true;
  }

  /**
   * Back releases the shared speech engine and raises a static counter shared by all screens. On
   * the tenth press the exit dialog replaces normal back handling; each of its buttons resets the
   * counter to 0. Below ten presses, back works as usual.
   */
  public void onBackPressed() {
    releaseTts();
    ChaananThirt.backPressCount++;
    if (ChaananThirt.backPressCount >= 10) {

      exitDialog = new Dialog(this, R.style.popupRationaleStyle);
      // The dialog is built without a title bar and can be cancelled, which leaves the counter at
      // its current value.
      exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      exitDialog.setCancelable(true);

      LinearLayout content =
          (LinearLayout)
              LayoutInflater.from(this).inflate(R.layout.exit_dialog, null);
      Button yesButton = content.findViewById(R.id.yes);
      Button moreButton = content.findViewById(R.id.more);
      Button noButton = content.findViewById(R.id.no);

      exitDialog.setContentView(content);
      if (hostActivity != null) {
        if (!hostActivity.isFinishing()) {
          exitDialog.show();
        }
      }

      // Yes marks the app as no longer in the foreground or running and finishes every activity in
      // the task.
      yesButton.setOnClickListener(
          new View.OnClickListener() {
            public void onClick(View v) {
              exitDialog.dismiss();
              exitDialog.cancel();
              ChaananThirt.backPressCount = 0;
              ChaananThirt.inForeground = false;
              utils.setAppRunning(getApplicationContext(), false);
              finishAffinity();
            }
          });

      // More opens the more-apps URL and then finishes the task the same way as Yes.
      moreButton.setOnClickListener(
          new View.OnClickListener() {
            public void onClick(View v) {
              exitDialog.dismiss();
              exitDialog.cancel();
              ChaananThirt.backPressCount = 0;
              if (analytics != null) {
                analytics.logEvent(context, "Exit menu", "Button", "More");
              }
              Intent intent = new Intent(Intent.ACTION_VIEW);
              intent.setData(Uri.parse(getString(R.string.more_apps_url)));
              startActivity(intent);
              utils.setAppRunning(getApplicationContext(), false);
              finishAffinity();
            }
          });

      // No only closes the dialog and performs the normal back step.
      noButton.setOnClickListener(
          new View.OnClickListener() {
            public void onClick(View v) {
              ChaananThirt.backPressCount = 0;
              exitDialog.dismiss();
              VersesActivity.super.onBackPressed();
            }
          });
    } else {
      super.onBackPressed();
    }
  }

  public boolean onContextItemSelected(MenuItem item) {
    AdapterView.AdapterContextMenuInfo info =
        (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    final int position = info.position;

    currentCursor = verseAdapter.getCursor();
    // The context actions read the ViewHolder of the long-pressed row; Mark moves the cursor to it.
    if (currentCursor.getCount() != 0 && currentCursor != null) {
      LinearLayout chosenView = (LinearLayout) info.targetView;
      VerseAdapter.VerseHolder holder = (VerseAdapter.VerseHolder) chosenView.getTag();

      TextView numberView = holder.numberText;
      TextView textView = holder.verseText;
      TextView commentView = holder.commentaryText;
      TextView noteView = holder.noteText;

      // The row id from the adapter identifies the verse in every database call below.
      String verseId = String.valueOf(info.id);
      String verseNumber = String.valueOf(numberView.getText());
      String verseText = String.valueOf(textView.getText());
      String commentText = String.valueOf(commentView.getText());
      String noteText = String.valueOf(noteView.getText());
      // The three share texts differ only in the target key handed to utils ("FB", "Other", "WA").
      String shareFb =
          utils.buildShareText(context, "FB", bookName, String.valueOf(chapter), verseNumber, verseText);
      String shareOther =
          utils.buildShareText(
              context,
              "Other",
              bookName,
              String.valueOf(chapter),
              verseNumber,
              verseText);
      String shareWa =
          utils.buildShareText(
              context,
              "WA",
              bookName,
              String.valueOf(chapter),
              verseNumber,
              verseText);

      switch (item.getItemId()) {
        case R.id.fav:
          if (analytics != null) {
            analytics.logEvent(context, "Chapter", "Menu", "Favorites");
          }

          // A true result from toggleBisFlag is reported as a new favourite and false as a
          // removal; the reload then redraws the row in italic or normal style.
          if (db.toggleBisFlag(verseId)) {
            utils.showSnackbar(
                context,
                rootView,
                String.valueOf(getResources().getText(R.string.favorite_added)),
                "SHORT", 1);
          } else {
            utils.showSnackbar(
                context,
                rootView,
                String.valueOf(getResources().getText(R.string.favorite_removed)),
                "SHORT", 1);
          }

          LoaderManager.getInstance(hostActivity).restartLoader(112, null, VersesActivity.this);
          return true;

        case R.id.mark:
          if (analytics != null) {
            analytics.logEvent(context, "Chapter", "Menu", "Mark");
          }

          // The row's current background is read as the colour to fade from; getView sets it with
          // setBackgroundColor, so it is a ColorDrawable.
          int markbg = ((ColorDrawable) chosenView.getBackground()).getColor();
          currentCursor.moveToPosition(position);
          // A mark of "0" means the verse is not highlighted, so the colour sheet opens. Any other
          // value clears the mark (code 0) and fades the row back to the plain background.
          if (currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark")).equals("0")) {
            showHighlightSheet(verseId, position, markbg, verseNumber, verseText);
          } else {
            db.toggleMark(verseId, 0);
            utils.animateBackgroundColor(context, chosenView, markbg, secondaryColor, 300, 0);
            utils.showSnackbar(
                context,
                rootView,
                String.valueOf(getResources().getText(R.string.mark_removed)),
                "SHORT", 3);
          }

          LoaderManager.getInstance(hostActivity).restartLoader(112, null, VersesActivity.this);
          return true;

        case R.id.listen:
          if (analytics != null) {
            analytics.logEvent(context, "Chapter", "Menu", "Listen");
          }

          // Listen stops the engine if it is already speaking. Otherwise it speaks this verse,
          // initialising the engine first in mode 2 when it isn't ready.
          if (ttsReference != null) {
            if (ttsReference.get() != null) {
              if (ttsReference.get().isSpeaking()) {
                ttsReference.get().stop();
                soundButton.setColorFilter(getResources().getColor(R.color.accent));
                return true;
              }
            }
          }
          if (ttsReady) {
            speakVerse(String.valueOf(textView.getText()), String.valueOf(numberView.getText()));
          } else {
            initTts(2, String.valueOf(textView.getText()), String.valueOf(numberView.getText()));
          }
          return true;

        case R.id.note:
          if (analytics != null) {
            analytics.logEvent(context, "Chapter", "Menu", "Notes");
          }

          // Notes are keyed by the verse id; notesChanged makes onDestroy dismiss the singleton
          // note dialog.
          NoteManager.INSTANCE.show(
              context, Integer.parseInt(verseId), 0);
          notesChanged = true;
          return true;

        // Menu id added by onCreateContextMenu only when the row shows a note; it copies the note
        // text.
        case 7777:
          ClipboardManager noteClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
          if (noteClipboard != null) {
            ClipData noteClip =
                ClipData.newPlainText(getResources().getText(R.string.app_name), noteText);
            noteClipboard.setPrimaryClip(noteClip);
            utils.showSnackbar(
                context,
                rootView,
                String.valueOf(getResources().getText(R.string.copied)),
                "SHORT", 0);
          }
          return true;

        case R.id.whats:
          // The share goes directly to the com.whatsapp package, and only when utils finds it
          // installed; a missing target is ignored.
          if (utils.isWhatsAppInstalled(context)) {
            try {
              if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
              }

              Intent whatsapp = new Intent();
              whatsapp.setAction(Intent.ACTION_SEND);
              whatsapp.setPackage("com.whatsapp");
              whatsapp.putExtra(Intent.EXTRA_TEXT, shareWa);
              whatsapp.setType("text/plain");
              startActivity(whatsapp);
            } catch (ActivityNotFoundException ignored) {
            }
          }

          return true;

        case R.id.share:
          if (analytics != null) {
            analytics.logEvent(context, "Chapter", "Menu", "Share");
          }

          Intent sharingIntent = new Intent();
          sharingIntent.setAction(Intent.ACTION_SEND);
          sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
          sharingIntent.putExtra(Intent.EXTRA_TEXT, shareOther);
          sharingIntent.setType("text/plain");
          startActivity(
              Intent.createChooser(
                  sharingIntent, getResources().getString(R.string.share_via)));
          return true;

        case R.id.face:
          if (analytics != null) {
            analytics.logEvent(context, "Chapter", "Menu", "Facebook");
          }

          // The quote carries the verse and the link points to the app's store page with the
          // package name as referrer term.
          ShareLinkContent content =
              new ShareLinkContent.Builder()
                  .setQuote(shareFb)
                  .setContentUrl(
                      Uri.parse(
                          "https://play.google.com/store/apps/details?id="
                              + getPackageName()
                              + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
                              + getPackageName()))
                  .build();

          new ShareDialog(this).show(content);
          return true;

        // Copy puts the formatted "Other" share text on the clipboard, not only the bare verse.
        case R.id.copy:
          if (analytics != null) {
            analytics.logEvent(context, "Chapter", "Menu", "Copy");
          }

          ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
          if (clipboard != null) {
            ClipData clip =
                ClipData.newPlainText(getResources().getText(R.string.app_name), shareOther);
            clipboard.setPrimaryClip(clip);
            utils.showSnackbar(
                context,
                rootView,
                String.valueOf(getResources().getText(R.string.copied)),
                "SHORT", 0);
          }
          return true;

        case R.id.copycom:
          if (analytics != null) {
            analytics.logEvent(context, "Chapter", "Menu", "Copy commentary");
          }

          // An empty commentary copies nothing and shows no message.
          if (!commentText.equals("")) {
            ClipboardManager commentClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (commentClipboard != null) {
              ClipData commentClip =
                  ClipData.newPlainText(getResources().getText(R.string.app_name), commentText);
              commentClipboard.setPrimaryClip(commentClip);
              utils.showSnackbar(
                  context,
                  rootView,
                  String.valueOf(getResources().getText(R.string.copied)),
                  "SHORT", 0);
            }
          }
          return true;

        case R.id.share_as_img:
          if (analytics != null) {
            analytics.logEvent(context, "Chapter", "Menu", "Share with img");
          }

          // RegarChariot gets the verse and its position in extras. A fresh timestamp as the
          // action makes each launch intent different from the previous one.
          Intent ax = new Intent(context, RegarChariot.class);
          ax.putExtra("ChapQuant", chapterCount);
          ax.putExtra("v_text", textView.getText().toString());
          ax.putExtra("b_name", bookName);
          ax.putExtra("v_number", Integer.parseInt(verseNumber));
          ax.putExtra("c_number", chapter);
          ax.putExtra("b_id", bookId);
          ax.putExtra("imgBg", imageBackgroundId);
          ax.putExtra("ref", "Verses");
          ax.putExtra("from", "verse");
          ax.setAction(Long.toString(System.currentTimeMillis()));
          startActivity(ax);
          return true;

        default:
          break;
      }
    }

    return super.onContextItemSelected(item);
  }

  /**
   * Sets up the screen in this order: it reads orientation and preferences, picks the ad stage to
   * start from, reads the launch extras, prepares the list and the loader, builds the adapter and
   * then wires up every button, the tap, search and swipe handlers. The loader must be started and
   * the adapter set before the handlers that use verseAdapter are attached.
   */
  @SuppressLint("ClickableViewAccessibility")
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_verses);

    int activityOrientation = getResources().getConfiguration().orientation;

    // The last orientation is kept in a static field. A new instance created in a different
    // orientation counts as a reload, which keeps onResume from showing an interstitial.
    if (ChaananThirt.lastOrientation != 0) {
      if (ChaananThirt.lastOrientation != activityOrientation) {
        needsReload = true;
        ChaananThirt.lastOrientation = activityOrientation;
      }
    } else {
      ChaananThirt.lastOrientation = activityOrientation;
    }

    hostActivity = this;

    ActionBar actionBar = getSupportActionBar();
    utils.applyWindowStyle(context, getWindow());
    utils.initServices(context.getApplicationContext());
    utils.initSession(context.getApplicationContext());
    rootView = findViewById(android.R.id.content);
    controlsLayout = findViewById(R.id.bottom_controls);
    adContainer = findViewById(R.id.ad_container);
    emptyView = findViewById(android.R.id.empty);

    // The default title is replaced by a custom toolbar view whose title is clicked to open the
    // chapters dialog.
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setDisplayShowTitleEnabled(false);
      LayoutInflater inflater = LayoutInflater.from(this);
      View viewCustomToolbar = inflater.inflate(R.layout.custom_toolbar, null);
      titleView = viewCustomToolbar.findViewById(R.id.toolbar_title);
      actionBar.setCustomView(viewCustomToolbar);
      actionBar.setDisplayShowCustomEnabled(true);
    }

    // Display preferences default to showing comments, notes and numbers; bookTotal defaults to 0
    // when it was never saved.
    fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.default_font_size)));
    bookTotal = prefs.getInt("bookTotal", 0);
    showComments = prefs.getBoolean("showComments", true);
    showNotes = prefs.getBoolean("showNotes", true);
    showNumbers = prefs.getBoolean("showNumbers", true);
    boolean noBanner = prefs.getBoolean("noBanner", false);
    nightMode = prefs.getInt("modType", 1);
    purchased = prefs.getBoolean("isPurchased", false);

    ChaananThirt.versesOpenCount++;
    ChaananThirt.mode = prefs.getString("kxatcnBulloc", "DEFAULT");

    if (analytics != null) {
      analytics.logScreenView(this, "Verses");
    }

    LinearLayout parentLayout = findViewById(R.id.contenido);

    // With a network available and ads not turned off, utils chooses where the ad cycle starts: 1
    // Facebook, 2 AdMob native, 3 web banner, 4 AdMob banner. 0 hides the container and removes
    // the content padding it reserved.
    if (utils.isNetworkAvailable(context)) {
      if (!noBanner && !purchased) {
        int adNameIndex = utils.getBannerType(this);

        switch (adNameIndex) {
          case 1:
            loadFacebookNativeBanner();
            break;
          case 2:
            loadNativeAd();
            break;
          case 3:
            loadWebBanner();
            break;
          case 4:
            loadAdmobBanner();
            break;
          case 0:
            if (adContainer != null) {
              adContainer.removeAllViews();
              adContainer.setVisibility(View.GONE);
              parentLayout.setPadding(0, 0, 0, 0);
            }
            break;
          default:
            break;
        }
      }
    }

    // Ads are hidden whether or not there is a network when the user bought ad removal or turned
    // banners off.
    if (noBanner || purchased) {
      if (adContainer != null) {
        adContainer.setVisibility(View.GONE);
        parentLayout.setPadding(0, 0, 0, 0);
      }
    }

    secondaryColor = getResources().getColor(R.color.background);
    primaryTextColor = getResources().getColor(R.color.text_primary);
    accentColor = getResources().getColor(R.color.accent);
    backgroundColor = getResources().getColor(R.color.text_light);
    headingTextColor = getResources().getColor(R.color.heading_text);

    // The stored night mode is applied on every creation, so a recreate after toggling picks up
    // the new value.
    AppCompatDelegate.setDefaultNightMode(nightMode);

    // Missing int extras read as 0 and strings as null; Ver 0 means no verse to scroll to.
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      bookId = bundle.getInt("Book");
      chapter = bundle.getInt("Chap");
      verseNumber = bundle.getInt("Ver");
      chapterCount = bundle.getInt("ChapQuant");
      bookName = bundle.getString("BookName");
      dailyFlag = bundle.getInt("Daily");
      referer = bundle.getString("Referer");

      // A daily-verse launch records this chapter as the last read for its book, stores the book
      // as the last one and cancels notification 3010.
      if (dailyFlag == 1) {
        SharedPreferences.Editor lastEditor = prefs.edit();
        lastEditor.putString("last" + bookName, String.valueOf(chapter));
        lastEditor.putInt("lastBook", bookId);
        lastEditor.apply();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
          notificationManager.cancel(3010);
        }
      }
    }

    verseList = findViewById(android.R.id.list);
    verseList.setTextFilterEnabled(true);
    verseList.setOnScrollListener(scrollListener);
    verseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    verseList.setSelector(R.color.list_selector);

    // A full-screen progress overlay is put over the content root and hidden in onLoadFinished;
    // the same spinner also serves as the list's empty view.
    progressLayout = new RelativeLayout(context);
    progressLayout.setBackgroundColor(getResources().getColor(R.color.background));
    ProgressBar progressBar =
        new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
    progressBar.setLayoutParams(
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    progressBar.setIndeterminate(true);
    verseList.setEmptyView(progressBar);
    RelativeLayout.LayoutParams progressParms =
        new RelativeLayout.LayoutParams(100, 100);
    progressParms.addRule(RelativeLayout.CENTER_IN_PARENT);
    progressLayout.addView(progressBar, progressParms);
    rootView.addView(progressLayout);

    // Loader 112 loads this chapter's verses; the other handlers use the same id to reload them.
    LoaderManager.getInstance(hostActivity).initLoader(112, null, VersesActivity.this).forceLoad();
    titleView.setText(MessageFormat.format("{0} {1}", bookName, chapter));
    // The book number used as the key for headings, commentary and notes is looked up once here.
    bookIndex = db.getBookNumber(bookId);

    verseAdapter = createVerseAdapter(showComments, showNotes, showNumbers);
    verseList.setAdapter(verseAdapter);

    // Verse numbers are 1-based and list positions 0-based, so Ver 5 scrolls to position 4. The
    // scroll is posted so it runs after the list has been laid out.
    if (verseNumber != 0) {
      verseList.post(
          new Runnable() {
            @Override
            public void run() {
              try {
                verseList.smoothScrollToPositionFromTop(verseNumber -1, 0, 120);
                verseList.setSelection(verseNumber -1);
              } catch (Exception ignored) {
              }
            }
          });
    }

    ImageView homeButton = findViewById(R.id.home);
    homeButton.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            Intent intent = new Intent(VersesActivity.this, KingdoAvenge.class);
            startActivity(intent);
          }
        });

    ImageView prevButton = findViewById(R.id.prev);
    ImageView nextButton = findViewById(R.id.next);

    // The arrows are greyed at the first chapter of book 1 and at the last chapter of the last
    // book. This only sets the colour; navigateChapter itself stops at those ends.
    prevButton.setColorFilter(
        bookId == 1 && chapter == 1
            ? getResources().getColor(R.color.icon_disabled)
            : getResources().getColor(R.color.accent));
    nextButton.setColorFilter(
        bookId == bookTotal && chapter == chapterCount
            ? getResources().getColor(R.color.icon_disabled)
            : getResources().getColor(R.color.accent));

    prevButton.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            navigateChapter("prev");
          }
        });

    nextButton.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            navigateChapter("next");
          }
        });

    soundButton = findViewById(R.id.sound);
    soundButton.setColorFilter(getResources().getColor(R.color.accent));
    // One tap stops speech that is running. Otherwise it reads the chapter, initialising the
    // engine in mode 1 if it isn't ready.
    soundButton.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            if (ttsReference != null) {
              if (ttsReference.get() != null) {
                if (ttsReference.get().isSpeaking()) {
                  ttsReference.get().stop();
                  soundButton.setColorFilter(getResources().getColor(R.color.accent));
                  return;
                }
              }
            }
            if (ttsReady) {
              speakChapter(verseAdapter.getCursor());
            } else {
              initTts(1, "", "");
            }
          }
        });

    commentsButton = findViewById(R.id.comments);
    // A has_comments resource of "0" hides the comments button entirely; has_notes does the same
    // for notes below.
    if (getResources().getString(R.string.has_comments).equals("0")) {
      commentsButton.setVisibility(View.GONE);
    } else {
      commentsButton.setColorFilter(
          showComments
              ? getResources().getColor(R.color.accent)
              : getResources().getColor(R.color.icon_inactive));

      commentsButton.setOnClickListener(
          new View.OnClickListener() {
            public void onClick(View v) {
              toggleOption(1);
            }
          });
    }

    notesButton = findViewById(R.id.notes);
    if (getResources().getString(R.string.has_notes).equals("0")) {
      notesButton.setVisibility(View.GONE);
    } else {
      notesButton.setColorFilter(
          showNotes
              ? getResources().getColor(R.color.accent)
              : getResources().getColor(R.color.icon_inactive));
      notesButton.setOnClickListener(
          new View.OnClickListener() {
            public void onClick(View v) {
              toggleOption(2);
            }
          });
    }

    numbersButton = findViewById(R.id.numbers);
    numbersButton.setColorFilter(
        showNumbers
            ? getResources().getColor(R.color.accent)
            : getResources().getColor(R.color.icon_inactive));
    numbersButton.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            toggleOption(3);
          }
        });

    ImageView textButton = findViewById(R.id.text);
    textButton.setColorFilter(getResources().getColor(R.color.accent));
    textButton.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            if (analytics != null) {
              analytics.logEvent(context, "Chapter", "Click", "Font");
            }
            TextSizeDialog.INSTANCE.show(
                context,
                verseNumber,
                bookId,
                chapter,
                chapterCount,
                bookName,
                dailyFlag);
            fontSizeChanged = true;
          }
        });

    // The long-press menu is built in onCreateContextMenu and handled in onContextItemSelected.
    registerForContextMenu(verseList);

    // A tap reads the row from its holder and its cursor row. An unmarked verse opens the colour
    // sheet; a marked one is cleared at once and faded back to the plain background. The loader is
    // then restarted to redraw the row.
    verseList.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView adapterView, View view, int position, long id) {
            currentCursor = (Cursor) verseAdapter.getItem(position);

            if ((currentCursor) == null) {
              return;
            }

            VerseAdapter.VerseHolder holder = (VerseAdapter.VerseHolder) view.getTag();

            String verseText = String.valueOf(holder.verseText.getText());
            String verseNumber = String.valueOf(holder.numberText.getText());
            String verseId = String.valueOf(id);
            String markFlag =
                currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
            int backgroundColor = ((ColorDrawable) view.getBackground()).getColor();

            if (markFlag.equals("0")) {
              showHighlightSheet(
                  verseId, position, backgroundColor, verseNumber, verseText);
            } else {
              db.toggleMark(verseId, 0);
              utils.animateBackgroundColor(
                  context,
                  view,
                  backgroundColor,
                  secondaryColor,
                  300, dailyFlag);
              utils.showSnackbar(
                  context,
                  rootView,
                  String.valueOf(getResources().getText(R.string.mark_removed)),
                  "SHORT", 3);
            }

            view.setSelected(true);
            LoaderManager.getInstance(hostActivity).restartLoader(112, null, VersesActivity.this);
          }
        });

    // Queries of two or more characters search this chapter. A single character brings back the
    // whole chapter, so "l" shows everything and "lo" searches. An empty or null constraint keeps
    // the adapter's current cursor.
    verseAdapter.setFilterQueryProvider(
        new FilterQueryProvider() {
          public Cursor runQuery(CharSequence constraint) {
            if (constraint != null && constraint.length() != 0) {
              if (constraint.length() > 1) {
                return db.searchVerses(
                    bookId, chapter, constraint.toString());
              } else {
                return db.getChapterVerses(bookId, chapter);
              }
            } else {
              return verseAdapter.getCursor();
            }
          }
        });

    titleView.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View view) {
            ChaptersDialog.INSTANCE.show(
                context, bookId, chapterCount, bookName);
            chapterDialogOpened = true;
          }
        });

    // Swiping left or right moves to the next or previous chapter; swiping down shows the bottom
    // controls and swiping up hides them.
    verseList.setOnTouchListener(
        new OnSwipeTouchListener(context) {
          public void onSwipeDown() {
            controlsLayout.setVisibility(View.VISIBLE);
          }

          public void onSwipeLeft() {
            navigateChapter("next");
          }

          public void onSwipeRight() {
            navigateChapter("prev");
          }

          public void onSwipeUp() {
            controlsLayout.setVisibility(View.GONE);
          }
        });

    imageBackgroundId = utils.getImageBackground(context);
  }

  /**
   * Adjusts the inflated verse menu to the long-pressed row: it hides features whose resources are
   * off, shows copy commentary only for real commentary, offers edit and copy for an existing
   * note, hides the direct share when that app is missing and names favourite and mark after the
   * verse's current state.
   */
  public void onCreateContextMenu(
      ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.verse_context, menu);

    MenuItem favItem = menu.findItem(R.id.fav);
    MenuItem markItem = menu.findItem(R.id.mark);
    MenuItem waItem = menu.findItem(R.id.whats);
    MenuItem noteItem = menu.findItem(R.id.note);
    MenuItem cComItem = menu.findItem(R.id.copycom);

    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    LinearLayout chosenView = (LinearLayout) info.targetView;
    VerseAdapter.VerseHolder holder = (VerseAdapter.VerseHolder) chosenView.getTag();
    TextView commentView = holder.commentaryText;
    TextView noteView = holder.noteText;
    String commentText = String.valueOf(commentView.getText());
    String verseId = String.valueOf(info.id);
    String noteText = String.valueOf(noteView.getText());

    if (getResources().getString(R.string.has_comments).equals("0")) {
      cComItem.setVisible(false);
    }

    // The commentary item is hidden when the row's commentary is empty or equals the "copied"
    // text.
    if (commentText.equals("")
        || commentText.contentEquals(context.getResources().getText(R.string.copied))) {
      cComItem.setVisible(false);
    }

    if (getResources().getString(R.string.has_notes).equals("0")) {
      noteItem.setVisible(false);
    } else {
      // A real note (not empty and not the placeholder) renames the note item to edit and adds the
      // copy-note item with id 7777 and order 9.
      if (!noteText.equals("")
          && !noteText.contentEquals(context.getResources().getText(R.string.note_placeholder))) {
        noteItem.setTitle(getResources().getText(R.string.edit_note));
        menu.add(
                0,
                7777,
                9,
                context.getResources()
                        .getText(R.string.copy_note));
      }
    }

    waItem.setVisible(utils.isWhatsAppInstalled(context));

    if (db.isBisFlagged(verseId)) {
      favItem.setTitle(getResources().getText(R.string.remove_favorite));
    }

    // A row whose background equals the plain colour is offered "mark"; any other background is
    // offered "unmark".
    if (((ColorDrawable) chosenView.getBackground()).getColor() == secondaryColor) {
      markItem.setTitle(getResources().getText(R.string.mark_verse));
    } else {
      markItem.setTitle(getResources().getText(R.string.unmark_verse));
    }
  }

  /**
   * Inflates the search and verses menus, wires the SearchView to this activity with a hint naming
   * the book and chapter, and sets the toggle titles from the current flags. Expanding search
   * enters search mode and greys the sound button; collapsing leaves it. The menu is kept so
   * toggleOption can retitle items.
   */
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuCompat.setGroupDividerEnabled(menu, true);
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.search, menu);
    menuInflater.inflate(R.menu.verses, menu);

    SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
    MenuItem searchItem = menu.findItem(R.id.action_search);

    SearchView searchView = (SearchView) searchItem.getActionView();
    searchView.setQueryHint(
        getResources().getString(R.string.search_in)
            + " "
            + bookName
            + " "
            + chapter
            + "...");

    if (searchManager != null) {
      searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
      searchView.setSubmitButtonEnabled(true);
      searchView.setOnQueryTextListener(VersesActivity.this);
    }

    MenuItem commentItem = menu.findItem(R.id.comen);
    MenuItem noteItem = menu.findItem(R.id.note);
    MenuItem numberItem = menu.findItem(R.id.numbers);
    MenuItem nightItem = menu.findItem(R.id.menu_night);

    if (showComments) {
      commentItem.setTitle(getResources().getString(R.string.hide_comments));
    }

    if (showNotes) {
      noteItem.setTitle(getResources().getString(R.string.hide_notes));
    }

    if (showNumbers) {
      numberItem.setTitle(getResources().getString(R.string.hide_numbers));
    }

    if (nightMode == 2) {
      nightItem.setTitle(getResources().getString(R.string.day_mode));
    }

    searchItem.setOnActionExpandListener(
        new MenuItem.OnActionExpandListener() {
          public boolean onMenuItemActionCollapse(MenuItem item) {
            searchActive = false;
            emptyView.setVisibility(View.INVISIBLE);
            soundButton.setColorFilter(getResources().getColor(R.color.accent));
            return true;
          }

          public boolean onMenuItemActionExpand(MenuItem item) {
            if (analytics != null) {
              analytics.logEvent(context, "Chapter", "Click", "Search");
            }
            searchActive = true;
            soundButton.setColorFilter(getResources().getColor(R.color.icon_inactive));
            return true;
          }
        });

    optionsMenu = menu;
    return true;
  }

  /**
   * Releases the shared speech engine, destroys each ad, detaches the list and its cursor, removes
   * the pending snackbar and closes dialogs. The singleton dialogs are dismissed only if this
   * screen opened them.
   */
  public void onDestroy() {
    releaseTts();

    if (fbBannerAd != null) {
      fbBannerAd.destroy();
    }

    if (admobNativeAd != null) {
      admobNativeAd.destroy();
    }

    if (admobBanner != null) {
      admobBanner.destroy();
    }

    if (webView != null) {
      webView.destroy();
    }

    if (adContainer != null) {
      adContainer.removeAllViews();
    }

    if (viewHolder != null) {
      viewHolder = null;
    }

    if (verseList != null) {
      verseList.setAdapter(null);
    }

    if (uiHandler != null) {
      if (pendingRunnable != null) {
        uiHandler.removeCallbacks(pendingRunnable);
      }
    }

    // The adapter is given a null cursor first so it no longer points at currentCursor when that
    // is closed.
    if (verseAdapter != null) {
      verseAdapter.swapCursor(null);
    }
    if (currentCursor != null) {
      currentCursor.close();
    }

    if (exitDialog != null) {
      exitDialog.dismiss();
      exitDialog.cancel();
    }

    if (loadingDialog != null) {
      loadingDialog.dismiss();
      loadingDialog.cancel();
    }

    if (bottomSheet != null) {
      bottomSheet.dismiss();
      bottomSheet.cancel();
      bottomSheet = null;
    }

    if (notesChanged) {
      NoteManager.INSTANCE.dismiss();
    }

    if (chapterDialogOpened) {
      ChaptersDialog.INSTANCE.dismiss();
    }

    if (fontSizeChanged) {
      TextSizeDialog.INSTANCE.dismiss();
    }

    ChaananThirt.inForeground = false;
    super.onDestroy();
  }

  /**
   * Handles a relaunch of this same instance. The new intent replaces the old one. A "From" extra
   * of 1 reports a saved note and any other non-zero value a deleted one: the verses are reloaded
   * and the message appears 300 ms later through uiHandler.
   */
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    needsReload = true;

    Bundle bundle = intent.getExtras();
    if (bundle != null) {
      int notePop = bundle.getInt("From");

      if (notePop != 0) {
        LoaderManager.getInstance(hostActivity).restartLoader(112, null, VersesActivity.this);

        final int messageId;
        if (notePop == 1) {
          messageId = R.string.note_saved;
        } else {
          messageId = R.string.note_deleted;
        }

        pendingRunnable =
            new Runnable() {
              @Override
              public void run() {
                utils.showSnackbar(
                    context,
                    rootView,
                    String.valueOf(getResources().getText(messageId)),
                    "LONG", 2);
              }
            };
        uiHandler.postDelayed(pendingRunnable, 300);
      }
    }
  }

  /**
   * Branches that open a screen only assign intent and fall through to startActivity at the end.
   * Dialog, speech, toggle and night-mode branches return early, and unknown ids go to the
   * superclass.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    Intent intent;

    int id = item.getItemId();

    if (id == R.id.init) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Home");
      }
      intent = new Intent(this, KingdoAvenge.class);
    } else if (id == R.id.favorites) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Favorites");
      }
      intent = new Intent(this, ConfinHimsel.class);
    } else if (id == R.id.notes) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Notes");
      }
      intent = new Intent(this, JosephTestim.class);
    } else if (id == R.id.highlighted) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Highlighted");
      }

      intent = new Intent(this, CaptivSongs.class);
    } else if (id == R.id.chapters) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Chap modal");
      }
      ChaptersDialog.INSTANCE.show(
          context, bookId, chapterCount, bookName);
      chapterDialogOpened = true;
      return true;
    } else if (id == R.id.listen) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Listen");
      }

      if (ttsReference != null) {
        if (ttsReference.get() != null) {
          if (ttsReference.get().isSpeaking()) {
            ttsReference.get().stop();
            soundButton.setColorFilter(getResources().getColor(R.color.accent));
            return true;
          }
        }
      }
      if (ttsReady) {
        speakChapter(verseAdapter.getCursor());
      } else {
        initTts(1, "", "");
      }

      return true;
    } else if (id == R.id.comen) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Show comments");
      }

      toggleOption(1);
      return true;
    } else if (id == R.id.note) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Show notes");
      }

      toggleOption(2);
      return true;
    } else if (id == R.id.numbers) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Show numbers");
      }

      toggleOption(3);
      return true;
    } else if (id == R.id.menu_daily) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Daily");
      }

      intent = new Intent(this, RegarChariot.class);

      // The daily verse list is read by index: 0 chapter count, 1 text, 2 book id, 3 book name, 4
      // verse, 5 chapter, 7 image background; index 6 is not used. With an empty list the screen
      // opens without extras.
      final ArrayList<String> dailyVerse = utils.getDailyVerse(context);
      int chaptQuant, vNum, cNum, bookID, imgBackId;
      String vText, bName;
      if (dailyVerse.size() > 0) {

        chaptQuant = Integer.parseInt(dailyVerse.get(0));
        vText = dailyVerse.get(1);
        bookID = Integer.parseInt(dailyVerse.get(2));
        bName = dailyVerse.get(3);
        vNum = Integer.parseInt(dailyVerse.get(4));
        cNum = Integer.parseInt(dailyVerse.get(5));
        imgBackId = Integer.parseInt(dailyVerse.get(7));

        intent.putExtra("ChapQuant", chaptQuant);
        intent.putExtra("v_text", vText);
        intent.putExtra("b_name", bName);
        intent.putExtra("v_number", vNum);
        intent.putExtra("c_number", cNum);
        intent.putExtra("b_id", bookID);
        intent.putExtra("imgBg", imgBackId);
        intent.putExtra("from", "daily");
      }
    } else if (id == R.id.menu_random) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Random");
      }

      intent = new Intent(this, RegarChariot.class);
    } else if (id == R.id.text_size) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Text size");
      }
      TextSizeDialog.INSTANCE.show(
          context,
          verseNumber,
          bookId,
          chapter,
          chapterCount,
          bookName,
          dailyFlag);
      fontSizeChanged = true;
      return true;
    } else if (id == R.id.menu_ads) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Remove ads");
      }

      intent = new Intent(this, ThitherLatche.class);
    } else if (id == R.id.menu_settings) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Settings");
      }

      intent = new Intent(this, SyriansLearnin.class);
    } else if (id == R.id.menu_night) {
      if (analytics != null) {
        analytics.logEvent(context, "Chapter", "Top Menu", "Night");
      }

      // Night mode flips between 1 and 2, is saved and applied. The activity is then recreated
      // after releasing the engine, so no speech continues into the new instance.
      if (nightMode != 1) {
        AppCompatDelegate.setDefaultNightMode(1);
        nightMode = 1;
      } else {
        AppCompatDelegate.setDefaultNightMode(2);
        nightMode = 2;
      }

      prefs.edit().putInt("modType", nightMode).apply();
      if (hostActivity != null) {
        if (!hostActivity.isFinishing()) {
          releaseTts();
          hostActivity.recreate();
        }
      }
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
    startActivity(intent);
    return true;
  }

  /**
   * Leaving the screen stops speech but keeps the engine, pauses the ads and drops the pending
   * snackbar. The colour sheet is closed because its saved verse state belongs to the current
   * list.
   */
  public void onPause() {
    super.onPause();
    ChaananThirt.inForeground = false;
    stopSpeech();

    if (utteranceListener != null) {
      utteranceListener = null;
    }

    if (soundButton != null) {
      soundButton.setColorFilter(getResources().getColor(R.color.accent));
    }

    if (utils.isNetworkAvailable(this)) {
      if (webView != null) {
        webView.onPause();
      }
    }

    if (chapterDialogOpened) {
      ChaptersDialog.INSTANCE.dismiss();
    }

    if (admobBanner != null) {
      admobBanner.pause();
    }

    if (uiHandler != null) {
      if (pendingRunnable != null) {
        uiHandler.removeCallbacks(pendingRunnable);
      }
    }

    if (bottomSheet != null) {
      bottomSheet.dismiss();
      bottomSheet.cancel();
      bottomSheet = null;
    }
  }

  /**
   * A return from the stopped state counts as a reload, so no interstitial is shown for it.
   */
  public void onRestart() {
    super.onRestart();
    needsReload = true;
  }

  public void onResume() {
    super.onResume();
    ChaananThirt.inForeground = true;
    // Another chapter may have released the shared engine meanwhile; listen then starts a new one.
    ttsReady = ttsReady && ttsReference != null;

    // The font size preference becomes a float written out as text: fontSize 2 gives "1.2f", which
    // parses to 1.2, and 15 gives 1.15.
    String fontSizeHtml = "1." + fontSize + "f";
    utils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontSizeHtml));
    if (admobBanner != null) {
      admobBanner.resume();
    }

    if (utils.isNetworkAvailable(this)) {
      if (webView != null) {
        webView.onResume();
      }
    }

    if (bottomSheet != null) {
      bottomSheet.dismiss();
      bottomSheet.cancel();
      bottomSheet = null;
    }

    // The interstitial is only a candidate when this screen came from a neighbouring chapter
    // (Referer "Ver"), was not reloaded and ads were not bought.
    if (referer != null) {
      if (referer.equals("Ver")) {
        if (!needsReload) {
          if (!purchased) {
            utils.showInterstitialAd(context, hostActivity);
          }
        }
      }
    }
  }

  protected void onStart() {
    super.onStart();
  }

  /**
   * Stops speech but keeps the engine, resets the sound button and destroys the AdMob native ad;
   * the text-size dialog is dismissed if this screen opened it.
   */
  protected void onStop() {
    stopSpeech();
    ChaananThirt.inForeground = false;

    if (utteranceListener != null) {
      utteranceListener = null;
    }

    if (soundButton != null) {
      soundButton.setColorFilter(getResources().getColor(R.color.accent));
    }

    if (admobNativeAd != null) {
      admobNativeAd.destroy();
    }

    super.onStop();
    if (fontSizeChanged) {
      TextSizeDialog.INSTANCE.dismiss();
    }
  }

  /**
   * Queues a single verse: a "book chapter verse" header and a 1000 ms pause, then the optional
   * subheading and the verse. The verse uses the "Verse" id, so onDone resets the reading position
   * instead of advancing it. verseNumber must parse as an int for the heading lookup.
   */
  public void speakVerse(String verse, String verseNumber) {
    if (!ttsReady || searchActive) {
      Toast.makeText(hostActivity, getResources().getStringArray(R.array.tts_errors)[0], Toast.LENGTH_LONG).show();
    } else if (ttsReference != null) {
      if (ttsReference.get() != null) {

        HashMap<String, String> verseTtsParams = utteranceParams("Verse");
        HashMap<String, String> headerTtsParams = utteranceParams("Header");
        HashMap<String, String> silenceTtsParams = utteranceParams("Silence");

        if (utils.shouldShowAudioHint(context)) {
          utils.showSnackbar(
              context,
              rootView,
              String.valueOf(getResources().getText(R.string.audio_hint)),
              "SHORT",
              4);
        }

        soundButton.setColorFilter(getResources().getColor(R.color.text_primary));
        ttsReference.get().speak(bookName + " " + chapter + " " + verseNumber, TextToSpeech.QUEUE_ADD, headerTtsParams);
        ttsReference.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceTtsParams);

        String heading = db.getSubheading(bookIndex, chapter, Integer.parseInt(verseNumber));

        if (heading != null && !heading.equals("")) {
          ttsReference.get().speak(heading, TextToSpeech.QUEUE_ADD, null);
          ttsReference.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceTtsParams);
        }

        ttsReference.get().speak(verse, TextToSpeech.QUEUE_ADD, verseTtsParams);
        ttsReference.get().speak(null, TextToSpeech.QUEUE_ADD, verseTtsParams);
        return;
      }
    }
    // Reached when the engine reference is missing or cleared although the engine counts as ready
    // and search is off; the error toast is shown then.
    if (ttsReady && !searchActive) {
      Toast.makeText(hostActivity, getResources().getStringArray(R.array.tts_errors)[0], Toast.LENGTH_LONG).show();
    }
  }

  /**
   * The query passes chapter as the selection string and bookId in the sort-order slot, and the
   * content provider's verse URI reads them from there.
   */
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    Uri baseUri = BibleContentProvider.getInstance().versUri;
    return new CursorLoader(
        context, baseUri, null, String.valueOf(chapter), null, String.valueOf(bookId));
  }

  /**
   * Builds the verse adapter with the three flags fixed at creation, which is why toggleOption
   * builds a new one. getView lets the base class bind number and text, then styles the row from
   * its cursor row and the database: heading, commentary, note, highlight colour, favourite style
   * and button handlers.
   */
  public VerseAdapter createVerseAdapter(
      final boolean commentsEnabled, final boolean notesEnabled, final boolean numbersEnabled) {
    return new VerseAdapter(
        context, R.layout.verse_item, null, columnNames, viewIds, 2) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {

        // The base getView moves the cursor to this position, so the mark and favourite columns
        // read below belong to this row.
        currentCursor = getCursor();

        View view = super.getView(position, convertView, parent);
        viewHolder = (VerseAdapter.VerseHolder) view.getTag();

        TextView text = viewHolder.verseText;
        TextView number = viewHolder.numberText;
        TextView comment = viewHolder.commentaryText;
        TextView note = viewHolder.noteText;
        TextView title = viewHolder.headingText;
        ImageView share = viewHolder.menuIcon;
        ImageView fb = viewHolder.shareIcon;

        final String vText = String.valueOf(text.getText());
        // The bound number must be numeric; it keys the heading, commentary and note lookups.
        final int vNum = Integer.parseInt((number.getText().toString()));

        // Verse text is stored as HTML and rendered here.
        text.setText(Html.fromHtml(vText));
        share.setColorFilter(context.getResources().getColor(R.color.accent));
        fb.setColorFilter(context.getResources().getColor(R.color.facebook_icon));

        final String mark =
            currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));

        final String favoriteFlag =
            currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));

        // The row's item id is the verse id the note dialog needs.
        final int rowNumber = (int) verseAdapter.getItemId(position);

        // Headings appear only when the has_headings resource is "1" and the database has one for
        // this verse.
        if (context.getResources()
                    .getString(R.string.has_headings)
                    .equals(
                        "1")) {
          String heading = db.getSubheading(bookIndex, chapter, vNum);
          if (heading != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(heading);
          } else {
            title.setVisibility(View.GONE);
          }

        } else {
          title.setVisibility(View.GONE);
        }

        // Commentary needs the resource switch and both the captured flag and the current flag;
        // links in it respond to touch.
        if (context.getResources()
                .getString(R.string.has_comments)
                .equals("1") && commentsEnabled) {
          comment.setMovementMethod(LinkTouchMovementMethod.getInstance());
          String comText = db.getCommentary(bookIndex, chapter, vNum);
          if (comText != null && showComments) {
            comment.setVisibility(View.VISIBLE);
            comment.setText(Html.fromHtml(comText));
          } else {
            comment.setVisibility(View.GONE);
          }
        } else {
          comment.setVisibility(View.GONE);
        }

        if (context.getResources()
                .getString(R.string.has_notes)
                .equals("1") && notesEnabled) {
          // Only the part before the first "|" of a stored note is shown, so "text|extra" shows
          // "text". Hidden notes are blanked so the context menu doesn't see stale text.
          String noteText = db.getNote(bookIndex, chapter, vNum);

          if (noteText != null && showNotes) {
            note.setVisibility(View.VISIBLE);
            note.setText(noteText.split("\\|")[0]);
          } else {
            note.setVisibility(View.GONE);
            note.setText("");
          }
        } else {
          note.setVisibility(View.GONE);
        }

        // The target verse of a daily launch that has no mark gets inverted accent colours instead
        // of the usual scheme.
        if (dailyFlag == 1 && vNum == verseNumber && mark.equals("0")) {
          view.setBackgroundColor(accentColor);
          text.setTextColor(secondaryColor);
          number.setTextColor(backgroundColor);
          share.setColorFilter(backgroundColor);
          title.setTextColor(backgroundColor);
          fb.setColorFilter(context.getResources().getColor(R.color.facebook_icon_light));
        } else {
          view.setBackgroundColor(secondaryColor);
          text.setTextColor(primaryTextColor);
          number.setTextColor(accentColor);
          share.setColorFilter(accentColor);
          title.setTextColor(headingTextColor);
          fb.setColorFilter(context.getResources().getColor(R.color.facebook_icon));

          // A non-zero mark is a colour code turned into a row colour by utils; in night mode the
          // row's secondary text is lightened to stay readable on the tint.
          int markColorCode = Integer.parseInt(mark);
          if (!mark.equals("0")) {
            view.setBackgroundColor(utils.getColorByName(context, utils.getColorName(markColorCode)));
            if (nightMode == 2) {
              title.setTextColor(context.getResources().getColor(R.color.text_light));
              fb.setColorFilter(context.getResources().getColor(R.color.text_primary));
              share.setColorFilter(context.getResources().getColor(R.color.text_light));
              number.setTextColor(context.getResources().getColor(R.color.text_light));
            }
          } else {
            // An unmarked row is tinted as selected when it is the target verse and plain
            // otherwise.
            view.setBackgroundColor(
                vNum == verseNumber
                    ? getResources().getColor(R.color.selected_verse)
                    : secondaryColor);
          }
        }

        // Favourites are shown in italic; the style is reset each time because rows are reused.
        if (favoriteFlag.equals("1")) {
          text.setTypeface(null, Typeface.ITALIC);
        } else {
          text.setTypeface(null, Typeface.NORMAL);
        }

        // Numbers are hidden only when both the captured flag and the current flag are off, and a
        // narrow width is kept.
        if (!showNumbers && !numbersEnabled) {
          number.setWidth(utils.dpToPx(context, 10));
          number.setVisibility(View.INVISIBLE);
        }

        // Click handlers are set again on each bind so a reused row acts on the verse it now
        // shows.
        note.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                NoteManager.INSTANCE.show(context, rowNumber, 0);
                notesChanged = true;
              }
            });

        // The row's menu icon opens the same long-press menu as holding the row.
        share.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                openContextMenu(view);
              }
            });

        fb.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {

                String shareFb =
                    utils.buildShareText(
                        context,
                        "FB",
                        bookName,
                        String.valueOf(chapter),
                        String.valueOf(vNum),
                        vText);

                if (analytics != null) {
                  analytics.logEvent(context, "Verse", "Menu", "Facebook");
                }

                ShareLinkContent content =
                    new ShareLinkContent.Builder()
                        .setQuote(shareFb)
                        .setContentUrl(
                            Uri.parse(
                                "https://play.google.com/store/apps/details?id="
                                    + getPackageName()
                                    + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
                                    + getPackageName()))
                        .build();
                new ShareDialog(VersesActivity.this).show(content);
              }
            });

        return view;
      }
    };
  }

  /**
   * Closes the colour sheet and stops speech, then opens a new VersesActivity for the adjacent
   * chapter, crossing into the neighbouring book at either end and doing nothing at the first
   * chapter of book 1 or past bookTotal. The target chapter is saved as the last one read for its
   * book. A daily-verse screen finishes itself first.
   */
  public void navigateChapter(String direction) {
    if (bottomSheet != null) {
      bottomSheet.dismiss();
      bottomSheet.cancel();
      bottomSheet = null;
    }

    switch (direction) {
      case "prev":
        stopSpeech();

        // Inside a book, previous is chapter - 1. From chapter 1 it goes to the last chapter of
        // the previous book; from book 5 chapter 1 it opens book 4 at that book's chapter count.
        if (chapter != 1) {
          SharedPreferences.Editor lastEditor = prefs.edit();
          lastEditor.putString("last" + bookName, String.valueOf(chapter - 1));
          lastEditor.apply();
          Intent intent = new Intent(this, VersesActivity.class);
          intent.putExtra("Book", bookId);
          intent.putExtra("Chap", chapter - 1);
          intent.putExtra("ChapQuant", chapterCount);
          intent.putExtra("BookName", bookName);
          intent.putExtra("Referer", "Ver");
          // A screen opened for the daily verse is closed rather than kept below the new chapter.
          if (dailyFlag != 0) {
            finish();
          }
          startActivity(intent);
        } else {
          int previousBookId = bookId - 1;
          if (previousBookId == 0) {
            break;
          }
          String previousBookName = db.getBookNameById(previousBookId);
          int previousChapterCount = db.getChapterCount(previousBookId);
          SharedPreferences.Editor lastEditor = prefs.edit();
          lastEditor.putString("last" + previousBookName, String.valueOf(previousChapterCount));
          lastEditor.apply();
          Intent intent = new Intent(this, VersesActivity.class);
          intent.putExtra("Book", previousBookId);
          intent.putExtra("Chap", previousChapterCount);
          intent.putExtra("ChapQuant", previousChapterCount);
          intent.putExtra("BookName", previousBookName);
          intent.putExtra("Referer", "Ver");
          if (dailyFlag != 0) {
            finish();
          }
          startActivity(intent);
        }
        VersesActivity.this.overridePendingTransition(
            R.anim.slide_in_left, R.anim.slide_out_right);
        break;
      case "next":
        stopSpeech();
        // Inside a book, next is chapter + 1; after the last chapter it opens chapter 1 of the
        // next book, but only while that book id is at most bookTotal.
        if (chapter != chapterCount) {
          SharedPreferences.Editor lastEditor = prefs.edit();
          lastEditor.putString("last" + bookName, String.valueOf(chapter + 1));
          lastEditor.apply();
          Intent intent = new Intent(this, VersesActivity.class);
          intent.putExtra("Book", bookId);
          intent.putExtra("Chap", chapter + 1);
          intent.putExtra("ChapQuant", chapterCount);
          intent.putExtra("BookName", bookName);
          intent.putExtra("Referer", "Ver");
          if (dailyFlag != 0) {
            finish();
          }
          startActivity(intent);
          VersesActivity.this.overridePendingTransition(
              R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
          int nextBookId = bookId + 1;
          if (nextBookId <= bookTotal) {
            String nextBookName = db.getBookNameById(nextBookId);
            int nextChapterCount = db.getChapterCount(nextBookId);
            SharedPreferences.Editor lastEditor = prefs.edit();
            lastEditor.putString("last" + nextBookName, String.valueOf(1));
            lastEditor.apply();
            Intent intent = new Intent(this, VersesActivity.class);
            intent.putExtra("Book", nextBookId);
            intent.putExtra("Chap", 1);
            intent.putExtra("ChapQuant", nextChapterCount);
            intent.putExtra("BookName", nextBookName);
            intent.putExtra("Referer", "Ver");
            if (dailyFlag != 0) {
              finish();
            }
            startActivity(intent);
            VersesActivity.this.overridePendingTransition(
                R.anim.slide_in_right, R.anim.slide_out_left);
          }
        }
        break;
    }
  }

  /**
   * Hides the progress overlay and puts the new cursor, moved to its first row, into the adapter;
   * a null or closed cursor leaves the old rows in place.
   */
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    progressLayout.setVisibility(View.INVISIBLE);
    if (cursor != null) {
      if (!cursor.isClosed()) {
        cursor.moveToFirst();
        verseAdapter.swapCursor(cursor);
      }
    }
  }

  /**
   * Returning false leaves the submit to the SearchView's default handling; filtering already
   * happens as the text changes.
   */
  public boolean onQueryTextSubmit(String query) {
    return false;
  }

  // Click handler of the highlight bottom sheet, bound from its layout
  public void handleSheetClick(View v) {
    // The sheet is closed first, whichever action was chosen.
    if (bottomSheet != null) {
      bottomSheet.dismiss();
      bottomSheet.cancel();
      bottomSheet = null;
    }

    // The verse the sheet was opened for is read back from what showHighlightSheet stored; the
    // defaults apply only if nothing was stored.
    String verseId = prefs.getString("ver_id_color", "1");
    String verseNumber = prefs.getString("ubeheldBetrayeber", "1");
    String verseText = prefs.getString("ver_text", "");
    int position = prefs.getInt("ver_position_color", 0);
    int priorColor = prefs.getInt("ver_prior_color", secondaryColor);

    // The row view at the saved position is the one the colour animations act on.
    View view = utils.getViewByPosition(position, verseList);

    String shareOther = utils.buildShareText(context, "Other", bookName, String.valueOf(chapter), verseNumber, verseText);

    switch (v.getId()) {
      case R.id.gray:
        // toggleMark returns true when the colour was applied. The row then fades from its previous
        // colour to the new one; otherwise the animation runs in reverse.
        if (db.toggleMark(verseId, utils.getColorCode("SoftGray"))) {
          utils.animateBackgroundColor(context, view, priorColor, utils.getColorByName(context, "SoftGray"), 300, dailyFlag);
          utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.verse_marked)), "SHORT", 3);
        } else {
          utils.animateBackgroundColor(context, view, utils.getColorByName(context, "SoftGray"), priorColor, 300, dailyFlag);
        }
        break;
      case R.id.blue:
        if (db.toggleMark(verseId, utils.getColorCode("SoftBlue"))) {
          utils.animateBackgroundColor(context, view, priorColor, utils.getColorByName(context, "SoftBlue"), 300, dailyFlag);
          utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.verse_marked)), "SHORT", 3);
        } else {
          utils.animateBackgroundColor(context, view, utils.getColorByName(context, "SoftBlue"), priorColor, 300, dailyFlag);
        }
        break;
      case R.id.pink:
        if (db.toggleMark(verseId, utils.getColorCode("SoftPink"))) {
          utils.animateBackgroundColor(context, view, priorColor, utils.getColorByName(context, "SoftPink"), 300, dailyFlag);
          utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.verse_marked)), "SHORT", 3);
        } else {
          utils.animateBackgroundColor(context, view, utils.getColorByName(context, "SoftPink"), priorColor, 300, dailyFlag);
        }
        break;
      case R.id.skyblue:
        if (db.toggleMark(verseId, utils.getColorCode("SoftSkyblue"))) {
          utils.animateBackgroundColor(context, view, priorColor, utils.getColorByName(context, "SoftSkyblue"), 300, dailyFlag);
          utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.verse_marked)), "SHORT", 3);
        } else {
          utils.animateBackgroundColor(context, view, utils.getColorByName(context, "SoftSkyblue"), priorColor, 300, dailyFlag);
        }
        break;
      case R.id.marineblue:
        if (db.toggleMark(verseId, utils.getColorCode("SoftMarineblue"))) {
          utils.animateBackgroundColor(context, view, priorColor, utils.getColorByName(context, "SoftMarineblue"), 300, dailyFlag);
          utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.verse_marked)), "SHORT", 3);
        } else {
          utils.animateBackgroundColor(context, view, utils.getColorByName(context, "SoftMarineblue"), priorColor, 300, dailyFlag);
        }
        break;
      case R.id.yellow:
        if (db.toggleMark(verseId, utils.getColorCode("SoftYellow"))) {
          utils.animateBackgroundColor(context, view, priorColor, utils.getColorByName(context, "SoftYellow"), 300, dailyFlag);
          utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.verse_marked)), "SHORT", 3);
        } else {
          utils.animateBackgroundColor(context, view, utils.getColorByName(context, "SoftYellow"), priorColor, 300, dailyFlag);
        }
        break;
      case R.id.orange:
        if (db.toggleMark(verseId, utils.getColorCode("SoftOrange"))) {
          utils.animateBackgroundColor(context, view, priorColor, utils.getColorByName(context, "SoftOrange"), 300, dailyFlag);
          utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.verse_marked)), "SHORT", 3);
        } else {
          utils.animateBackgroundColor(context, view, utils.getColorByName(context, "SoftOrange"), priorColor, 300, dailyFlag);
        }
        break;
      case R.id.violet:
        if (db.toggleMark(verseId, utils.getColorCode("SoftViolet"))) {
          utils.animateBackgroundColor(context, view, priorColor, utils.getColorByName(context, "SoftViolet"), 300, dailyFlag);
          utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.verse_marked)), "SHORT", 3);
        } else {
          utils.animateBackgroundColor(context, view, utils.getColorByName(context, "SoftViolet"), priorColor, 300, dailyFlag);
        }
        break;
      case R.id.green:
        if (db.toggleMark(verseId, utils.getColorCode("SoftGreen"))) {
          utils.animateBackgroundColor(context, view, priorColor, utils.getColorByName(context, "SoftGreen"), 300, dailyFlag);
          utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.verse_marked)), "SHORT", 3);
        } else {
          utils.animateBackgroundColor(context, view, utils.getColorByName(context, "SoftGreen"), priorColor, 300, dailyFlag);
        }
        break;
      case R.id.brown:
        if (db.toggleMark(verseId, utils.getColorCode("SoftBrown"))) {
          utils.animateBackgroundColor(context, view, priorColor, utils.getColorByName(context, "SoftBrown"), 300, dailyFlag);
          utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.verse_marked)), "SHORT", 3);
        } else {
          utils.animateBackgroundColor(context, view, utils.getColorByName(context, "SoftBrown"), priorColor, 300, dailyFlag);
        }
        break;
      // Icon and label of each sheet action share one case, so either tap does the same thing.
      case R.id.img_favorites:
      case R.id.txt_favorites:
        if (analytics != null) {
          analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
        }

        // The result is read the other way round here: false reports a removal and true an
        // addition.
        if (!db.toggleBisFlag(verseId)) {
          utils.showSnackbar(
              context,
              rootView,
              String.valueOf(getResources().getText(R.string.favorite_removed)),
              "SHORT", 1);
        } else {
          utils.showSnackbar(
              context,
              rootView,
              String.valueOf(getResources().getText(R.string.favorite_added)),
              "SHORT", 1);
        }
        break;
      case R.id.img_note:
      case R.id.txt_note:
        if (analytics != null) {
          analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
        }
        NoteManager.INSTANCE.show(
            context, Integer.parseInt(verseId), 0);
        notesChanged = true;
        break;
      // The sheet's copy puts the bare verse text on the clipboard, unlike the context menu, which
      // copies the formatted share text.
      case R.id.img_copy:
      case R.id.txt_copy:
        if (analytics != null) {
          analytics.logEvent(context, "Chapter", "Menu", "Copy");
        }

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null) {
          ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseText);
          clipboard.setPrimaryClip(clip);
          utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.copied)), "SHORT", 0);
        }
        break;
      case R.id.img_share:
      case R.id.txt_share:
        if (analytics != null) {
          analytics.logEvent(context, "Chapter", "Menu", "Share");
        }

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareOther);
        sharingIntent.setType("text/plain");
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_via)));
        break;
      case R.id.img_share_image:
      case R.id.txt_img:
        if (analytics != null) {
          analytics.logEvent(context, "Chapter", "Menu", "Share as img");
        }

        // Same image-share launch as in the context menu, built from the stored verse number and
        // text.
        Intent ax = new Intent(context, RegarChariot.class);
        ax.putExtra("ChapQuant", chapterCount);
        ax.putExtra("v_text", verseText);
        ax.putExtra("b_name", bookName);
        ax.putExtra("v_number", Integer.parseInt(verseNumber));
        ax.putExtra("c_number", chapter);
        ax.putExtra("b_id", bookId);
        ax.putExtra("imgBg", imageBackgroundId);
        ax.putExtra("ref", "Verses");
        ax.putExtra("from", "verse");
        ax.setAction(Long.toString(System.currentTimeMillis()));
        startActivity(ax);
        break;
    }

    v.setSelected(true);
    // Every sheet action ends with a reload so marks, favourites and notes show in the list.
    LoaderManager.getInstance(hostActivity).restartLoader(112, null, VersesActivity.this);
  }
}
