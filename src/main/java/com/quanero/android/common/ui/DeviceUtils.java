/*
 * Answers device questions for layout and setup: form factor, orientation, screen aspect ratio and
 * Google Play Services availability. Form factor combines a resource flag for tablets with the UI
 * mode service for televisions. A phone is any device that is neither.
 */
package com.quanero.android.common.ui;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.quanero.android.BaseApplication;

import se.quanero.android.R;

public class DeviceUtils {

  private static final String TAG = DeviceUtils.class.getSimpleName();

  private DeviceUtils() {
  }

  /**
   * Check if context is a phone, i.e. neither a tablet nor a television.
   *
   * @param context context of any kind
   * @return true if is a phone
   */
  public static boolean isPhone(Context context) {
    return !isTablet(context) && !isTelevision(context);
  }

  public static boolean isTablet(Context context) {
    return context.getResources().getBoolean(R.bool.is_tablet);
  }

  public static boolean isTelevision(Context context) {
    UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
    return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
  }

  /**
   * Uses the application instance, so it needs no Context and reflects the application's current
   * configuration.
   */
  public static boolean isLandscape() {
    return BaseApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  /*
   * Check the device to make sure it has the Google Play Services APK. If
   * it doesn't, display a dialog that allows users to fix or install it.
   */
  public static boolean checkPlayServices(Activity activity) {
    GoogleApiAvailability api = GoogleApiAvailability.getInstance();

    int result = api.isGooglePlayServicesAvailable(BaseApplication.getInstance());

    // Returns true only on SUCCESS. A user-resolvable error shows the library's error dialog, with
    // 9000 passed as its request code, and still returns false.
    if (result == ConnectionResult.SUCCESS) {
      return true;
    } else if (api.isUserResolvableError(result)) {
      api.getErrorDialog(activity, result, 9000).show();

    } else {
      Log.i(TAG, "This device is not supported.");
    }
    return false;
  }

  /**
   * Divides the longer side by the shorter, so orientation does not matter: 1080x2160 gives 2.0
   * and true, while 1080x1920 gives about 1.78 and false.
   */
  public static boolean isRatioAtLeastTwo(int width, int height) {
    double ratioWidth;
    double ratioHeight;
    if (width > height) {
      ratioWidth = width;
      ratioHeight = height;
    } else {
      ratioWidth = height;
      ratioHeight = width;
    }
    double ratio = ratioWidth / ratioHeight;
    if (ratio >= 2) {
      return true;
    }
    return false;
  }
}
