/*
 * Gson model of the app configuration response. The update_version, _links and feature_toggle
 * objects stay private nested types. The public getters flatten them, and each returns null when
 * its parent object was absent from the JSON, so callers never walk the nesting themselves. The
 * optional-update message extends the required one with a close-button text.
 */
package com.quanero.android.common.data.rest.dto;

import com.google.gson.annotations.SerializedName;

public class AppConfig {

  public class VersionInfo {
    @SerializedName("required_version")
    private String requiredVersion;
    @SerializedName("current_version")
    private String currentVersion;
    @SerializedName("required")
    private UpdateMessage required;
    @SerializedName("optional")
    private OptionalUpdateMessage optional;
  }

  public class UpdateMessage {

    @SerializedName("title")
    private String title;

    @SerializedName("text")
    private String text;

    @SerializedName("update_button_text")
    private String updateButtonText;

    public String getTitle() {
      return title;
    }

    public String getText() {
      return text;
    }

    public String getUpdateButtonText() {
      return updateButtonText;
    }
  }

  public class OptionalUpdateMessage extends UpdateMessage {
    @SerializedName("close_button_text")
    private String closeButtonText;

    public String getCloseButtonText() {
      return closeButtonText;
    }
  }

  @SerializedName("update_version")
  private VersionInfo updateVersion;

  public String getRequiredVersion() {
    return updateVersion != null ? updateVersion.requiredVersion : null;
  }

  public String getCurrentVersion() {
    return updateVersion != null ? updateVersion.currentVersion : null;
  }

  public UpdateMessage getRequiredMessage() {
    return updateVersion != null ? updateVersion.required : null;
  }

  public OptionalUpdateMessage getOptionalMessage() {
    return updateVersion != null ? updateVersion.optional : null;
  }
  @SerializedName("_links")
  private Links links;

  @SerializedName("feature_toggle")
  private FeatureToggle featureToggle;

  public static class Links {
    @SerializedName("download")
    private DownloadLink download;
  }

  /**
   * Either links or links.download may be missing, and either case yields null rather than an
   * exception.
   */
  public String getDownloadHref() {
    return links != null && links.download != null ? links.download.getHref() : null;
  }

  /**
   * A missing feature_toggle object means the feature is enabled. If the object is present but
   * lacks chromecast, the primitive keeps its default false, so the feature is off.
   */
  public boolean isChromecastEnabled() {
    return featureToggle != null ? featureToggle.chromecast : true;
  }

  public static class FeatureToggle {
    @SerializedName("chromecast")
    private boolean chromecast;
  }
}
