/*
 * A ViewPager with one public field that the detail screens share with it; the two constructors
 * let it be built in code or inflated from a layout.
 */
package com.mivorio.dev129559.app192205;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the photo detail screens.
 */
public class PhotoViewPager extends ViewPager {
    /** Cleared by the detail screens whenever a page is selected. */
    public Object pendingState;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
