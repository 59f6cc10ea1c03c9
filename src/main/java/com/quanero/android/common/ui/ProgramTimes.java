/*
 * Checks whether little playback time remains in a program.
 */
package com.quanero.android.common.ui;

import com.quanero.android.common.data.rest.dto.ProgramObject;

public class ProgramTimes {

  /**
   * True when the remaining time is within the normalized margin plus one minute.
   * @param playbackPosition position on current playing media, in milliseconds!
   */
  public static boolean isNearEnd(ProgramObject program, long playbackPosition) {
    // A duration of 3600 s at 3500000 ms leaves 100 s. A count of -1 becomes 30 and anything below
    // 10 becomes 10, so with -1 the threshold is 90 and the result is false.
    int secondsLeft = (int) (program.getDurationSeconds() - (playbackPosition / 1000));
    return secondsLeft <= (normalizeMargin(program.getPushNextSecondsBeforeEnd()) + 60);
  }

  private static int normalizeMargin(int margin) {
    return margin == -1 ? 30 : (margin < 10 ? 10 : margin);
  }

}
