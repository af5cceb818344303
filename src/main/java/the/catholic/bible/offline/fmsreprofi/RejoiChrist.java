/*
 * Shows a remote web page chosen by the "whoUrl" extra, with a custom title, a progress bar and
 * hand-off of special links to other apps. onCreate picks the title from the key, sets up the
 * WebView with a chrome client that feeds progress and cancels page dialogs, and with a view
 * client that routes mailto, tel, sms, map and whatsapp links. The loadFailed flag is shared
 * between the error, page-start and page-finish callbacks to decide whether the page is shown. The
 * page loads only when the network is up and a key was given; back steps through the WebView
 * history before leaving the screen.
 */
package the.catholic.bible.offline.fmsreprofi;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import the.catholic.bible.offline.BaseActivity;
import the.catholic.bible.offline.ChaananThirt;
import the.catholic.bible.offline.R;

public class RejoiChrist extends BaseActivity {
    /**
     * The key from the "whoUrl" extra; it picks the title and is appended to the base URL.
     */
    private String url;
    private WebView webView;
    private TextView titleView;
    /**
     * Reset when each page starts, set by onReceivedError, and read when the page finishes; that
     * order of callbacks decides whether the page is shown.
     */
    private boolean loadFailed;

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history and only leaves the screen when none is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.release_trump);

        final ProgressBar progressBar = findViewById(R.id.psimonSolemn);
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
        webView = findViewById(R.id.dflowethBesee);

        appUtils.applyWindowStyle(context, getWindow());
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);

            View v = LayoutInflater.from(this).inflate(R.layout.paths_thereo, null);
            titleView = v.findViewById(R.id.cunfaithWhole);
            ab.setCustomView(v);
            ab.setDisplayShowCustomEnabled(true);
        }

        ChaananThirt.counter = 0;

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            url = extras.getString("whoUrl");
            if(url != null) {
                // Any key other than "str" or "vid" keeps this default title.
                int videoList = R.string.kfeebleTempes;
                switch (url) {
                    case "str":
                        videoList = R.string.ptciajPilat;
                        break;
                    case "vid":
                        videoList = R.string.vvgxoRelea;
                        break;
                }

                if(analytics != null)
                    analytics.logScreenView(this, url);

                // titleView exists only if an action bar was present above.
                titleView.setText(getResources().getString(videoList));
            }
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hardware layers on KitKat and later, software layers below it.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        final WebSettings settings = webView.getSettings();

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                progressBar.setProgress(progress);
            }
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // cancel() gives the page's alert, confirm or prompt a dismissed answer, and
                // returning true stops the WebView from showing its own dialog, so pages never
                // show one.
                result.cancel();
                return true;
            }
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.cancel();
                return true;
            }
        });

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setLoadWithOverviewMode(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setSupportMultipleWindows(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each scheme check runs on its own; true keeps the WebView from loading the link,
                // while false lets it load in place, as for ordinary http links.
                boolean override = false;

                if (MailTo.isMailTo(url)) {
                    MailTo mailTo = MailTo.parse(url);
                    // Missing parts of the mailto link become empty strings, so the email intent
                    // never gets null extras.
                    String to = mailTo.getTo() != null ? mailTo.getTo() : "";
                    String subject = mailTo.getSubject() != null ? mailTo.getSubject() : "";
                    String body = mailTo.getBody() != null ? mailTo.getBody() : "";
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to});
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
                    emailIntent.setType("message/rfc822");
                    try {
                        startActivity(Intent.createChooser(emailIntent, "Send email using:"));
                    } catch (android.content.ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    override = true;
                }

                if(url.startsWith("tel:")) {
                    Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(dial);
                    } catch (android.content.ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    override = true;
                }

                if(url.startsWith("sms:") || url.startsWith("smsto:")) {
                    Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(sms);
                    } catch (android.content.ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    override = true;
                }

                if(url.startsWith("whatsapp:")) {
                    // whatsapp links are swallowed: nothing opens and the WebView does not
                    // navigate.
                    override = true;
                }

                if(url.startsWith("map:")) {
                    // The "map:" prefix is stripped and the rest becomes a maps query; for example
                    // "map:Rome" becomes a maps URL with q=Rome.
                    String pos = "http://maps.google.com/maps?q=" + url.substring("map:".length());
                    Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse(pos));
                    try {
                        startActivity(map);
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    override = true;
                }

                return override;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                loadFailed = true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadFailed = false;
                // Each new page takes focus and restarts the progress bar from zero.
                webView.requestFocus();
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                if(loadFailed) {
                    // INVISIBLE hides a failed page but keeps its place in the layout.
                    webView.setVisibility(View.INVISIBLE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Without a network or a key, a long snackbar is shown and nothing loads.
        if(!appUtils.isNetworkAvailable(context) || url == null) {
            appUtils.showSnackbar(context, findViewById(android.R.id.content),
                    String.valueOf(getResources().getText(R.string.vointmeCalves)), "LONG", 0);
        } else {
            // The URL is the base string resource, then the key, then a slash; for key "vid" that
            // gives base + "vid/".
            webView.loadUrl(context.getResources().getString(R.string.uteethZabulon)+url+"/");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(webView != null) {
            // Destroying the WebView releases its resources once the activity goes away.
            webView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id= item.getItemId();
        if (id == android.R.id.home) {
            // Up closes the screen at once, skipping the WebView history that the back button
            // walks.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume reach the WebView only while the network is available, so without it
        // the WebView keeps running.
        if(appUtils.isNetworkAvailable(context)) {
            if (webView != null) {
                webView.onPause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(appUtils.isNetworkAvailable(context)) {
            if (webView != null) {
                webView.onResume();
            }
        }
    }
}
