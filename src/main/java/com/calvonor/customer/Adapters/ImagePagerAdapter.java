/*
 * Pages through an array of image URLs, one page per entry. Each page inflates pager_container and
 * loads its URL with Glide, showing a progress bar until the load ends. instantiateItem adds the
 * page to the container and returns that same view as the page's key, so isViewFromObject is a
 * plain identity check and destroyItem removes the view it is given. The casts to FrameLayout
 * assume the layout's root is a FrameLayout.
 */
package com.calvonor.customer.Adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calvonor.customer.R;

public class ImagePagerAdapter extends PagerAdapter {
    String imageUrls[];
    LayoutInflater inflater;
    Context context;

    public ImagePagerAdapter(Context context, String[] resources) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageUrls = resources;
    }
    @Override
    public int getCount() {
        return imageUrls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((FrameLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = inflater.inflate(R.layout.pager_container, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
        final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        // Both callbacks hide the spinner, so it disappears whether the load succeeds or fails.
        // Returning false leaves Glide to set the image or error state itself.
        // DiskCacheStrategy.SOURCE caches the downloaded source data rather than the resized
        // result.
        Glide.with(context).load(imageUrls[position]).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
        // PagerAdapter does not attach the returned object itself, so the page has to be added to
        // the container here.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((FrameLayout) object);
    }
}
