package com.dalmedor.yaniongo.data.remote

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** Preferences store holding the client endpoint selection. */
private val Context.endpointDataStore: DataStore<Preferences> by preferencesDataStore(name = "client_endpoint")

/**
 * The address every request is rewritten onto: the manual override saved by the server address
 * dialog, else the build's own. [ApiDiscovery] drops the override when the API is back there.
 */
class ApiEndpointStore(private val context: Context) {
    private val overrideKey = stringPreferencesKey("manual_override")

    /** The build's default address. */
    val buildUrl: String = "https://api.client-portal.example"

    @Volatile
    var manualOverride: String? = null
        private set

    val current: String get() = manualOverride ?: buildUrl

    /** Reads the saved selection once, before the first request. */
    fun preload() {
        val prefs = runBlocking { context.endpointDataStore.data.first() }
        manualOverride = prefs[overrideKey]
    }

    /** Saves [url] as the manual override, or clears it when [url] is null or not an http(s) URL. */
    suspend fun setManualOverride(url: String?): String? {
        val saved = url?.let { normalize(it) }
        context.endpointDataStore.edit { if (saved == null) it.remove(overrideKey) else it[overrideKey] = saved }
        manualOverride = saved
        return saved
    }

    companion object {
        /** The trimmed URL without its trailing slash, or null unless it is an http:// or https:// URL. */
        fun normalize(url: String): String? {
            // OkHttp parses http:// and https:// URLs alone.
            return url.trim().toHttpUrlOrNull()?.toString()?.trimEnd('/')
        }
    }
}
