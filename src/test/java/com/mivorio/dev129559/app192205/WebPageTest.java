/*
 * Tests the Custompage58356 web screen: its page is loaded from the assets, its WebViewClient
 * routes links to app screens or other apps, and refresh, Back, load errors, location prompts,
 * storage quota and downloads are handled. The tests call the clients the screen installed
 * directly, passing requests built by request(), and read the results from the shadow WebView, the
 * latest toast and the next started activity.
 */
package com.mivorio.dev129559.app192205;

import static com.mivorio.dev129559.app192205.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private static final String HOME_PAGE = "file:///android_asset/Custompage58356/index.html";
    private static final String SECOND_PAGE = "file:///android_asset/Custompage58356/second.html";
    /**
     * Extra key for the path of a page inside the screen's asset folder, as in "/second.html".
     */
    private static final String NAVIGATION_PAGE = "com.mivorio.dev129559.app192205.NAVIGATION_PAGE";

    private static WebView web(Activity page) {
        return page.findViewById(R.id.webView1);
    }

    private static String loaded(Activity page) {
        return shadowOf(web(page)).getLastLoadedUrl();
    }

    /** A request as the WebView hands it to its client. */
    private static WebResourceRequest request(final String url) {
        // Every request built here is a main-frame GET made by a gesture, with no headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /** Follows a link of the page: true when the app handled it, false when the page loads it. */
    private static boolean follow(Activity page, String url) {
        // The client's answer is true when the app took the link and false when the WebView loads
        // it; idling runs the toasts or starts it posted.
        boolean handled = shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), request(url));
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    @Test
    public void thePageLoadsFromTheAssetsAndANavigationPageInsideTheFolderOnly() throws Exception {
        ActivityController<Custompage58356> controller = start(Custompage58356.class, fromHome(Custompage58356.class));
        assertEquals("Welcome", controller.get().getTitle());
        assertEquals(HOME_PAGE, loaded(controller.get()));
        InputStream home = app().getAssets().open("Custompage58356/index.html");
        // index.html links to second.html by a relative href, and second.html exists, because
        // open() throws for a missing asset.
        assertTrue(new String(home.readAllBytes(), "UTF-8").contains("href=\"second.html\""));
        app().getAssets().open("Custompage58356/second.html").close();

        // The user followed the link to the second page; a restart restores that page, not the default.
        shadowOf(web(controller.get())).pushEntryToHistory(SECOND_PAGE);
        // Recreating restores the page on top of the history, SECOND_PAGE, rather than HOME_PAGE.
        controller.recreate();
        assertEquals(SECOND_PAGE, loaded(controller.get()));

        // A navigation path inside the folder is loaded; "/../Gallery10083/x.html" leaves the
        // folder, so the screen falls back to HOME_PAGE.
        assertEquals(SECOND_PAGE, loaded(start(Custompage58356.class,
                fromHome(Custompage58356.class).putExtra(NAVIGATION_PAGE, "/second.html")).get()));
        assertEquals(HOME_PAGE, loaded(start(Custompage58356.class,
                fromHome(Custompage58356.class).putExtra(NAVIGATION_PAGE, "/../Gallery10083/x.html")).get()));
    }

    @Test
    public void linksOpenAppScreensAndOtherAppsOrSayWhyNot() {
        Custompage58356 page = open(Custompage58356.class);
        // A mivorio link whose host names a screen starts that screen; with a path it starts the
        // web screen and passes the path as NAVIGATION_PAGE; an unknown host gives a toast.
        assertTrue(follow(page, "mivorio://Gallery10083"));
        assertEquals(Gallery10083.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(follow(page, "mivorio://Custompage58356/second.html"));
        assertEquals("/second.html", shadowOf(page).getNextStartedActivity().getStringExtra(NAVIGATION_PAGE));
        assertTrue(follow(page, "mivorio://Nothing"));
        assertEquals("Failed to open mivorio://Nothing", ShadowToast.getTextOfLatestToast());

        assertTrue(follow(page, "tel:555-0123"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent keeps only the digits: "555-0123" becomes "5550123".
        assertEquals(Uri.parse("tel:5550123"), dial.getData());
        String[] links = {"mailto:info@example.org", "geo:52.5,13.4", "market://details?id=x", "vnd.youtube:abc", "https://example.org/"};
        for (String link : links) {
            assertTrue(follow(page, link));
            Intent view = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(link), view.getData());
        }
        // An asset page is not taken over by the app, so it loads in the WebView and nothing is
        // started.
        assertFalse(follow(page, SECOND_PAGE));
        assertNull(shadowOf(page).getNextStartedActivity());

        // With no app to answer, each link in links gets the toast at the same index of toasts.
        shadowOf(app()).checkActivities(true);
        String[] toasts = {"No email clients configured", "No app found to open the map location",
                "No app found to open the market link", "No app found to open the URL", "No app found to open the URL"};
        for (int i = 0; i < links.length; i++) {
            assertTrue(follow(page, links[i]));
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(follow(page, "tel:555"));
        assertEquals("No dialer available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshReloadsTheCurrentPageShowingLoadingAndBackStepsThroughTheHistory() {
        ActivityController<Custompage58356> controller = start(Custompage58356.class, fromHome(Custompage58356.class));
        Custompage58356 page = controller.get();
        WebViewClient client = shadowOf(web(page)).getWebViewClient();
        MenuItem refresh = shadowOf(page).getOptionsMenu().findItem(R.id.refresh);
        // The refresh item's action view is expanded while a page loads and collapsed once it
        // finishes.
        client.onPageStarted(web(page), SECOND_PAGE, null);
        assertTrue(refresh.isActionViewExpanded());
        client.onPageFinished(web(page), SECOND_PAGE);
        assertFalse(refresh.isActionViewExpanded());

        // Refresh reloads the page last started, SECOND_PAGE, not the URL loaded since.
        web(page).loadUrl("about:blank");
        assertTrue(shadowOf(page).clickMenuItem(R.id.refresh));
        assertEquals(SECOND_PAGE, loaded(page));

        shadowOf(web(page)).setCanGoBack(true);
        // With history, Back is consumed and goes back once.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web(page)).getGoBackInvocations());
        shadowOf(web(page)).setCanGoBack(false);
        // With no history, Back does not call goBack again and finishes the screen.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(web(page)).getGoBackInvocations());
        assertTrue(page.isFinishing());

        // Once the page's renderer is gone, Back leaves the screen.
        Custompage58356 gone = open(Custompage58356.class);
        shadowOf(web(gone)).getWebViewClient().onRenderProcessGone(web(gone), null);
        gone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        gone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gone.isFinishing());
    }

    @Test
    public void aPageThatFailsToLoadOffersRetryWhileTheScreenIsShown() {
        ActivityController<Custompage58356> controller = start(Custompage58356.class, fromHome(Custompage58356.class));
        Custompage58356 page = controller.get();
        WebViewClient client = shadowOf(web(page)).getWebViewClient();
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // The screen is loading SECOND_PAGE, so an error for another URL shows no dialog.
        client.onPageStarted(web(page), SECOND_PAGE, null);
        client.onReceivedError(web(page), request("https://example.org/picture.png"), error);
        assertNull(ShadowDialog.getLatestDialog());

        // An error for the loading page blanks the WebView and shows a dialog whose positive
        // button reloads SECOND_PAGE.
        client.onReceivedError(web(page), request(SECOND_PAGE), error);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("about:blank", loaded(page));
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SECOND_PAGE, loaded(page));

        // Once the screen is paused, a further error shows no new dialog, so only the first one
        // was ever shown.
        controller.pause();
        client.onReceivedError(web(page), request(SECOND_PAGE), error);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void locationIsDeniedOnceQuotaDoublesAndDownloadsGoToOtherApps() {
        Custompage58356 page = open(Custompage58356.class);
        WebChromeClient chrome = shadowOf(web(page)).getWebChromeClient();
        final List<String> answers = new ArrayList<>();
        // The callback records each answer as origin, allow and retain.
        chrome.onGeolocationPermissionsShowPrompt("https://example.org", (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
        page.onRequestPermissionsResult(1, new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {0});
        // The prompt is answered with allow and retain both false, and the screen requests no
        // permission.
        assertEquals(java.util.Collections.singletonList("https://example.org false false"), answers);
        assertNull(shadowOf(page).getLastRequestedPermission());

        final long[] quota = new long[1];
        // The quota is raised to twice the estimated size: 5242880 becomes 10485760.
        chrome.onExceededDatabaseQuota(HOME_PAGE, "db", 0, 5242880, 0, newQuota -> quota[0] = newQuota);
        assertEquals(10485760, quota[0]);

        String file = "https://example.org/wallpapers.zip";
        // A download is handed to another app as a view intent carrying both the URL and the MIME
        // type.
        shadowOf(web(page)).getDownloadListener().onDownloadStart(file, "agent", "attachment", "application/zip", 10);
        Intent download = shadowOf(page).getNextStartedActivity();
        assertEquals(Uri.parse(file), download.getData());
        assertEquals("application/zip", download.getType());

        // With only a browser whose filter has the https scheme and no type, the view intent is
        // sent without a type so that it still matches that filter.
        shadowOf(app()).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, filter);
        shadowOf(web(page)).getDownloadListener().onDownloadStart(file, "agent", "attachment", "application/zip", 10);
        download = shadowOf(page).getNextStartedActivity();
        assertEquals(Uri.parse(file), download.getData());
        assertNull(download.getType());
    }
}
