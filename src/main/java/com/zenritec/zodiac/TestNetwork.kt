/*
 * Calls login once with a fixed device id and prints success with the result, or failure on null.
 */
package com.zenritec.zodiac

import kotlinx.coroutines.runBlocking

fun main() = runBlocking {
    val client = IplexClient()
    println("Test de connexion avec IPLEX...")
    val res = client.login("YOUR_DEVICE_ID")
    if (res != null) {
        println("REUSSI: $res")
    } else {
        println("ECHEC TOTAL: Network Error")
    }
}
