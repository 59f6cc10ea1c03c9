/*
 * Static helpers around Glide for loading images into views and targets, plus URL preparation.
 * Most loaders pass the URL through encodeUrl, which URL-encodes only the part after the last
 * slash. resizeUrl fills size placeholders in image-cache URL templates, and loadResized and
 * loadResizedDefault chain it with a loader and return the URL they used. toBitmap and loadBitmap
 * produce Bitmaps directly for callers that need them instead of a view.
 */
package com.quanero.android.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;

public class ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();

    public static void load(String url, ImageView target) {
        Glide.with(target.getContext())
                .load(url)
                .into(target);
    }

    public static void load(Uri uri, ImageView target) {
        Glide.with(target.getContext())
                .load(uri)
                .into(target);
    }

    /**
     * A null URL returns before touching Glide. The main request uses the encoded URL, while the
     * request built with Glide.with(...).load(url) is given the raw, unencoded URL.
     */
    public static void loadWithPlaceholder(String url, ImageView target) {
        if (url == null) {
            return;
        }
        Glide.with(target.getContext())
                .load(encodeUrl(url))
                .apply(RequestOptions.overrideOf(Integer.MIN_VALUE))
                .error(Glide.with(target.getContext()).load(url))
                .into(target);
    }

    public static void loadWithRequestOptions(String url, ImageView target, RequestOptions requestOptions, Drawable placeHolder) {
        Glide.with(target.getContext())
                .load(encodeUrl(url))
                .apply(requestOptions)
                .apply(RequestOptions.placeholderOf(placeHolder))
                .into(target);
    }

    public static void loadWithDrawable(String url, ImageView target, Drawable placeHolder) {
        Glide.with(target.getContext())
                .load(encodeUrl(url))
                .apply(RequestOptions.placeholderOf(placeHolder))
                .into(target);
    }

    public static void loadWithResId(String url, ImageView target, int placeHolder) {
        Glide.with(target.getContext())
                .load(encodeUrl(url))
                .apply(RequestOptions.placeholderOf(placeHolder))
                .into(target);
    }

    /**
     * Both listener methods return false, which in Glide's RequestListener means the event is not
     * consumed, so Glide still applies the result or placeholder to the view after the callback
     * runs.
     */
    public static void loadWithCallback(String url, ImageView target, int placeHolder, final ImageLoadCallback callback) {
        Glide.with(target.getContext())
                .load(encodeUrl(url))
                .apply(RequestOptions.placeholderOf(placeHolder))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        callback.onFailed();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        callback.onLoaded();
                        return false;
                    }
                })
                .into(target);
    }

    @SuppressLint("CheckResult")
    public static void loadIntoTarget(String url, Context context, SimpleTarget<Drawable> target) {
        Glide.with(context)
                .asDrawable()
                .load(encodeUrl(url))
                .into(target);
    }

    /**
     * Blocks the calling thread until Glide delivers the result. The URL is used as given, without
     * encodeUrl. On ExecutionException or InterruptedException it prints the error and returns
     * null.
     */
    public static Bitmap loadBitmap(Context context, String url, int width, int height) {

        try {
            return (Bitmap) Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .submit(width, height)
                    .get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Placeholders are filled in two styles: "{size}" becomes "WxH", otherwise "{width}" and
     * "{height}" are replaced separately. Negative or zero sizes become 0. For example, width 320
     * and height -5 on a "{size}" URL give "320x0". A URL with neither placeholder comes back
     * unchanged apart from the crop switch.
     */
    public static String resizeUrl(String url, int width, int height) {
        if (url == null) {
            return null;
        }

        // Rewrites the crop flag from 1 to 0 before the size is inserted, so the image cache
        // returns uncropped images.
        if (url.contains("f_crop=1")) {    // Request uncropped images
            url = url.replace("f_crop=1", "f_crop=0");
        }

        // When "{size}" is present the method returns right away, so any "{width}" or "{height}"
        // in the same URL is left untouched.
        if (url.contains("{size}")) {
            String size;
            if (width <= 0) {
                width = 0;
            }
            if (height <= 0) {
                height = 0;
            }
            size = width + "x" + height;
            return url.replace("{size}", size);
        }

        if (height <= 0) {
            height = 0;
        }
        if (width <= 0) {
            width = 0;
        }

        return url.replace("{width}", String.valueOf(width)).replace("{height}", String.valueOf(height));
    }

    /**
     * Returns the resized URL so callers can reuse or compare the exact URL that was loaded.
     */
    public static String loadResized(String original, int width, int height, ImageView into, int placeHolder) {
        String resizedUrl = resizeUrl(original, width, height);
        loadWithResId(resizedUrl, into, placeHolder);
        return resizedUrl;
    }

    public static String loadResizedDefault(String original, int width, int height, ImageView into) {
        String resizedUrl = resizeUrl(original, width, height);
        loadWithPlaceholder(resizedUrl, into);
        return resizedUrl;
    }

    /**
     * Requests a 16:9 image as wide as the screen: a 1080-pixel screen gives 1080 by 607, since
     * 607.5 is truncated by the int cast.
     */
    public static String resizeToScreenWidth(String original, Resources resources) {
        if (original == null) {
            return null;
        }

        final int screenWidth = resources.getDisplayMetrics().widthPixels;
        return resizeUrl(original, screenWidth, (int) (screenWidth * 9f / 16f));
    }

    /**
     * Formats with a fixed Swedish locale so %d always renders plain digits, whatever the device
     * locale.
     */
    public static String channelLogoUrl(int channelId) {
        return String.format(DateFormatter.SWEDISH_LOCALE, "https://images.example/imagecache/original/cloud/content-images/channels/bugs/%d.png", channelId);
    }

    /**
     * Null or empty URLs map to null and skip encoding.
     */
    private static String encodeUrl(String url) {
        return (url != null && !url.equals("")) ? encodeLastSegment(url) : null;
    }

    /**
     * Only the segment after the last slash is encoded, so the scheme, host and path separators
     * stay intact. Any query string after the path is kept as given. For example, ".../a b.png"
     * becomes ".../a%20b.png". With no slash, the index is -1 + 1 = 0 and the whole path is encoded.
     */
    private static String encodeLastSegment(String url) {
        try {
            int queryIndex = url.indexOf('?');
            String path = queryIndex >= 0 ? url.substring(0, queryIndex) : url;
            String query = queryIndex >= 0 ? url.substring(queryIndex) : "";
            int lastIndexOfSlash = path.lastIndexOf("/") + 1;
            return path.substring(0, lastIndexOfSlash) + URLEncoder.encode(path.substring(lastIndexOfSlash), "UTF-8").replace("+", "%20") + query;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * VectorDrawables cannot be decoded by BitmapFactory, so they are drawn onto an ARGB_8888
     * canvas at their intrinsic size. Other resources are decoded directly.
     */
    public static Bitmap toBitmap(Context context, int icon) {
        Drawable drawable = context.getDrawable(icon);
        if (drawable instanceof VectorDrawable) {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            return BitmapFactory.decodeResource(context.getResources(), icon);
        }
    }

    public interface ImageLoadCallback {
        void onLoaded();

        void onFailed();
    }
}
