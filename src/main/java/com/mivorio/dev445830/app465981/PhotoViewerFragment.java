/*
 * Builds one pager page from its arguments. The photo is shown at once when loadImage returns a
 * drawable, or later through ImageLoadTask. The caption state lives in the arguments bundle, so a
 * call to setCaptionsVisible made before the view exists, or a page recreated after a restart,
 * shows the same alpha. The ImageLoader is a plain field that only newInstance sets, and it is not
 * saved.
 */
package com.mivorio.dev445830.app465981;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a detail screen: a photo with its title and caption. A long press on the photo
 * opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    /**
     * Set only by newInstance, so it is null in a page that the system recreates.
     */
    private ImageLoader imageLoader;
    /**
     * Null until onCreateView runs, which is why setCaptionsVisible checks it.
     */
    private View captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, ImageLoader imageLoader) {
        Bundle args = new Bundle();
        args.putString(ARG_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionView = view.findViewById(R.id.caption);
        // Alpha rather than visibility keeps the caption's space in the layout and lets
        // setCaptionsVisible fade it.
        captionView.setAlpha(args.getBoolean(ARG_CAPTIONS_VISIBLE) ? 1f : 0f);

        // A page that the pager restores after a restart has no loader handed in.
        if (imageLoader == null) {
            imageLoader = ImageLoader.create(getActivity());
        }
        String path = args.getString(ARG_PATH);
        // The tag is set before loadImage so that a callback delivered later can match it.
        photo.setTag(path);
        BitmapDrawable drawable = imageLoader.loadImage(path, new ImageLoadTask(photo, path));
        // A non-null result means the image is ready now. Clearing the tag stops a later callback
        // for this path from setting it again.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        getActivity().registerForContextMenu(photo);
        return view;
    }

    /**
     * Shows or hides the caption, fading it when animated. A page without its view yet shows the
     * state when it is made.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        // The arguments are saved with the fragment, so this also carries the state across a
        // restart.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        if (captionView != null) {
            float alpha = visible ? 1f : 0f;
            // Cancelling any running fade keeps it from overwriting the new alpha, whether or not
            // the new change is animated.
            captionView.animate().cancel();
            if (animate) {
                captionView.animate().alpha(alpha);
            } else {
                captionView.setAlpha(alpha);
            }
        }
    }
}
