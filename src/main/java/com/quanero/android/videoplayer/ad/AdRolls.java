/*
 * Names the slot an ad occupies: before, during or after the video.
 */
package com.quanero.android.videoplayer.ad;

public interface AdRolls {

  enum RollType {
    PREROLL,
    MIDROLL,
    POSTROLL
  }
}
