/*
 * Stand-in for the ad network's settings: no ad network is rebuilt in this project, so there is
 * one plain value and no ad is ever shown.
 */
package com.mivorio.dev129559.app192205.ads;

public final class AdConstants {
    /** The ad slot a screen asks for. */
    public static final int value = 0;

    private AdConstants() {
    }
}
