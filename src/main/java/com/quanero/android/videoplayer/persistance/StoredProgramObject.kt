/*
 * ORMLite row of one program shown on a TV home-screen channel: the program's guid (the key), its
 * title, banner and synopsis, the channel it belongs to ("channelId") and, once the TV provider
 * has a row for it, that row's id (programId). Two rows are equal when they stand for the same
 * program guid on the same channel, whatever their provider id.
 */
package com.quanero.android.videoplayer.persistance

import com.j256.ormlite.field.DatabaseField

class StoredProgramObject(
    @field:DatabaseField(id = true) var guid: String? = null,
    @field:DatabaseField var title: String? = null,
    @field:DatabaseField var programId: Long? = null,
    @field:DatabaseField var bannerUrl: String? = null,
    @field:DatabaseField var synopsis: String? = null,
    @field:DatabaseField(columnName = "channelId") var channelId: Long? = null
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StoredProgramObject) return false
        return guid == other.guid && channelId == other.channelId
    }

    override fun hashCode(): Int {
        return 31 * (guid?.hashCode() ?: 0) + (channelId?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "StoredProgramObject(guid=$guid, title=$title, programId=$programId, channelId=$channelId)"
    }
}
