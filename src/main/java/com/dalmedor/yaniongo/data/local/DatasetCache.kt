/*
 * Gives every Context a lazily created preferences DataStore backed by the file named tecno_cache.
 */
package com.dalmedor.yaniongo.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.dalmedor.yaniongo.data.remote.NetworkModule
import com.dalmedor.yaniongo.data.remote.dto.SupportContactsDto
import com.dalmedor.yaniongo.data.remote.dto.UssdConfigDto
import com.dalmedor.yaniongo.data.repository.ClientDataset
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

private val Context.cacheDataStore: DataStore<Preferences> by preferencesDataStore(name = "tecno_cache")

/** Cache JSON du dataset du client. */
class DatasetCache(private val context: Context) {

    private val key = stringPreferencesKey("client_dataset")
    internal val ussdKey = stringPreferencesKey("ussd_config")
    private val supportKey = stringPreferencesKey("support_contacts")

    suspend fun save(dataset: ClientDataset) {
        val raw = runCatching {
            NetworkModule.json.encodeToString(ClientDataset.serializer(), dataset)
        }.getOrNull() ?: return
        context.cacheDataStore.edit { it[key] = raw }
    }

    suspend fun load(): ClientDataset? {
        val raw = context.cacheDataStore.data.map { it[key] }.first() ?: return null
        return runCatching {
            NetworkModule.json.decodeFromString(ClientDataset.serializer(), raw)
        }.getOrNull()
    }

    /** Cache la config USSD en clair. */
    suspend fun saveUssd(config: UssdConfigDto) {
        val raw = runCatching {
            NetworkModule.json.encodeToString(UssdConfigDto.serializer(), config)
        }.getOrNull() ?: return
        context.cacheDataStore.edit { it[ussdKey] = raw }
    }

    suspend fun loadUssd(): UssdConfigDto? {
        val raw = context.cacheDataStore.data.map { it[ussdKey] }.first() ?: return null
        return runCatching {
            NetworkModule.json.decodeFromString(UssdConfigDto.serializer(), raw)
        }.getOrNull()
    }

    /** Cache les numéros de SAV/numéros verts en clair. */
    suspend fun saveSupportContacts(contacts: SupportContactsDto) {
        val raw = runCatching {
            NetworkModule.json.encodeToString(SupportContactsDto.serializer(), contacts)
        }.getOrNull() ?: return
        context.cacheDataStore.edit { it[supportKey] = raw }
    }

    suspend fun loadSupportContacts(): SupportContactsDto? {
        val raw = context.cacheDataStore.data.map { it[supportKey] }.first() ?: return null
        return runCatching {
            NetworkModule.json.decodeFromString(SupportContactsDto.serializer(), raw)
        }.getOrNull()
    }

    suspend fun clear() {
        context.cacheDataStore.edit {
            it.remove(key)
            it.remove(ussdKey)
            it.remove(supportKey)
        }
    }
}
