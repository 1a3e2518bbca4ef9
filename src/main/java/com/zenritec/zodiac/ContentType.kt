/*
 * Kinds of content: live channels, movies and series.
 */
package com.zenritec.zodiac

enum class ContentType { LIVE, MOVIE, SERIES }
