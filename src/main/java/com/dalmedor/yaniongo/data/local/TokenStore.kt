/*
 * Keeps a client token and a consent flag in the "tecno_auth" DataStore; reads take the first
 * snapshot of its data flow, and writes go through edit transactions.
 */
package com.dalmedor.yaniongo.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

// Declares the "tecno_auth" preferences DataStore on Context, with one instance per process, which
// TokenStore reads and writes.
internal val Context.authDataStore: DataStore<Preferences> by preferencesDataStore(name = "tecno_auth")

class TokenStore(private val context: Context) {

    private val tokenKey = stringPreferencesKey("client_token")
    private val consentKey = booleanPreferencesKey("ussd_consent")

    /**
     * Emits null when no token is stored, and emits again on any change to the store, consent
     * edits included.
     */
    val tokenFlow: Flow<String?> = context.authDataStore.data.map { it[tokenKey] }

    suspend fun get(): String? = tokenFlow.first()

    suspend fun save(token: String) {
        context.authDataStore.edit { it[tokenKey] = token }
    }

    suspend fun clear() {
        context.authDataStore.edit { it.remove(tokenKey) }
    }

    /**
     * A missing flag reads as false, so consent counts only once setConsent(true) has run.
     */
    suspend fun hasConsent(): Boolean =
        context.authDataStore.data.map { it[consentKey] ?: false }.first()

    suspend fun setConsent(value: Boolean) {
        context.authDataStore.edit { it[consentKey] = value }
    }
}
