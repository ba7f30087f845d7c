/*
 * Builds one pager page from its arguments. The photo comes from ImageLoader, either at once from
 * the cache or later through an ImageLoadTask keyed by the view's tag. The caption visibility is
 * kept in the arguments so it survives recreation, and setCaptionState may be called before the
 * view exists.
 */
package com.mivorio.dev129559.app192205;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo detail screen: the photo with its title and caption. Long-pressing the
 * photo opens the screen's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    /**
     * Not kept in the arguments, so a recreated fragment finds it null and falls back to the
     * shared instance in onCreateView.
     */
    private ImageLoader imageLoader;
    private View captions;

    /**
     * Everything but the loader goes into the arguments, so a page the pager recreates shows
     * the same photo.
     */
    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, ImageLoader imageLoader) {
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        String assetPath = args.getString(ASSET_PATH);
        ImageView photo = view.findViewById(R.id.photo);
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance(getActivity());
        }
        // The tag must be set before loadDrawable queues the task, because the task sets the photo
        // only if the tag still equals this path when it finishes.
        photo.setTag(assetPath);
        BitmapDrawable drawable = imageLoader.loadDrawable(assetPath, new ImageLoadTask(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // Clearing the tag on a cache hit stops an earlier pending task for this path from
            // setting its drawable again.
            photo.setTag(null);
        }
        // Long-pressing the photo opens the hosting activity's context menu for it.
        registerForContextMenu(photo);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(CAPTION));
        captions = view.findViewById(R.id.captions);
        // Passes animate as false so the first state appears without a fade.
        setCaptionState(args.getBoolean(CAPTIONS_VISIBLE), false);
        return view;
    }

    /** Shows or hides the title and caption, fading them when animate is set. */
    public void setCaptionState(boolean visible, boolean animate) {
        // Written to the arguments first, so a call made before onCreateView, while captions is
        // still null, is applied when the view is built.
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        if (captions == null) {
            return;
        }
        captions.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (animate) {
            captions.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    visible ? android.R.anim.fade_in : android.R.anim.fade_out));
        }
    }
}
