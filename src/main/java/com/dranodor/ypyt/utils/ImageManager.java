/*
 * Wraps Universal Image Loader's singleton with two option sets. CACHED keeps pictures in memory
 * and on disk, and AVATAR adds the default avatar for loading, an empty url and failure. init must
 * run before any display call, since the singleton can't display anything until it is configured.
 */
package com.dranodor.ypyt.utils;

import android.content.Context;
import android.widget.ImageView;

import com.dranodor.ypyt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** Loads the app's pictures through Universal Image Loader, which App sets up with init. */
public class ImageManager {

    private static final DisplayImageOptions CACHED = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    /**
     * cloneFrom copies CACHED's caching flags, so avatars are cached the same way as other
     * pictures.
     */
    private static final DisplayImageOptions AVATAR = new DisplayImageOptions.Builder()
            .cloneFrom(CACHED).showImageOnLoading(R.drawable.default_avatar)
            .showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar).build();

    public static void init(Context context) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    public static void displayFromDrawable(int resId, ImageView imageView) {
        ImageLoader.getInstance().displayImage("drawable://" + resId, imageView);
    }

    public static void loadImage(String url, Context context, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, CACHED);
    }

    /** Shows the user's avatar, or the default avatar with no url or while none loads. */
    public static void loadImageByDefaultUserImage(String url, Context context, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, AVATAR);
    }
}
