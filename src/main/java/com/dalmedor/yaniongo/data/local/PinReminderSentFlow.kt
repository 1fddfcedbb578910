/*
 * Exposes a preferences flow as a Boolean flow by handing each collection to a
 * PinReminderSentCollector that reads the reminder flag.
 */
package com.dalmedor.yaniongo.data.local

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PinReminderSentFlow(
    private val flow: Flow<Preferences>,
    private val store: SecurityStore,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(PinReminderSentCollector(collector, store))
    }
}
