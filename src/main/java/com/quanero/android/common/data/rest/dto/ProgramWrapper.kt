/*
 * Collects the nullable lists a response may embed and derives views from them. programList
 * prefers programs over sport clips only when programs is null, so an empty programs list hides
 * the sport clips. programsWithProgress joins that list to stream progress by guid.
 */
package com.quanero.android.common.data.rest.dto

import com.google.gson.annotations.SerializedName

data class ProgramWrapper(
    @SerializedName("sportClips") val sportClips: List<ProgramObject>? = null,
    @SerializedName("programs") private val programs: List<ProgramObject>? = null,
    @SerializedName("program") val program: ProgramObject? = null,
    @SerializedName("streamsProgress") val streamsProgress: List<StreamProgress>? = null,
    @SerializedName("blocks") val blocks: List<Block>? = null,
    @SerializedName("channels") val channels: List<CategoryChannel>? = null,
    @SerializedName("categories") val categories: List<CategoryChannel>? = null
) {
    // Falls back to the sport clips when no programs were sent
    val programList: List<ProgramObject>?
        get() = programs ?: sportClips

    // Pairs each program with the first stream progress that has the same guid
    val programsWithProgress: List<Pair<ProgramObject, StreamProgress?>>?
        get() = programList?.map { p ->
            val sp = streamsProgress?.find { it.guid == p.guid }
            // This getter is recomputed on every access and scans the progress list once per
            // program. For example, 3 programs with one matching guid give two pairs whose
            // progress is null.
            Pair(p, sp)
        }
}
