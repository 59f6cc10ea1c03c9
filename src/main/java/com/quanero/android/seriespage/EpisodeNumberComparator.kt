/*
 * Orders episodes by ascending episode number using compareValues, which places episodes with a
 * null number, or with no episode, before the numbered ones.
 */
package com.quanero.android.seriespage

import com.quanero.android.common.data.rest.dto.ProgramObject

/**
 * Compares episodes by episode number.
 */
class EpisodeNumberComparator : Comparator<ProgramObject> {
  override fun compare(p1: ProgramObject, p2: ProgramObject): Int {
    return compareValues(p1.episode?.episodeNumber, p2.episode?.episodeNumber)
  }
}
