/*
 * Emits the string stored under the cache's ussdKey for every upstream preferences snapshot, or
 * null when unset, without filtering repeated values.
 */
package com.dalmedor.yaniongo.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UssdFlow(
    private val upstream: Flow<Preferences>,
    private val cache: DatasetCache,
) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect { prefs ->
            collector.emit(prefs[cache.ussdKey])
        }
    }
}
