package com.zenritec.zodiac.ui

import org.json.JSONArray

/**
 * What IplexViewModel publishes for the screens; each loaded state carries the server's list.
 */
sealed class UiState {
    object Idle : UiState()
    object Loading : UiState()
    object LoginSuccess : UiState()
    data class ApplicationsLoaded(val applications: JSONArray) : UiState()
    data class CategoriesLoaded(val categories: JSONArray) : UiState()
    data class SubCategoriesLoaded(val subCategories: JSONArray) : UiState()
    data class StreamsLoaded(val streams: JSONArray) : UiState()
    data class Error(val message: String) : UiState()
}
