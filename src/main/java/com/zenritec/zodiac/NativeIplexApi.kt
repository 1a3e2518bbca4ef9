package com.zenritec.zodiac

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Transport to the IPLEX servers. Their addresses come from the setting iplex.servers (a system
 * property of comma-separated URLs); none is built in.
 */
object NativeIplexApi {
    private val httpClient = OkHttpClient()

    val activeServers: List<String>
        get() = System.getProperty("iplex.servers", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }

    /**
     * Posts the request text to the server and returns the reply's body, or null when the server
     * can't be reached or answers with an error.
     */
    fun callApi(server: String, request: String): String? = try {
        val body = request.toRequestBody("application/json; charset=utf-8".toMediaType())
        httpClient.newCall(Request.Builder().url(server).post(body).build()).execute().use { response ->
            if (response.isSuccessful) response.body?.string() else null
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
