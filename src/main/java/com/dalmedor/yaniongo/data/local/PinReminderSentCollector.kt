/*
 * Turns each Preferences snapshot into the Boolean stored under the store's pinReminderKey and
 * passes it on to the downstream collector.
 */
package com.dalmedor.yaniongo.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class PinReminderSentCollector(
    private val collector: FlowCollector<Boolean>,
    private val store: SecurityStore,
) : FlowCollector<Preferences> {
    // A missing flag counts as "not sent".
    override suspend fun emit(value: Preferences) {
        collector.emit(value[store.pinReminderKey] ?: false)
    }
}
