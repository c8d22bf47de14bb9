/*
 * Supplies image loading to the picture library through its ImageEngine interface, backed by
 * Glide. One shared instance comes from createGlideEngine. Before each load, assertValidRequest
 * checks whether the context is, or directly wraps, an Activity that is finishing or destroyed,
 * and skips the load if so. Plain loads use Glide defaults, while grid thumbnails get a fixed
 * size, cropping and a placeholder.
 */
package com.mellavel.toothbrush_O1.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mellavel.toothbrush_O1.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

public class GlideEngine implements ImageEngine {

    private GlideEngine() {
    }

    /**
     * The holder class is initialized on the first call to createGlideEngine. The instance is
     * therefore created lazily and only once, and class initialization makes this thread-safe.
     */
    private static final class InstanceHolder {
        static final GlideEngine instance = new GlideEngine();
    }

    public static GlideEngine createGlideEngine() {
        return InstanceHolder.instance;
    }

    /**
     *
     * load image default image into ImageView
     *
     * 加载图片
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!assertValidRequest(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView,
                          SubsamplingScaleImageView longImageView,
                          OnImageCompleteCallback callback) {
    }

    /**
     * loading picture thumbnail
     * 加载图片缩略图
     */
    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!assertValidRequest(context)) {
            return;
        }
        // Every thumbnail is decoded at 200x200 pixels whatever the source size, with centerCrop
        // filling that box. The placeholder shows until the image arrives.
        RequestOptions options = new RequestOptions().override(200, 200)
                .centerCrop().placeholder(R.mipmap.ic_logoea);
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);

    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
    }

    /**
     *
     * verify Glide request parameters
     *
     * 验证Glide请求参数
     */
    public static boolean assertValidRequest(Context context) {
        if (context instanceof Activity) {
            return !isDestroy((Activity) context);
        } else if (context instanceof ContextWrapper) {
            // Only one level of wrapping is checked. A context where no Activity is found, such as
            // the application context, is treated as valid.
            if (((ContextWrapper) context).getBaseContext() instanceof Activity) {
                Activity activity = (Activity) ((ContextWrapper) context).getBaseContext();
                return !isDestroy(activity);
            }
        }
        return true;
    }

    public static boolean isDestroy(Activity activity) {
        // A null activity counts as destroyed, so the request is skipped.
        if (activity == null) {
            return true;
        }
        return activity.isFinishing() || activity.isDestroyed();
    }

}
