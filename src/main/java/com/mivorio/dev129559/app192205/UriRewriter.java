/*
 * Both overloads return the very URI they are given, whatever the number.
 */
package com.mivorio.dev129559.app192205;

import android.net.Uri;

/**
 * Gives the URI that a web page link launches. Links are launched as they are.
 */
public final class UriRewriter {
    private UriRewriter() {
    }

    public static Uri rewrite(Uri uri) {
        return uri;
    }

    public static Uri rewrite(Uri uri, int number) {
        return uri;
    }
}
