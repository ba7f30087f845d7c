/*
 * Static checks and conversions on Uri used to route the web page's links: the app's own mivorio:
 * scheme, its bundled asset pages, phone links, and the text shown in toasts.
 */
package com.mivorio.dev129559.app192205;

import android.net.Uri;
import android.telephony.PhoneNumberUtils;

/**
 * Tells the web page's links apart and formats them.
 */
public final class UrlUtils {
    private static final String APP_PAGES = "file:///android_asset/";

    private UrlUtils() {
    }

    /** True for the app's own links (mivorio:), which open its screens. */
    public static boolean isSpecialScheme(Uri uri) {
        return "mivorio".equals(uri.getScheme());
    }

    /** True for the app's own pages, which the page loads itself. */
    public static boolean isAppUrl(Uri uri) {
        // A plain string prefix test, so case and encoding must match exactly.
        return uri.toString().startsWith(APP_PAGES);
    }

    /** The link as a toast shows it. */
    public static String getDisplayUrl(Uri uri) {
        return Uri.decode(uri.toString());
    }

    public static String encode(String text) {
        // Percent-encodes everything except ':' and '/', so "a b/c:d" becomes "a%20b/c:d".
        return Uri.encode(text, ":/");
    }

    /** The tel: URI of the number in the link, without its separators. */
    public static Uri getPhoneNumber(Uri uri) {
        // For tel:555-0100 the scheme-specific part becomes 5550100 before it is wrapped as a new
        // tel URI.
        return Uri.fromParts("tel", PhoneNumberUtils.stripSeparators(uri.getSchemeSpecificPart()), null);
    }
}
