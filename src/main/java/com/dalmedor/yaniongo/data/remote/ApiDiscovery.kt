/*
 * Finds, after a network failure, whether the API now answers at another known address.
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
     * Probes the known addresses other than the current one (the build's and the last one found);
     * the first that answers is stored and true is returned, so the failed call is retried. A manual
     * override is never replaced.
     */
    suspend fun refreshIfMoved(): Boolean = withContext(Dispatchers.IO) {
        if (endpointStore.manualOverride != null) return@withContext false
        val current = endpointStore.current
        val candidates = listOfNotNull(endpointStore.buildUrl, endpointStore.discoveredUrl).distinct() - current
        val found = candidates.firstOrNull { answers(it) } ?: return@withContext false
        endpointStore.setDiscoveredUrl(found.takeIf { it != endpointStore.buildUrl })
        true
    }

    private fun answers(base: String): Boolean = runCatching {
        val request = Request.Builder().url(base.trimEnd('/') + "/public/support-contacts").build()
        client.newCall(request).execute().use { it.isSuccessful }
    }.getOrDefault(false)
}
