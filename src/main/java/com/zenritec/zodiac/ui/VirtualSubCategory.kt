package com.zenritec.zodiac.ui

/**
 * One circle of a series super category: its title and icon, and the server categories it gathers.
 */
data class VirtualSubCategory(
    val id: String,
    val title: String,
    val icon: String,
    val categoryIds: List<Int>
)
