/*
 * Content-type function that returns null for every item it receives.
 */
package com.zenritec.zodiac

internal object FavoritesItemsNoContentType : Function1<Any, Nothing?> {
    override fun invoke(it: Any): Nothing? = null
}
