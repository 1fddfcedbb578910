/*
 * Maps each preferences snapshot from the upstream flow to the value under the cache's
 * whatsappKey, emitting null when that key is absent.
 */
package com.dalmedor.yaniongo.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SupportContactsFlow(
    private val upstream: Flow<Preferences>,
    private val cache: DatasetCache,
) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect { prefs ->
            collector.emit(prefs[cache.whatsappKey])
        }
    }
}
