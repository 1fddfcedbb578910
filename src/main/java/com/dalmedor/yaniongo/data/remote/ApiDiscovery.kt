/*
 * Finds, after a network failure, whether the API has moved back to the build's own address.
 */
package com.dalmedor.yaniongo.data.remote

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class ApiDiscovery(private val endpointStore: ApiEndpointStore) {
    private val client = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .build()

    /**
     * After a network failure while a manual override is in use, probes the build's address; if the
     * API answers there, the override is dropped (as "Réinitialiser" does) and true is returned, so
     * the failed call is retried there.
     */
    suspend fun refreshIfMoved(): Boolean = withContext(Dispatchers.IO) {
        if (endpointStore.manualOverride == null || !answers(endpointStore.buildUrl)) return@withContext false
        endpointStore.setManualOverride(null)
        true
    }

    private fun answers(base: String): Boolean = runCatching {
        val request = Request.Builder().url(base.trimEnd('/') + "/public/support-contacts").build()
        client.newCall(request).execute().use { it.isSuccessful }
    }.getOrDefault(false)
}
