/*
 * Lists the titles from TITLES in an ArrayAdapter and maps a tap back to SCREENS by position, so
 * the two arrays must stay the same length and in the same order. It answers the MivorioActivity
 * hooks: a toolbar titled with the app name, no detail styling, and Up shown only when a parent
 * named in its string array loads.
 */
package com.mivorio.dev129559.app192205;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher screen: lists the app's top-level screens by their titles and opens the one
 * tapped. It is the parent named in R.array.activity_000_classes.
 */
public class MainActivity extends MivorioActivity implements AdapterView.OnItemClickListener {
    /**
     * Entry i must be the screen whose title is TITLES[i], because onItemClick indexes this array
     * by list position.
     */
    static final Class<?>[] SCREENS = {
            Custompage58356.class, Gallery10083.class, Gallery10103.class, Gallery10105.class,
            Gallery10112.class, Gallery10114.class, Gallery10360.class};
    private static final int[] TITLES = {
            R.string.Custompage58356_activity_title, R.string.Gallery10083_activity_title,
            R.string.Gallery10103_activity_title, R.string.Gallery10105_activity_title,
            R.string.Gallery10112_activity_title, R.string.Gallery10114_activity_title,
            R.string.Gallery10360_activity_title};
    /**
     * Static, so the parent lookup runs once per process and its answer is reused by every
     * MainActivity instance.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.app_name);
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            titles[i] = getString(TITLES[i]);
        }
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position equals the array index because the adapter was built from TITLES in order.
        ActivityLauncher.launch(this, new Intent(this, SCREENS[position]));
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Home";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Up is enabled only if a class named in activity_000_classes loads and is not
        // MainActivity itself.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.main);
    }
}
