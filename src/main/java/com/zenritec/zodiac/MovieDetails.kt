package com.zenritec.zodiac

/**
 * Details of a film or series as IplexClient.fetchMovieDetails builds them from TMDB, OMDb or its
 * fallback.
 */
data class MovieDetails(
    val title: String,
    val year: String,
    val rating: String,
    val genre: String,
    val actors: String,
    val plot: String
)
