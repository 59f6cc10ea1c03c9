/*
 * Gson model holding the server's time field, parsed into a Date.
 */
package com.quanero.android.common.data.rest.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ServerTime {

  @SerializedName("time")
  private Date time;

  public Date getTime() {
    return time;
  }
}
