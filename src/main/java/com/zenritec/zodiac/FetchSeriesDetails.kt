package com.zenritec.zodiac

import androidx.compose.runtime.MutableState

import com.zenritec.zodiac.ui.IplexViewModel

// Fetches series/movie details unless the title or name is Coran/Quran content
internal fun fetchSeriesDetails(title: String, name: String, viewModel: IplexViewModel, movieDetails: MutableState<MovieDetails?>) {
    // Each field is checked for only one spelling; on a match, movieDetails keeps its previous
    // value.
    if (!title.contains("coran", ignoreCase = true) && !name.contains("قرآن", ignoreCase = true)) {
        viewModel.getMovieDetails(name) { details -> movieDetails.value = details }
    }
}
