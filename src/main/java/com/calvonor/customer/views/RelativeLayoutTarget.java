/*
 * Glide ViewTarget that sets a RelativeLayout's background instead of an ImageView's image. It
 * shows the placeholder when loading starts and the decoded bitmap when the load is ready.
 */
package com.calvonor.customer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

/**
 * Glide target that shows the loaded bitmap, and the placeholder while loading, as the background
 * of a RelativeLayout.
 */
public class RelativeLayoutTarget extends ViewTarget<RelativeLayout, Bitmap> {

    private Context context;

    public RelativeLayoutTarget(RelativeLayout view, Context context) {
        super(view);
        // The Context supplies the Resources, so the BitmapDrawable is created with the display
        // density.
        this.context = context;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        view.setBackground(placeholder);
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        // The glideAnimation argument is ignored, so the bitmap replaces the background without a
        // transition.
        view.setBackground(new BitmapDrawable(context.getResources(), resource));
    }
}
