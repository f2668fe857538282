/*
 * Displays one gallery picture in a zoomable image view, fetched by URL through the shared Volley
 * image loader. setData must be called before the view is created, because onViewCreated reads
 * mPicture only once. With no picture, the placeholder stays and the progress bar is hidden.
 * Otherwise the placeholder and progress bar show until a bitmap or the failure image replaces
 * them.
 */
package com.norredor.mobilehall.app.recommend.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.recommend.structure.SGallery;
import com.norredor.mobilehall.app.recommend.tools.TouchImageView;
import com.norredor.mobilehall.app.recommend.trans.VolleyRequestManager;

public class FragmentGallery extends Fragment {

    private SGallery mPicture = null;

    public void setData(SGallery picture) {
        mPicture = picture;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout attributes on the root of the layout are not
        // applied.
        View view = inflater.inflate(R.layout.recommend_fragment_gallery, null);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TouchImageView touchImageView = (TouchImageView) view.findViewById(R.id.touchZoomImageView);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // The placeholder and spinner are set before any check, covering both the null case and
        // the wait.
        touchImageView.setImageResource(R.mipmap.bg_loadnothing);
        progressBar.setVisibility(View.VISIBLE);
        if (null == mPicture) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        ImageLoader imageLoader = VolleyRequestManager.getInstance().getImageLoader();
        imageLoader.get(mPicture.getImage(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley calls onResponse at once with a null bitmap when the image is not cached;
                // the spinner stays until a later call brings the bitmap.
                if (null != response.getBitmap()) {
                    touchImageView.setImageBitmap(response.getBitmap());
                    progressBar.setVisibility(View.GONE);
                }
                else {
                    touchImageView.setImageResource(R.mipmap.bg_loadnothing);
                }
            }
            @Override
            public void onErrorResponse(VolleyError error){
                // On failure, the failure image replaces the placeholder and the spinner is
                // hidden.
                touchImageView.setImageResource(R.mipmap.bg_failure);
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
