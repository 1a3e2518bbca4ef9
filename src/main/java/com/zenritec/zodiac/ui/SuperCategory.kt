/*
 * Holds one titled group of VirtualSubCategory entries, with circles shown by default.
 */
package com.zenritec.zodiac.ui

data class SuperCategory(
    val id: String,
    val title: String,
    val subCategories: List<VirtualSubCategory>,
    val hasVirtualCircles: Boolean = true
)
