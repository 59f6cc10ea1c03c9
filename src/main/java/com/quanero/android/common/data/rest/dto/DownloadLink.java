/*
 * Serializable Gson model of a link object that carries only its href string.
 */
package com.quanero.android.common.data.rest.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DownloadLink implements Serializable {

  @SerializedName("href")
  private String href;

  public String getHref() {
    return href;
  }
}
