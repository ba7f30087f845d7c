/*
 * Subclasses answer the abstract hooks, and onCreate calls them in a fixed order: theme overrides,
 * then the framework's onCreate, then the layout, then the toolbar. Up navigation and the
 * ParentChecker both rely on findParent, which walks the class names the screen lists.
 */
package com.mivorio.dev129559.app192205;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of every screen: applies the detail overrides to a detail screen's theme, sets the
 * screen's layout and its toolbar, and takes Up to the parent screen.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    /** The class names of the screen's possible parents; the first one that exists is used. */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /** Sets the screen's layout. */
    protected abstract void setContentView();

    /** The style applied over the theme of a detail screen. */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // Applied before the layout is inflated below, so the views created from the theme see
            // the overrides.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        // Must come before the toolbar lookup, which expects the layout to contain R.id.toolbar.
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent is looked up on every menu selection; when it is null, Home is left to the
        // framework.
        Class<?> parent = findParent(this);
        if (item.getItemId() == android.R.id.home && parent != null) {
            Intent intent = new Intent(this, parent);
            // CLEAR_TOP returns to an instance of the parent already in the task and finishes the
            // screens above it, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The first parent class named by the screen that exists and is not the screen itself. */
    static Class<?> findParent(MivorioActivity screen) {
        for (String name : screen.getParentClassNamesArray()) {
            try {
                Class<?> parent = Class.forName(name);
                // A screen that names itself is skipped, so names {A, B} checked from screen A
                // return B.
                if (parent != screen.getClass()) {
                    return parent;
                }
            } catch (ClassNotFoundException e) {
                // Not part of this app; try the next name.
            }
        }
        // Null when every name is missing or is the screen itself, which turns Up off.
        return null;
    }

    /**
     * Tells once per screen class whether its parent screen exists, and remembers the answer.
     */
    public static class ParentChecker {
        /**
         * Null until the first call; the first screen passed in fixes the answer for every later
         * call on this checker.
         */
        private Boolean reachable;

        public boolean isReachable(MivorioActivity screen, String style) {
            if (reachable == null) {
                reachable = findParent(screen) != null;
            }
            return reachable;
        }
    }
}
