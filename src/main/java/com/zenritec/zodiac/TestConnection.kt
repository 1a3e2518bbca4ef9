/*
 * Runs one login call with a fixed device id and prints either the returned value or an error line
 * when the call returns null.
 */
package com.zenritec.zodiac

import kotlinx.coroutines.runBlocking

fun main() = runBlocking {
    println("--- Test de connexion directe en Kotlin ---")
    val client = IplexClient()
    val deviceId = "YOUR_DEVICE_ID"
    
    val response = client.login(deviceId)
    
    if (response != null) {
        println("Réponse reçue du serveur : $response")
    } else {
        println("ERREUR RÉSEAU GLOBALE (Le client a renvoyé null)")
    }
}
