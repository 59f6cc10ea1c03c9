/*
 * Posts one recommendation notification per program received as JSON in the intent's
 * "ProgramObject" extra, which Gson parses into an array. On the IntentService worker thread, one
 * RecommendationBuilder is reused for every program. Each program gets a sequential id, resized
 * banner URLs and a PendingIntent that opens TVActivity on the series page. Ids restart at 1 for
 * every intent, so a new batch replaces earlier cards that have the same ids.
 */
package com.quanero.android.leanback.recommendation;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.quanero.android.common.data.rest.dto.ProgramObject;
import com.quanero.android.common.ui.ImageLoader;
import com.quanero.android.common.ui.Logger;
import com.quanero.android.leanback.TVActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import se.quanero.android.R;

public class RecommendationsService extends IntentService {

  private static final String TAG = "RecommendationsService";

  private NotificationManager notificationManager;

  public RecommendationsService() {
    super(TAG);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // The manager is fetched once per service instance and reused for every intent.
    if (notificationManager == null) {
      notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Logger.debug(TAG, "Updating recommendation cards");
    String programJson = intent.getExtras().getString("ProgramObject");
    ProgramObject[] array = new Gson()
        .fromJson(programJson, ProgramObject[].class);
    List<ProgramObject> programs = Arrays.asList(array);
    if (programs == null) {
      return;
    }

    try {
      // Context and small icon are set once; every other field is overwritten on each pass, so no
      // program inherits another program's values.
      RecommendationBuilder builder = new RecommendationBuilder()
          .setContext(getApplicationContext())
          .setSmallIcon(R.drawable.tv_home_recommend_row_icon);

      int id = 0;
      for (ProgramObject program : programs) {
        Logger.debug(TAG, "Recommendation - " + program.getTitle());
        int imageCardWidth = (int) getApplicationContext().getResources().getDimension(R.dimen.default_item_format_width);
        int imageCardHeight = (int) getApplicationContext().getResources().getDimension(R.dimen.default_item_format_height);
        int imageBackgroundWidth = (int) getApplicationContext().getResources()
            .getDimension(R.dimen.recommendation_background_width);
        int imageBackgroundHeight = (int) getApplicationContext().getResources().getDimension(
            R.dimen.recommendation_background_height);
        // Card and background both use the banner URL, resized to the two dimension pairs.
        String cardUrl = ImageLoader.resizeUrl(program.getBannerUrl(), imageCardWidth,
                imageCardHeight);
        String backgroundUrl = ImageLoader.resizeUrl(program.getBannerUrl(), imageBackgroundWidth,
                imageBackgroundHeight);

        Notification notification = builder
            .setBackgroundUrl(backgroundUrl)
            .setId(++id)
            .setPriority(id - 1)
            .setTitle(program.getTitle()).setText(program.getSeries().getTitle())
            .setImageUrl(cardUrl).setContentIntent(buildContentIntent(program))
            .build();

        // Long.hashCode of a small positive id equals the id (2 gives 2), so each position reuses
        // the same notification slot across batches.
        int notificationId = Long.valueOf(id).hashCode();
        notificationManager.notify(notificationId, notification);
        if (id >= programs.size()) {
          return;
        }
      }
    } catch (IOException e) {
      Logger.error("RecommendationsService",
          "Unable to update recommendation",
          e);
    }
  }

  private PendingIntent buildContentIntent(ProgramObject program) {

    Intent detailsIntent = new Intent(this, TVActivity.class);
    detailsIntent.putExtra("ProgramObject", program);
    Bundle UrlBundle = new Bundle();
    UrlBundle.putString("EXTRA_PAGE_URL", program.getLinks().getSeries().getHref());
    detailsIntent.putExtra("EXTRA_PAGE", TVActivity.TVPage.SERIES_PAGE);
    detailsIntent.putExtra("EXTRA_BUNDLE", UrlBundle);

    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
    // TVActivity's declared parent activities are placed beneath the details intent, so Back leads
    // to them.
    stackBuilder.addParentStack(TVActivity.class);
    stackBuilder.addNextIntent(detailsIntent);

    // A per-program action makes the intents differ under Intent.filterEquals, which ignores
    // extras. With request code 0 and FLAG_UPDATE_CURRENT, equal intents would share one
    // PendingIntent.
    detailsIntent.setAction(program.getGuid());
    PendingIntent intent =
        stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    return intent;
  }
}
