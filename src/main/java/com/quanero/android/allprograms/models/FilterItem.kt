/*
 * One category or channel filter chip of the all-programs page: the id programs are matched on
 * and the name shown on the chip. The id -1 stands for "All" (no filter).
 */
package com.quanero.android.allprograms.models

data class FilterItem(val id: Long, val name: String?) {
    /**
     * The chip's text.
     */
    fun getTitle(): String? = name
}
