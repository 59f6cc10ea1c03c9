/*
 * Turns recommendation fields into an Android notification for the TV home row and serves its
 * background image back to the system. The fluent setters only store values. build() loads the
 * card and background bitmaps, writes the background as a PNG into the app cache under an id-based
 * name, and points the background extra at a content URI that carries that id. The nested
 * ContentProvider's openFile maps that id back to the same cache file, so setId must be called
 * before build(), and each live card needs its own id.
 */
package com.quanero.android.leanback.recommendation;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.NotificationCompat;

import com.quanero.android.common.ui.ImageLoader;
import com.quanero.android.common.ui.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import se.quanero.android.R;

public class RecommendationBuilder {
  private static final String TAG = RecommendationBuilder.class.getSimpleName();
  /**
   * Must be set before build(), which reads resources and the cache directory from it.
   */
  private Context context;
  /**
   * Used for both the cache file name and the background URI path, which ties the two together.
   */
  private int recommendationId;
  private String title;
  private String text;
  private String imageUrl;
  private String backgroundUrl;
  private int priority;
  private int smallIconRes;
  private PendingIntent contentIntent;

  // Serves the cached background images of the recommendation cards by id.
  public static class RecommendationBackgroundContentProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
      Logger.info(TAG, "openFile");
      // A non-numeric last segment makes parseInt throw a NumberFormatException; for example, a
      // path ending in 3 opens tmp3.png.
      final int id = Integer.parseInt(uri.getLastPathSegment());
      File file = RecommendationBuilder.cacheFile(getContext(), id);
      // If nothing was written for that id, open throws a FileNotFoundException.
      return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
        String sortOrder) {
      // Only file access is served; query, insert, update, delete and getType do nothing.
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
      return 0;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }
  }

  public RecommendationBuilder setContext(Context context) {
    this.context = context;
    return this;
  }

  public RecommendationBuilder setId(int id) {
    this.recommendationId = id;
    return this;
  }

  public RecommendationBuilder setTitle(String title) {
    this.title = title;
    return this;
  }

  public RecommendationBuilder setText(String text) {
    this.text = text;
    return this;
  }

  public RecommendationBuilder setImageUrl(String url) {
    this.imageUrl = url;
    return this;
  }

  public RecommendationBuilder setBackgroundUrl(String url) {
    this.backgroundUrl = url;
    return this;
  }

  public RecommendationBuilder setPriority(int priority) {
    this.priority = priority;
    return this;
  }

  public RecommendationBuilder setSmallIcon(int smallIconResId) {
    this.smallIconRes = smallIconResId;
    return this;
  }

  public RecommendationBuilder setContentIntent(PendingIntent intent) {
    this.contentIntent = intent;
    return this;
  }

  public Notification build() throws IOException {
    Bundle extras = new Bundle();
    int imageCardWidth = (int) context.getResources().getDimension(R.dimen.default_item_format_width);
    int imageCardHeight = (int) context.getResources().getDimension(R.dimen.default_item_format_height);
    int imageBackgroundWidth = (int) context.getResources()
        .getDimension(R.dimen.recommendation_background_width);
    int imageBackgroundHeight = (int) context.getResources().getDimension(
        R.dimen.recommendation_background_height);
    Bitmap cardImage = ImageLoader.loadBitmap(context, imageUrl, imageCardWidth, imageCardHeight);
    Bitmap backgroundImage = ImageLoader.loadBitmap(context, backgroundUrl, imageBackgroundWidth,
        imageBackgroundHeight);

    File recommendationFile =
        RecommendationBuilder.cacheFile(context, recommendationId);

    // Without a background bitmap, no extra is set and no file is written, so the notification
    // carries no background URI.
    if (backgroundImage != null) {
      Uri backgroundContentUri =
          Uri.parse("content://com.quanero.android/" + Integer.toString(recommendationId));
      extras.putString(Notification.EXTRA_BACKGROUND_IMAGE_URI, backgroundContentUri.toString());

      try {
        // createNewFile leaves an existing file in place, and the stream then truncates it, so a
        // rebuilt card with the same id replaces the old image.
        recommendationFile.createNewFile();
        FileOutputStream outputStream = new FileOutputStream(recommendationFile);
        try {
          backgroundImage.compress(Bitmap.CompressFormat.PNG, 85, outputStream);
          outputStream.flush();
        } finally {
          outputStream.close();
        }
      } catch (IOException e) {
        // A write failure is only logged; the URI extra was already added, so the notification is
        // still built.
        Logger.debugFormat(TAG, "Exception caught writing bitmap to file!", new Object[]{e});
      }
    }

    // On Lollipop and later, the platform builder is used. Local-only keeps the card off other
    // devices, and ongoing stops it from being swiped away.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

      Notification.Builder builder = new Notification.Builder(context);
      builder.setContentTitle(title);
      builder.setContentText(text);
      builder.setLargeIcon(cardImage);
      builder.setSmallIcon(smallIconRes);
      builder.setPriority(priority);
      builder.setLocalOnly(true);
      builder.setOngoing(true);
      builder.setColor(context.getResources().getColor(R.color.orange_6));
      builder.setCategory(Notification.CATEGORY_RECOMMENDATION);
      builder.setContentIntent(contentIntent);
      builder.setExtras(extras);

      return builder.build();
    } else {
      // Older platforms go through NotificationCompat with the same title, text, priority, colour,
      // card image, icon, intent and extras, and with the literal string "recommendation" in place
      // of the category constant.
      return new NotificationCompat.BigPictureStyle(
          new NotificationCompat.Builder(context)
              .setContentTitle((CharSequence) title).setContentText((CharSequence) text)
              .setPriority(priority)
              .setLocalOnly(true)
              .setOngoing(true)
              .setColor(context.getResources().getColor(R.color.orange_6))
              .setCategory("recommendation")
              .setLargeIcon(cardImage)
              .setSmallIcon(smallIconRes)
              .setContentIntent(contentIntent)
              .setExtras(extras))
          .build();
    }
  }

  // Cache file holding the background image of the recommendation with the given id.
  private static File cacheFile(Context context, int id) {
    // For example, id 12 maps to tmp12.png; build() and openFile both use this same mapping.
    final String outFilename = "tmp" + Integer.toString(id) + ".png";
    return new File(context.getCacheDir(), outFilename);
  }
}
