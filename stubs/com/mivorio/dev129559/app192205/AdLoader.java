/*
 * Stand-in for the ad network's loader: no ad network is rebuilt in this project, so loading an
 * ad does nothing and the screens' ad layouts stay empty.
 */
package com.mivorio.dev129559.app192205;

public final class AdLoader {
    private AdLoader() {
    }

    public static void load() {
    }
}
