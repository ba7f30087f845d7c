/*
 * Hosts a single WebView page whose start URL comes from a bundled asset path in the launching
 * intent, the saved instance state, or a string resource. onCreate configures the WebView:
 * JavaScript, DOM and database storage, cookies, zoom and downloads. CustomWebViewClient routes
 * each navigation. Dial, mail, map, market, video and UrlUtils-special links go to outside apps,
 * and while externalLinksEnabled is true, web links that are not app URLs are rewritten by
 * UriRewriter and opened outside. Page start and finish keep currentUrl and the loading flag that
 * drive the refresh item, and a failed main page is replaced by about:blank with a retry dialog.
 * CustomWebChromeClient grants storage quota and holds the location prompt callback in
 * pendingGeoCallback until a dialog or onRequestPermissionsResult answers it, while onPause and
 * onResume keep the resumed flag that gates that dialog.
 */
package com.mivorio.dev129559.app192205;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mivorio.dev129559.app192205.ads.AdConstants;

public class Custompage58356 extends MivorioActivity {
    /**
     * Assigned in onCreate and set to null by onRenderProcessGone, which is why the menu, key,
     * save and lifecycle code check it for null.
     */
    WebView webView;
    /**
     * Null until onCreateOptionsMenu runs, so page callbacks that fire before the menu exists must
     * check it before expanding or collapsing it.
     */
    MenuItem refreshItem;
    /**
     * Last URL whose load started, about:blank excluded; the refresh item reloads it and
     * showErrorDialog compares against it to tell a main-page failure from a subresource failure.
     */
    private String currentUrl;
    /**
     * True only between onResume and onPause; showErrorDialog shows no dialog while it is false.
     */
    private boolean resumed;

    /**
     * -1 means the theme has not been resolved yet; onCreate resolves it once.
     */
    int themeId = -1;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage58356_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    /**
     * Static, so a single checker is shared by every instance of this activity.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }
    @Override
    protected boolean isToolbarEnabled() { return true; }


    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    protected boolean isDetailActivity() { return false; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolves the theme only on the first pass, while themeId still holds its -1 marker.
        if (themeId == -1) themeId = ThemeResolver.resolve(this);

        setToolbarTitle(R.string.Custompage58356_activity_title);

        // Creates the sync manager singleton before onPageFinished, onPause and onResume call
        // CookieSyncManager.getInstance().
        android.webkit.CookieSyncManager.createInstance(this);

        webView = findViewById(R.id.webView1);
        
        webView.setWebChromeClient(new CustomWebChromeClient());

        // Enable geolocation if flag is set
        if (geolocationEnabled) {
            // geolocationEnabled is a field initialiser, so its value is already set here; with it
            // false the prompt handler below denies every request.
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new CustomWebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        
        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // Keeps WebSQL databases under the app's own data directory, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

        webView.getSettings().setDomStorageEnabled(true);
        
        // Enable cookies
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        // Accepts cookies globally, and the next line also accepts them for file: URLs, which
        // matters because the pages can come from android_asset.
        cookieManager.setAcceptCookie(true);
        android.webkit.CookieManager.setAcceptFileSchemeCookies(true);

        // Enable mixed content (HTTP + HTTPS) for API 21+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources, and third-party
            // cookies are allowed for this WebView; both exist only from API 21.
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            // Plugins are switched on only above API 7, where the plugin-state setting exists.
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        
        // Zoom/pinch support
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // zoomEnabled drives built-in zoom, zoom support, overview mode and wide viewport
        // together; on-screen zoom buttons stay hidden, so only pinch zoom remains.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);

        // Set WebView to use viewport-based scaling
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Hand file downloads to another app
        webView.setDownloadListener(new DownloadListener() {
            // Hands each download to an app that can view the URL with its MIME type; if no
            // activity matches, FeatureFlags.openUrl opens the URL instead.
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException err) {
                    FeatureFlags.openUrl(webView.getContext(), url);
                }
            }
        });

        //Load the default webpage for the page
        String navigationPage = "";

        if (getIntent() != null) {
            Intent intent = getIntent();
            // An extra naming a page inside the bundled asset folder; it takes priority over both
            // saved state and the default content.
            navigationPage = intent.getStringExtra("com.mivorio.dev129559.app192205.NAVIGATION_PAGE");
        }
        
        if (navigationPage != null && !navigationPage.equals("")) {
            String pageName;
            String url;

			pageName = "Custompage58356";
            
            url = "file:///android_asset/" + pageName;
            url = url + navigationPage;
            // A path that fails isAssetUrl, such as one containing "..", falls back to the default
            // page from resources rather than loading.
            if (isAssetUrl(url)) {
                webView.loadUrl(url);
            } else {
                webView.loadUrl(getString(R.string.Custompage58356_webview_content));
            }
        } else {
            if (savedInstanceState != null) {
                // Restores back/forward history saved by onSaveInstanceState, but only when no
                // navigation page was requested.
                webView.restoreState(savedInstanceState);
            } else {
                String url = getString(R.string.Custompage58356_webview_content);
                webView.loadUrl(url);
            }
        }

        findViewById(R.id.contentAdLayout);
        int adValue = AdConstants.value;
        //Load Ads
        AdLoader.load();
    }

    private static boolean isAssetUrl(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null || !path.startsWith("/android_asset/")) {
            return false;
        }
        for (String segment : path.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDelayedAdLoad() {
        // Repeats the ad load from onCreate after the base class has done its delayed-load work.
        super.onDelayedAdLoad();

        findViewById(R.id.contentAdLayout);
        int adValue = AdConstants.value;
        //Load Ads
        AdLoader.load();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        refreshItem = menu.findItem(R.id.refresh);
        // A page may have started loading before the menu existed, so the progress state is
        // applied as soon as the refresh item is found.
        if (loading) updateRefreshIcon();

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Expands the refresh item's action view to show that a page is loading; onPageFinished
     * collapses it again.
     */
    protected final void updateRefreshIcon() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.refresh) {
            if (webView != null) {
                // After a load error the WebView shows about:blank, which onPageStarted does not
                // record, so this reloads the failed URL instead of the blank page; reload() is
                // used only when no page has started yet.
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Called by Back Key Press.
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first; the activity handles Back only when no history
        // is left, for example after onPageFinished has cleared it on about:blank.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // WebChromeClient — handles database quota and geolocation prompts
    final class CustomWebChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long totalQuota,
                                            long estimatedSize, long totalUsedQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {
            // Auto-approve database quota increase to 2x the requested size
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // With geolocation off, the origin is denied at once and nothing is remembered (the
            // final false).
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }
            if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage58356.this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED
                && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage58356.this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                // Both fine and coarse location must already be granted for the origin to be
                // allowed straight away.
                callback.invoke(origin, true, false);
            } else {
                // Store callback for when permission result arrives
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;
                // If neither permission needs a rationale, the system request goes out at once
                // with request code 1, which onRequestPermissionsResult matches.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage58356.this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(Custompage58356.this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // Standard runtime permission request
                    ActivityCompat.requestPermissions(Custompage58356.this, locationPermissions, 1);
                } else {
                    // Explain why location is needed before asking again
                    String message = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel denies the origin. OK asks for the permissions, and the
                            // pending callback is then answered by onRequestPermissionsResult.
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Custompage58356.this, locationPermissions, 1);
                                    return;
                                default:
                                    break;
                            }
                        }
                    };
                    // Dismissing the dialog without a button, for example with Back, also denies
                    // the origin, so the WebView is never left waiting.
                    DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        }
                    };

                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage58356.this)
                            .setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener);
                    builder.setOnCancelListener(onCancelListener);
                    builder.create().show();
                }
            }
        }
    }

    // Geolocation permission handling
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    /**
     * The two permissions requested together; onRequestPermissionsResult needs every entry
     * granted.
     */
    private static String[] locationPermissions = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1 with a stored prompt is handled here; any other result goes to the base
        // class.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean granted = false;
            // An empty result array, as for an interrupted request, leaves granted false;
            // otherwise a single denied entry makes the whole answer a denial.
            if (grantResults.length > 0) {
                granted = true;
                for (int result : grantResults) {
                    if (result != android.content.pm.PackageManager.PERMISSION_GRANTED) { granted = false; break; }
                }
            }
            pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
            // Clears the pending prompt so a later result cannot answer it a second time.
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    final class CustomWebViewClient extends WebViewClient {
        /**
         * The last URL loaded or handed to another app; when navigation lands on about:blank,
         * handleUrl replays it.
         */
        String lastLoadedUrl = "";

        // Returns false to let the WebView load the URL itself, true if it was handled here.
        private boolean handleUrl(WebView view, final Uri uri) {
            String scheme = uri.getScheme();
            final String url = uri.toString();

            if (UrlUtils.isSpecialScheme(uri)) {
                // A special-scheme URL is consumed whether or not FeatureFlags opens it; a failure
                // only shows a toast.
                if (!FeatureFlags.tryOpen(Custompage58356.this, uri)) {
                    Toast.makeText(getApplicationContext(),
                        getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)),
                        Toast.LENGTH_SHORT).show();
                }
                lastLoadedUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // Only the phone number taken from the URI is rewritten and passed to the dialler.
                launchIntent(Intent.ACTION_DIAL, UriRewriter.rewrite(UrlUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!externalLinksEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchExternalIntent(UriRewriter.rewrite(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, UriRewriter.rewrite(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, UriRewriter.rewrite(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, UriRewriter.rewrite(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, UriRewriter.rewrite(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            // Handle opening external links in a new activity where possible.
            } else if (externalLinksEnabled) {
                // Declared outside the try block so the catch can report the rewritten URI if
                // rewriting succeeded before a later step failed.
                Uri rewriteUri = null;
                String rewriteUrl = null;

                try {
                    // The app's own web content stays inside this WebView and is recorded as the
                    // last loaded URL.
                    if (UrlUtils.isAppUrl(uri)) {
                        // Don't rewrite or proxy app's web content, let webview handle it.
                        lastLoadedUrl = url;
                        return false;
                    }

                    rewriteUri = UriRewriter.rewrite(uri);
                    rewriteUrl = rewriteUri.toString();

                    try {
                        FeatureFlags.openUrl(view.getContext(), rewriteUrl);
                    } catch (ActivityNotFoundException err) {
                        Toast.makeText(getApplicationContext(),
                            R.string.no_app_found_to_open_url,
                            Toast.LENGTH_SHORT).show();
                    }
                    
                    lastLoadedUrl = rewriteUrl;
                    return true;
                // Failed to rewrite or load rewritten url.
                } catch (Exception e) {
                    // Picks what the failure toast shows: the encoded display URL for app URLs,
                    // the rewritten URI if one exists, otherwise the original URI; the link is
                    // consumed in every case.
                    if (UrlUtils.isAppUrl(uri)) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UrlUtils.encode(UrlUtils.getDisplayUrl(uri))),
                                Toast.LENGTH_SHORT).show();
                        lastLoadedUrl = url;
                        return true;
                    } else if (rewriteUri != null) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(rewriteUri)),
                                Toast.LENGTH_SHORT).show();
                        lastLoadedUrl = rewriteUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)),
                                Toast.LENGTH_SHORT).show();
                        lastLoadedUrl = url;
                        return true;
                    }
                }
            }

            if ("file:///android_asset/webkit/".equals(url)) {
                // This exact asset URL is loaded by the WebView without updating lastLoadedUrl.
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                // about:blank replays the previous URL. If its scheme is one of those handled
                // above, such as a previous mailto:a@b, it goes back through handleUrl to relaunch
                // the outside app; otherwise it is loaded in the WebView.
                String prevUrl = lastLoadedUrl;
                Uri prevUri = Uri.parse(prevUrl);
                boolean retryScheme = false;

                if (prevUri != null) {
                    scheme = prevUri.getScheme();
                    if ("mivorio".equals(scheme) || 
                            "tel".equals(scheme) || 
                            "mailto".equals(scheme) ||
                            "geo".equals(scheme) ||
                            "market".equals(scheme) || 
                            "vnd.youtube".equals(scheme) ||
                            "sms".equals(scheme) ||
                            "smsto".equals(scheme)) {
                        retryScheme = true;
                    }
                }
                if (retryScheme) {
                    handleUrl(view, prevUri);
                } else {
                    view.loadUrl(prevUrl);
                }
                return true;
            }
                        
            // Any other URL is recorded and left for the WebView to load.
            lastLoadedUrl = url;
            return false;
        }

        private boolean launchIntent(String action, Uri uri, int errorRes) {
            // Recorded before launching, so an about:blank replay can retry the URI even if the
            // launch fails.
            lastLoadedUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                // An errorRes of 0 makes the failure silent; the false result is not read by
                // handleUrl.
                if (errorRes != 0) {
                    Toast.makeText(getApplicationContext(), errorRes, Toast.LENGTH_SHORT).show();
                }
                   return false;
            }
        }

        private boolean launchExternalIntent(Uri uri, String scheme) {
            lastLoadedUrl = uri.toString();
            
            try {
                // FeatureFlags builds the intent for the scheme; any exception, including a
                // missing activity, ends in the generic toast.
                Intent intent = FeatureFlags.buildIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                // Show error toast if we can't launch.
                Toast.makeText(getApplicationContext(), 
                        R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        @Override
        @TargetApi(24)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Request-based variant; both overloads send the URL through handleUrl.
            return handleUrl(view, request.getUrl());
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
            // A null or empty URL is consumed, so the WebView loads nothing.
            if (urlStr == null || urlStr.equals("")) {
                lastLoadedUrl = urlStr;
                return true;
            }

            return handleUrl(view, Uri.parse(urlStr));
        }

        @Override
        public void onLoadResource(final WebView view, final String url) {
        }
        
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        private void showErrorDialog(final WebView view, String failingUrl) {
            // Check if the failing URL is the one we are currently trying to load.
            // This avoids showing a dialog for assets like images/js/css loading failure.
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                 // Swaps the error page for about:blank; because onPageStarted skips about:blank,
                 // currentUrl still holds the failed URL for Retry.
                 view.loadUrl("about:blank");
                 // The dialog is skipped while the activity is paused or finishing; the blank page
                 // is still shown.
                 if (!resumed || isFinishing()) return;
                 // Offer to retry the last known url.
                 android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage58356.this);
                 builder.setTitle("No Internet connection");
                 builder.setMessage("Please check your connection and try again.");

                 // Define a listener for the buttons
                 DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         switch (which) {
                             case DialogInterface.BUTTON_POSITIVE:
                                 // Retry button clicked
                                 if (currentUrl != null) {
                                     // Retry reloads the failed main URL; Cancel only dismisses
                                     // the dialog.
                                     view.loadUrl(currentUrl);
                                 }
                                 break;

                             case DialogInterface.BUTTON_NEGATIVE:
                                 // Cancel button clicked
                                 dialog.dismiss();
                                 break;
                         }
                     }
                 };

                 // Add buttons to the dialog
                 builder.setPositiveButton("Retry", dialogClickListener)
                        .setNegativeButton("Cancel", dialogClickListener);

                 // Show the dialog
                 android.support.v7.app.AlertDialog dialog = builder.create();
                 dialog.show();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Both error callbacks go to showErrorDialog, whose currentUrl check drops failures of
            // images, scripts and other subresources.
            showErrorDialog(view, failingUrl);
        }
        
        @Override
        @TargetApi(24)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            showErrorDialog(view, request.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone(WebView view, android.webkit.RenderProcessGoneDetail detail) {
            if (webView != null) {
                // Destroys the dead WebView and drops the reference; returning true tells the
                // framework the app has handled the loss, so the app process is not ended.
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Stops the loading state set in onPageStarted and collapses the refresh item.
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            //Update Cookies
            android.webkit.CookieSyncManager.getInstance().sync();
            // Clearing history on about:blank means Back cannot return to the blank or failed page
            // and exits the activity instead.
            if (url.equals("about:blank")) view.clearHistory();
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Records every real page start as currentUrl and expands the refresh item;
            // about:blank is excluded so retry and refresh still target the last real page.
            if(!url.equals("about:blank")) currentUrl = url;
            loading = true;
            updateRefreshIcon();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the WebView's back/forward state, which onCreate restores when no navigation page
        // extra is given.
        if (webView != null) webView.saveState(outState);
    }
    
    /**
     * Calls a no-argument method on the WebView via reflection,
     * ignoring any failure to find or invoke it.
     */
    private void callWebViewMethod(String name) {
        if (webView != null) {
            try {
                // Looks up a public no-argument method on WebView by name and calls it on the
                // current instance.
                WebView.class.getMethod(name).invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (java.lang.reflect.InvocationTargetException e) {
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the WebView and cookie sync, and clears resumed so error dialogs are not shown
        // while in the background.
        callWebViewMethod("onPause");
        android.webkit.CookieSyncManager.getInstance().stopSync();
        resumed = false;
    };
    
    @Override
    public void onResume() {
        super.onResume();

        // Mirrors onPause: resumes the WebView and cookie sync, and allows error dialogs again.
        callWebViewMethod("onResume");
        android.webkit.CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    private int savedIndex = -1;
    /**
     * While true, web links that are not app URLs are opened outside the WebView, and sms/smsto
     * skip their dedicated branch.
     */
    private boolean externalLinksEnabled = true;

    /**
     * Set by onPageStarted, cleared by onPageFinished, and read when the menu is created.
     */
    private boolean loading = false;

    /**
     * False keeps the WebView's geolocation setting off, and CustomWebChromeClient denies every
     * location prompt.
     */
    private boolean geolocationEnabled = false;

    /**
     * Controls pinch zoom, overview mode and wide viewport together in onCreate.
     */
    private boolean zoomEnabled = true;

}
