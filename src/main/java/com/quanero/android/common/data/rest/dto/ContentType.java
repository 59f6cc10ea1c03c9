/*
 * Gson maps JSON content-type strings onto these constants, reading "program" as EPISODE. toString
 * lowercases the name and turns underscores into spaces, so SPORT_NEWS prints "sport news".
 */
package com.quanero.android.common.data.rest.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public enum ContentType implements Serializable {
  @SerializedName("program")
  EPISODE,
  @SerializedName("clip")
  CLIP,
  @SerializedName("live")
  LIVE,
  @SerializedName("sport_news")
  SPORT_NEWS;

  @Override
  public String toString() {
    return name()
        .toLowerCase()
        .replaceAll("_", " ");
  }
}
